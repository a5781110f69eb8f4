/*
 * Lists the user's published products from the server inside a pull-to-refresh scroll view, loads
 * them page by page using a product-id cursor, and lets rows be deleted. initData fetches one page
 * keyed by last_pid. When last_pid is 0 it is a fresh first page, which shows the progress dialog
 * and replaces the list. A footer pull sets last_pid to the pid of the last loaded product, and
 * the next page is appended. The list and the adapter share mList, so each change is followed by
 * notifyDataSetChanged.
 */
package com.mc.xianyun.ui.sub;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.loopj.android.http.RequestParams;
import com.mc.xianyun.R;
import com.mc.xianyun.adapter.ProductMyAdapter;
import com.mc.xianyun.domain.Product;
import com.mc.xianyun.domain.SimpleReturn;
import com.mc.xianyun.http.AbstractHttpRequestCallBack;
import com.mc.xianyun.http.HttpRequest;
import com.mc.xianyun.ui.BaseActivity;
import com.mc.xianyun.ui.ProductDetailActivity;
import com.mc.xianyun.utils.Utils;
import com.mc.xianyun.widget.ActionListener;
import com.mc.xianyun.widget.ExpandableHeightListView;

import java.util.ArrayList;
import java.util.List;

public class MyPublishActivity extends BaseActivity {
	Context mContext;
	ExpandableHeightListView listView;
	ProductMyAdapter adapter;
	List<Product> mList = new ArrayList<Product>();
	/**
	 * Paging cursor: 0 requests the first page; otherwise it holds the pid of the last row already
	 * shown.
	 */
	int last_pid = 0;
	/**
	 * isMore becomes false once a page comes back empty, and is set back to true on each
	 * first-page load. While it is false, footer pulls are refused.
	 */
	boolean isMore = false, isLoading = false;
	ProgressDialog pd;
	PullToRefreshScrollView scrollWrap;
	ActionListener delListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_publish);
		initView();
		initData();
	}

	private void initView() {
		mContext = this;
		// Row actions reported by the adapter arrive here. The type argument is ignored, so any
		// reported action deletes the product at that position.
		delListener = new ActionListener() {

			@Override
			public void showAction(int type, int position) {
				doDelete(position);

			}
		};

		listView = (ExpandableHeightListView) findViewById(R.id.p_listview);
		// Expanded so the list measures every row at full height and the enclosing scroll view
		// does the scrolling.
		listView.setExpanded(true);
		adapter = new ProductMyAdapter(mContext, mList, delListener);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				startActivity(new Intent(mContext, ProductDetailActivity.class)
						.putExtra("pid", mList.get(position).getPid()));
			}
		});

		scrollWrap = (PullToRefreshScrollView) findViewById(R.id.scroll_wrap);
		scrollWrap
				.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.BOTH);
		scrollWrap
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						if (refreshView.isShownHeader()) {// 判断是否是下拉刷新操作
							last_pid = 0;
							initData();
						} else {
							// The empty check guards mList.get(size - 1); without it, a footer
							// pull on an empty list would throw.
							if (isMore && !isLoading && !mList.isEmpty()) {
								last_pid = mList.get(
										mList.size() - 1).getPid();
								initData();
							} else {
								// No request is sent on this path, so the refresh indicator has to
								// be stopped here.
								scrollWrap.onRefreshComplete();
								Utils.showToast(mContext, R.string.no_more);
							}
						}
					}

				});

		pd = new ProgressDialog(mContext,
				ProgressDialog.THEME_HOLO_LIGHT);
		pd.setMessage(getString(R.string.waiting));
	}

	private void initData() {
		// Only first-page loads show the blocking dialog and turn paging back on; footer pages
		// load quietly.
		if (last_pid == 0) {
			pd.show();
			isMore = true;
		}
		RequestParams params = new RequestParams();
		params.put("last_pid", String.valueOf(last_pid));
		HttpRequest.getProductList(mContext, params, "http://xianyun.example/index.php?r=product/myList",
				new AbstractHttpRequestCallBack<List<Product>>(mContext) {

					@Override
					public void onSuccess(List<Product> hdTrans) {
						// An empty page ends paging. For example, if the fourth page returns
						// nothing, isMore becomes false and later footer pulls only show the
						// no-more toast.
						if (hdTrans.size() == 0) {
							isMore = false;
							Utils.showToast(mContext, R.string.no_more);
						}
						isLoading = false;
						// last_pid is read when the response arrives. For a first page the old
						// rows are cleared before the new ones are added, so a reload replaces the
						// list rather than appending to it.
						if (last_pid == 0) {
							mList.clear();
							pd.dismiss();
							scrollWrap.onRefreshComplete();
						}
						mList.addAll(hdTrans);
						adapter.notifyDataSetChanged();
						scrollWrap.onRefreshComplete();
					}

					@Override
					public void onFailure(String error) {
						if (last_pid == 0){
							pd.dismiss();
							scrollWrap.onRefreshComplete();
						}
						isLoading = false;
						scrollWrap.onRefreshComplete();
					}
				});

	}
	
	/**
	 * position is captured when the delete is requested and is used again, once the response
	 * arrives, to remove the row.
	 */
	private void doDelete(final int position){
		RequestParams params = new RequestParams();
		params.put("pid", String.valueOf(mList.get(position).getPid()));
		HttpRequest.simpleAction(
				mContext,
				params,
				"http://xianyun.example/index.php?r=product/delete",
				new AbstractHttpRequestCallBack<SimpleReturn>(mContext) {

					@Override
					public void onSuccess(SimpleReturn obj) {
						// Only a return code of 1000 removes the row. Any other code shows the
						// server's message and leaves the list unchanged.
						if (obj.getReturn_code() == 1000) {
							mList.remove(position);
							adapter.notifyDataSetChanged();
						} else {
							Utils.showToast(mContext, obj.getReturn_info());
						}
					}
					
				});
	}
	
}
