/*
 * Shows the server's order list in a pull-to-refresh scroll view, using an oid cursor for paging.
 * When last_oid is 0, the first page loads and replaces the list. A footer pull sends the oid of
 * the last loaded order and appends the next page. isMore stops further footer loads after an
 * empty page. mList is shared with the adapter, so each change is followed by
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
import com.mc.xianyun.R;
import com.mc.xianyun.adapter.OrderAdapter;
import com.mc.xianyun.domain.Order;
import com.mc.xianyun.http.AbstractHttpRequestCallBack;
import com.mc.xianyun.http.HttpRequest;
import com.mc.xianyun.ui.BaseActivity;
import com.mc.xianyun.ui.OrderDetailActivity;
import com.mc.xianyun.utils.Utils;
import com.mc.xianyun.widget.ActionListener;
import com.mc.xianyun.widget.ExpandableHeightListView;

import java.util.ArrayList;
import java.util.List;

public class OrderActivity extends BaseActivity {
	Context mContext;
	ExpandableHeightListView listView;
	OrderAdapter adapter;
	List<Order> mList = new ArrayList<Order>();
	/**
	 * Cursor passed to getOrderList: 0 for the first page, otherwise the oid of the last order
	 * shown.
	 */
	int last_oid = 0;
	boolean isMore = false, isLoading = false;
	ProgressDialog pd;
	PullToRefreshScrollView scrollWrap;
	ActionListener delListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);
		initView();
		initData();
	}

	private void initView() {
		mContext = this;
		listView = (ExpandableHeightListView) findViewById(R.id.p_listview);
		listView.setExpanded(true);
		adapter = new OrderAdapter(mContext, mList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				startActivity(new Intent(mContext, OrderDetailActivity.class)
						.putExtra("oid", mList.get(position).getOid()));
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
						// A header pull resets the cursor, so initData loads from the start and
						// the list is cleared when the response arrives.
						if (refreshView.isShownHeader()) {// 判断是否是下拉刷新操作
							last_oid = 0;
							initData();
						} else {
							// The next page is requested only when more pages may exist and the
							// list has a last row to take the cursor from.
							if (isMore && !isLoading && !mList.isEmpty()) {
								last_oid = mList.get(
										mList.size() - 1).getOid();
								initData();
							} else {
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
		// First-page loads show the progress dialog and assume more pages exist until an empty
		// response says otherwise.
		if (last_oid == 0) {
			pd.show();
			isMore = true;
		}
		// The cursor is passed straight to getOrderList as an int, not wrapped in request params.
		HttpRequest.getOrderList(mContext, last_oid,
				new AbstractHttpRequestCallBack<List<Order>>(mContext) {

					@Override
					public void onSuccess(List<Order> hdTrans) {
						if (hdTrans.size() == 0) {
							isMore = false;
							Utils.showToast(mContext, R.string.no_more);
						}
						isLoading = false;
						// For a first-page response, the dialog is dismissed and the old rows are
						// dropped before appending; footer pages simply append.
						if (last_oid == 0) {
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
						// On failure the list keeps its current rows; only the dialog and the
						// refresh indicator are cleared.
						if (last_oid == 0){
							pd.dismiss();
							scrollWrap.onRefreshComplete();
						}
						isLoading = false;
						scrollWrap.onRefreshComplete();
					}
				});

	}
	
}
