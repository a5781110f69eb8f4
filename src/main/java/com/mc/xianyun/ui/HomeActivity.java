/*
 * Home screen that lists products page by page and offers search, category and partner entry
 * points. initView wires the views and listeners, then initData posts the list request. Its
 * callback fills mList and refreshes the adapter. On the first page only, it also applies the
 * flags and banner from the response before updateAdvert reads them. last_pid is the shared
 * cursor: zero means a fresh load that replaces the list, otherwise it is the pid of the last
 * shown product to append after.
 */
package com.mc.xianyun.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.loopj.android.http.RequestParams;
import com.mc.xianyun.R;
import com.mc.xianyun.XYApplication;
import com.mc.xianyun.adapter.CateHomeAdapter;
import com.mc.xianyun.adapter.ProductIndexAdapter;
import com.mc.xianyun.domain.Product;
import com.mc.xianyun.domain.UserInfo;
import com.mc.xianyun.http.AbstractHttpRequestCallBack;
import com.mc.xianyun.http.HttpRequest;
import com.mc.xianyun.ui.sub.PageActivity;
import com.mc.xianyun.ui.sub.WebViewActivity;
import com.mc.xianyun.utils.Utils;
import com.mc.xianyun.widget.CacheHelper;
import com.mc.xianyun.widget.ExpandGridView;
import com.mc.xianyun.widget.ExpandableHeightListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HomeActivity extends BaseActivity {
	PullToRefreshScrollView scrollWrap;
	List<Product> mList = new ArrayList<Product>();
	ExpandableHeightListView listView;
	ExpandGridView cGridView;
	ProductIndexAdapter adapter;
	ProgressDialog pd;
	LinearLayout searchWrap,partnerWrap;
	TextView tvSchoolName;
	ImageView ivJimai;
	UserInfo loginInfo;
	Context mContext;
	
	/**
	 * Paging cursor sent as last_pid; 0 selects the first page, which also shows the dialog,
	 * resets isMore and sends is_home.
	 */
	int last_pid = 0;
	/**
	 * Cleared when a page comes back empty and set again by every first-page load; pull-up only
	 * fetches while it is true.
	 */
	boolean isMore = false;
	boolean isLoading = false;
	Button btnPartner;
	String[] cNames;
	CateHomeAdapter cAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		
		initView();
		initData();
	}
	
	private void initView(){
		mContext = this;
		// Initialised before any request because the response handler and updateAdvert read and
		// write flags through CacheHelper.getInstance().
		CacheHelper.init(mContext);
		loginInfo = XYApplication.getInstance().getUserInfo();
		
		listView = (ExpandableHeightListView) findViewById(R.id.listView);
		listView.setExpanded(true);
		adapter = new ProductIndexAdapter(mContext, mList);
		listView.setAdapter(adapter);
		scrollWrap = (PullToRefreshScrollView) findViewById(R.id.scroll_wrap);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
                Log.e("xy", "onclick="+arg2);
				// arg2 indexes mList directly, so the adapter's rows must stay in mList order; the
				// product's pid goes to the detail screen as extra "pid".
				startActivity(new Intent(mContext, ProductDetailActivity.class).putExtra("pid", mList.get(arg2).getPid()));
			}
		});
		
		pd = new ProgressDialog(mContext, AlertDialog.THEME_HOLO_LIGHT);
        pd.setMessage(getString(R.string.waiting));
        
        // BOTH enables pull-down and pull-up; the listener tells them apart with isShownHeader.
        scrollWrap.setMode(PullToRefreshBase.Mode.BOTH);
        scrollWrap.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>(){
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Pull down reloads from the start, pull up loads the page after the last product
				if (refreshView.isShownHeader()) {
					last_pid = 0;
					initData(); 
		        } else if (isMore && !isLoading && !mList.isEmpty()) {
		        	// The cursor becomes the pid of the last listed product, e.g. a list ending
		        	// with pid 57 asks for the page after 57.
		        	last_pid = mList.get(mList.size()-1).getPid();
		        	initData();
		        } else {
		        	// The pull is still completed when nothing is fetched, so the indicator does
		        	// not stay open.
		        	scrollWrap.onRefreshComplete();
		        	Utils.showToast(mContext, R.string.no_more);
		        }
			}
		});
        searchWrap = (LinearLayout) findViewById(R.id.search_wrap);
        searchWrap.setOnTouchListener(Utils.TouchDark);
        searchWrap.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, SearchActivity.class));
			}
        });
        
        tvSchoolName = (TextView) findViewById(R.id.tv_school_name);
        // School name comes from the user info held by XYApplication when the screen opens, before
        // any response replaces it.
        tvSchoolName.setText(loginInfo.getSchool_name());
        partnerWrap = (LinearLayout) findViewById(R.id.partner_wrap);
        btnPartner  = (Button) findViewById(R.id.btn_partner);
        btnPartner.setOnTouchListener(Utils.TouchDark);
		btnPartner.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent t = new Intent(mContext, WebViewActivity.class);
				t.putExtra("title", "招募校园合伙人");
				t.putExtra("url", "http://www.shop.example/wap_cityteam.php");
				startActivity(t);
			}
		});
        // Names are looked up by grid position, so array_cate must hold at least as many entries
        // as the grid shows.
        cNames = mContext.getResources().getStringArray(R.array.array_cate);
		cGridView = (ExpandGridView) findViewById(R.id.c_gridview);
		cAdapter = new CateHomeAdapter(mContext);
		cGridView.setAdapter(cAdapter);
		cGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent t = new Intent(mContext, ProductListActivity.class);
				// Category ids start at 1: tapping the first cell (position 0) opens cid 1 with
				// the title cNames[0].
				t.putExtra("cid", arg2+1);
				t.putExtra("c_name", cNames[arg2]);
				startActivity(t);
			}
		});
	}
	
	private void initData(){
		// Only a first-page load shows the dialog and re-enables paging; pull-up loads run without
		// the dialog.
		if (last_pid == 0) {
			pd.show();
			isMore = true;
		}
		RequestParams params = new RequestParams();
		params.put("type", String.valueOf(1));
		if(last_pid==0){
			params.put("is_home", String.valueOf(1));
		}
		// Sent on every load, so the first page goes out with last_pid 0 alongside is_home 1.
		params.put("last_pid", String.valueOf(last_pid));
		HttpRequest.objActionNoPd(mContext, params, "http://api.shop.example/index.php?r=product/list", new AbstractHttpRequestCallBack<JSONObject>(mContext) {
			@Override
			public void onSuccess(JSONObject obj) {
				try {
					// 1000 is the success code; any other code shows the server's return_info as a
					// toast.
					if (obj.getInt("return_code") == 1000) {
						List<Product> hdTrans = Utils.readJson2EntityList(obj.getString("list"),new Product());
						// An empty page ends paging, so later pull-ups take the no_more branch
						// without a request.
						if(hdTrans.size()==0){
							isMore = false;
							Utils.showToast(mContext, R.string.no_more);
						}
						isLoading = false;
						// On the first page the old items are dropped before the new ones are
						// added, so pull-down replaces the list rather than appending to it.
						if (last_pid == 0) {
							mList.clear();
							pd.dismiss();
							scrollWrap.onRefreshComplete();
						}
						mList.addAll(hdTrans);
						adapter.notifyDataSetChanged();
						scrollWrap.onRefreshComplete();
						
                        if(last_pid==0){
                        	// An is_open of 0 shows the partner section; any other value hides it.
                        	if(obj.getInt("is_open")==0){
                        		partnerWrap.setVisibility(View.VISIBLE);
                        	}
                        	else{
                        		partnerWrap.setVisibility(View.GONE);
                        	}
                        	CacheHelper.getInstance().setAdvert(obj.getInt("is_advert"));
                        	CacheHelper.getInstance().setIs_team(obj.getInt("is_team"));
                        	
                        	// banner_img must be set before updateAdvert runs, because the banner
                        	// URL is built from it.
                        	banner_img = obj.getString("banner_img");
                        	updateAdvert();
                        	
                        	// Only a logged-in user (uid above 0) has the stored info replaced
                        	// with user_info from the response.
                        	if(loginInfo.getUid()>0){
                        		loginInfo = (UserInfo) Utils.readJson2Entity(obj.getString("user_info"), new UserInfo());
                        		XYApplication.getInstance().setUserInfo(loginInfo);
                        	}
                        }
					} else {
						Utils.showToast(mContext,obj.getString("return_info"));
					}
				} catch (Exception e) {
				}
				// whatever the answer held, the dialog and the pull end with it
				pd.dismiss();
				scrollWrap.onRefreshComplete();
			}
			@Override
			public void onFailure(String error) {
				// Only first-page loads show the dialog, so only they dismiss it here.
				if (last_pid == 0) {
					pd.dismiss();
					scrollWrap.onRefreshComplete();
				}
				isLoading = false;
				scrollWrap.onRefreshComplete();
			}
		});
	}
	ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Filled from the first-page response and read by updateAdvert.
	 */
	String banner_img = "";
	private void updateAdvert(){
		ivJimai = (ImageView) findViewById(R.id.iv_jimai);
		// The banner shows only when the stored advert flag is 1, the value copied from is_advert.
		if(CacheHelper.getInstance().getAdvert()==1){
			ivJimai.setVisibility(View.VISIBLE);
			// The default drawable stands in when the URL is empty or the load fails.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.icon_jimai_default)
			.showImageOnFail(R.drawable.icon_jimai_default)
			.cacheInMemory(true).cacheOnDisc(true)
			.build();
			// The loader is given a default configuration before every display call.
			imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
			imageLoader.displayImage(Utils.getAdvertUrl(loginInfo.getArea_id(),banner_img), ivJimai, options);
			
			ivJimai.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					startActivity(new Intent(mContext, PageActivity.class).putExtra("type", 1));
				}
			});
		}
		else{
			ivJimai.setVisibility(View.GONE);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// For the back key, super is never reached and false is returned, so the activity's
		// default back handling does not start from this method.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode,event);
	}
}
