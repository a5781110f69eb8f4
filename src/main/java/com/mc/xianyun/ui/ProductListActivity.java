/*
 * Shows a pull-to-refresh grid of products for one category, paged from the server, with a
 * drop-down popup under the title that narrows the grid to a single sub-category. initFenlei reads
 * the intent extras and builds the sub-category list cList; initView wires the grid, the refresh
 * handling and the popup; initData fetches a page. The refresh listener, the popup and the request
 * callback share last_pid, isMore, isLoading and select_fid. A last_pid of 0 means a fresh first
 * page that replaces mList, and any other value appends. initFenlei must run before initView
 * because the popup adapter and the title read cList and select_fid.
 */
package com.mc.xianyun.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.loopj.android.http.RequestParams;
import com.mc.xianyun.R;
import com.mc.xianyun.adapter.ProductListAdapter;
import com.mc.xianyun.domain.Product;
import com.mc.xianyun.domain.SelectItem;
import com.mc.xianyun.http.AbstractHttpRequestCallBack;
import com.mc.xianyun.http.HttpRequest;
import com.mc.xianyun.utils.DensityUtil;
import com.mc.xianyun.utils.Utils;
import com.mc.xianyun.widget.ExpandGridView;

import java.util.ArrayList;
import java.util.List;

public class ProductListActivity extends BaseActivity{
	
	Context mContext;
	TextView tvPageTitle;
	PullToRefreshScrollView scrollWrap;
	ExpandGridView listView;
	List<Product> mList=new ArrayList<Product>();
	ProductListAdapter adapter;
	ProgressDialog pd;
	/**
	 * Paging cursor sent to the server. 0 requests the first page and makes the callback clear
	 * mList; otherwise it holds the pid of the last loaded product.
	 */
	int last_pid=0;
	int cid;
	/**
	 * isMore turns false when a page comes back empty and is reset to true on each first-page
	 * load; isLoading blocks a second bottom pull while a request is pending.
	 */
	boolean isMore=false,isLoading=false;
	String c_name="";
	ListView orderListView;
	SelectOrderAdapter tagOrderAdapter;
	PopupWindow popupWindow;
	RelativeLayout headerWrap;
	List<SelectItem> cList=new ArrayList<SelectItem>();
	/**
	 * Indexed by the cid extra and parsed by initFenlei, so a cid outside 0..8 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	int[] fenleiArray={R.string.cate_1,R.string.cate_1,R.string.cate_2,R.string.cate_3,
			R.string.cate_4,R.string.cate_5,R.string.cate_6,R.string.cate_7,R.string.cate_8};
	/**
	 * 0 means the whole category, and the request then sends cid; any other value is a
	 * sub-category id sent as fid.
	 */
	int select_fid=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_list);
		initFenlei();
		
		initView();

		initData();
	}

	private void initFenlei() {
		cid=getIntent().getIntExtra("cid", 0);
		select_fid=getIntent().getIntExtra("fid", 0);
		c_name=getIntent().getStringExtra("c_name");
		// The resource holds entries separated by ";", each as "id:name", so "12:a;13:b" adds
		// items 12 and 13 after the fixed id-0 entry; a non-numeric id throws
		// NumberFormatException.
		String names=getResources().getString(fenleiArray[cid]);
		String[] cArr=names.split(";");
		SelectItem fitem=new SelectItem();
		fitem.setId(0);
		fitem.setName("全部");
		cList.add(fitem);
		for(int i=0;i<cArr.length;i++){
			String[] inArr=cArr[i].split(":");
			SelectItem ltem=new SelectItem();
			ltem.setId(Integer.valueOf(inArr[0]));
			ltem.setName(inArr[1]);
			cList.add(ltem);
		}
	}

	private void initView() {
		mContext=this;
		tvPageTitle=(TextView) findViewById(R.id.tv_page_title);
		if(select_fid==0){
			tvPageTitle.setText(c_name);
		}else{
			tvPageTitle.setText(getIntent().getStringExtra("f_name"));
		}
		scrollWrap=(PullToRefreshScrollView) findViewById(R.id.scroll_wrap);
		scrollWrap.setMode(PullToRefreshBase.Mode.BOTH);
		scrollWrap.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// A pull from the top restarts at page one. A pull from the bottom loads more only
				// when more data is expected, nothing is loading and the list is non-empty, since
				// the next cursor is the last item's pid.
				if(refreshView.isShownHeader()){
					last_pid=0;
					initData();
				}else{
					if(isMore && !isLoading && !mList.isEmpty()){
						last_pid=mList.get(mList.size()-1).getPid();
						initData();
					}else{
						// No request is made on this path, so the bottom-pull animation has to be
						// ended here.
						scrollWrap.onRefreshComplete();
						Utils.showToast(mContext, R.string.no_more);
					}
				}
			}
		});
		
		listView=(ExpandGridView) findViewById(R.id.p_gridview);
		adapter=new ProductListAdapter(mContext, mList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startActivity(new Intent(mContext, ProductDetailActivity.class)
					.putExtra("pid", mList.get(position).getPid()));
			}
		});
		
		pd=new ProgressDialog(mContext, AlertDialog.THEME_HOLO_LIGHT);
		pd.setMessage(getString(R.string.waiting));
		
		headerWrap=(RelativeLayout) findViewById(R.id.header_wrap);
		
		tvPageTitle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// popupWindow is built further down this method, before any click can arrive. The
				// x offset puts the 125dp popup's left edge 60dp left of screen centre, roughly
				// centring it.
				popupWindow.showAsDropDown(headerWrap, Utils.SCREENWIDTH/2-DensityUtil.dip2px(mContext, 60), 0);
			}
		});
		
		tagOrderAdapter=new SelectOrderAdapter();
		// Pre-marks the sub-category passed in the fid extra so its row shows the check image.
		tagOrderAdapter.setSelectId(select_fid);
		View view = LayoutInflater.from(mContext).inflate(R.layout.cate_popupwindow, null);
		orderListView = (ListView) view.findViewById(R.id.order_listview);
		orderListView.setAdapter(tagOrderAdapter);
		
		popupWindow = new PopupWindow(mContext);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
		popupWindow.setContentView(view);
		popupWindow.setWidth(DensityUtil.dip2px(mContext, 125));
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setOutsideTouchable(true);
		// Being focusable and outside-touchable lets a tap outside the popup or the back key
		// dismiss it.
		popupWindow.setFocusable(true);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
			}
		});
		
		orderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				// Tapping the already selected entry only closes the popup. A new entry resets the
				// cursor, reloads page one and retitles the page: id 0 shows the category name,
				// any other id its own name.
				if(select_fid!=cList.get(position).getId()){
					select_fid=cList.get(position).getId();
					tagOrderAdapter.setSelectId(select_fid);
					tagOrderAdapter.notifyDataSetChanged();
					last_pid=0;
					initData();
					if(select_fid==0){
						tvPageTitle.setText(c_name);
					}else{
						tvPageTitle.setText(cList.get(position).getName());
					}
				}
			}
		});
	}

	private void initData() {
		// Only first-page loads show the blocking dialog and re-enable paging.
		if(last_pid==0){
			pd.show();
			isMore=true;
		}
		isLoading=true;
		RequestParams params=new RequestParams();
		// The request carries either cid or fid, never both, plus the cursor.
		if(select_fid==0){
			params.put("cid", String.valueOf(cid));
		}else{
			params.put("fid", String.valueOf(select_fid));
		}
		params.put("last_pid", String.valueOf(last_pid));
		HttpRequest.getProductList(mContext, params, "http://xianyun.example/index.php?r=product/list", 
				new AbstractHttpRequestCallBack<List<Product>>(mContext){
					@Override
					public void onSuccess(List<Product> list) {
						// An empty page ends paging; the toast also appears when a first page
						// comes back empty.
						if(list.size()==0){
							isMore=false;
							Utils.showToast(mContext, R.string.no_more);
						}
						isLoading=false;
						// The old items are dropped just before the new ones are appended, so the
						// grid switches content in a single update.
						if(last_pid==0){
							mList.clear();
							pd.dismiss();
							scrollWrap.onRefreshComplete();
						}
						mList.addAll(list);
						adapter.notifyDataSetChanged();
						scrollWrap.onRefreshComplete();
					}
					
					@Override
					public void onFailure(String errorMsg) {
						// On failure mList is left unchanged; only the dialog and the refresh
						// state are reset, so the user can pull again.
						if(last_pid==0){
							pd.dismiss();
							scrollWrap.onRefreshComplete();
						}
						isLoading=false;
						scrollWrap.onRefreshComplete();
					}
			
		});
	}
	
	/**
	 * Lists cList in the popup and shows the check image only on the row whose id equals selectId.
	 * Rows are recycled through ViewHolder tags.
	 */
	public class SelectOrderAdapter extends BaseAdapter{
		int selectId=0;
		
		public SelectOrderAdapter(){
		}

		@Override
		public int getCount() {
			return cList.size();
		}
		
		public void setSelectId(int selectId){
			this.selectId=selectId;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view=convertView;
			if(view==null){
				view=LayoutInflater.from(mContext).inflate(R.layout.item_cate_order, null);
				ViewHolder holder=new ViewHolder();
				holder.tvName=(TextView) view.findViewById(R.id.title);
				holder.img=(ImageView) view.findViewById(R.id.img);
				view.setTag(holder);
			} 
			// Reached for both new and recycled rows, so the check visibility is always reset and
			// a reused row never keeps a stale mark.
			ViewHolder holder=(ViewHolder) view.getTag();
			if(selectId==cList.get(position).getId()){
				holder.img.setVisibility(View.VISIBLE);
			}else{
				holder.img.setVisibility(View.GONE);
			}
			
			holder.tvName.setText(cList.get(position).getName());
			return view;
		}
	}
	
	static class ViewHolder{
        TextView tvName;
        ImageView img;
    }

}
