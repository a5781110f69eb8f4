/*
 * Lists the user's notifications page by page from HttpRequest.getNotiList, using the nid of the
 * last shown item as the paging cursor. A cursor of 0 means a fresh load, from onCreate or from
 * pull-to-refresh; it shows a progress dialog and replaces the list. A non-zero cursor is set when
 * the last row becomes visible; it shows a loading footer and appends the new items. A successful
 * load resets the user's unread notification count to zero, and tapping a row opens
 * ProductDetailActivity for that notification's pid.
 */
package com.mc.xianyun.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mc.xianyun.R;
import com.mc.xianyun.XYApplication;
import com.mc.xianyun.adapter.NotificationAdapter;
import com.mc.xianyun.domain.Notification;
import com.mc.xianyun.domain.UserInfo;
import com.mc.xianyun.http.AbstractHttpRequestCallBack;
import com.mc.xianyun.http.HttpRequest;
import com.mc.xianyun.widget.CacheHelper;

import java.util.ArrayList;
import java.util.List;

public class NotificationActivity extends BaseActivity {

	Context mContext;
	UserInfo loginInfo;
	ProgressDialog pd;
	PullToRefreshListView listView;
	View footer;
	NotificationAdapter adapter;
	List<Notification> mList = new ArrayList<Notification>();
	/**
	 * Cursor sent to the server: 0 for the first page, otherwise the nid of the last item already
	 * in mList.
	 */
	int last_nid = 0;
	/**
	 * isMore turns false after an empty page and stops further paging until a refresh; isLoading
	 * blocks a second page request while one is in flight.
	 */
	boolean isMore = true, isLoading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification);
		initView();
		initData();
	}

	private void initView() {
		mContext = this;
		CacheHelper.init(mContext);
		
		footer = getLayoutInflater().inflate(R.layout.footer_loading, null);
		listView = (PullToRefreshListView) findViewById(R.id.listView);
		adapter = new NotificationAdapter(mContext, mList);
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {	
				// The pull-to-refresh list's positions run one ahead of mList, so position 1 maps
				// to mList.get(0). is_noti 1 tells the detail screen it was opened from here.
				startActivity(new Intent(mContext, ProductDetailActivity.class).putExtra("pid", mList.get(position - 1).getPid()).putExtra("is_noti", 1));
			}
		});
		
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Stamps the refresh header with the current date and time, then zeroes the cursor
				// so the load restarts from the first page.
				String label = DateUtils.formatDateTime(getApplicationContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				last_nid = 0;
				initData();
			}
		});
		listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				if (isMore && !isLoading) {
					// For example, if the last loaded notification has nid 57, the next request
					// passes 57 as the cursor.
					last_nid = mList.get(mList.size() - 1).getNid();
					initData();
				}
			}
		});
		pd = new ProgressDialog(mContext, ProgressDialog.THEME_HOLO_LIGHT);
		pd.setMessage(getString(R.string.waiting));
	}
	
	private void initData() {
		// A fresh load also turns paging back on and shows the blocking dialog; a page load only
		// adds the footer.
		if (last_nid == 0) {
			isMore = true;
			pd.show();
		} else {
			listView.getRefreshableView().addFooterView(footer);
		}
		isLoading = true;
		final int from = last_nid;	// a refresh may reset last_nid before this page's answer comes
		HttpRequest.getNotiList(mContext, last_nid, new AbstractHttpRequestCallBack<List<Notification>>(mContext) {

			@Override
			public void onSuccess(List<Notification> items) {
				if (items.size() == 0) {
					isMore = false;
				}
				isLoading = false;
				// Only a fresh load clears the old rows, dismisses the dialog and ends the
				// pull-to-refresh animation; a later page is appended after the existing rows.
				if (from == 0) {
					mList.clear();
					pd.dismiss();
					listView.onRefreshComplete();
				}
				listView.getRefreshableView().removeFooterView(footer);
				mList.addAll(items);
				adapter.notifyDataSetChanged();
				
				// Loading the list counts as reading the notifications. noti_num is set to 0 and
				// stored, so MessageActivity.refresh then shows the arrow instead of a count.
				loginInfo = XYApplication.getInstance().getUserInfo();
				if (loginInfo.getNoti_num() > 0) {
					loginInfo.setNoti_num(0);
					XYApplication.getInstance().setUserInfo(loginInfo);
				}
			}

			@Override
			public void onFailure(String error) {
				// isMore is left unchanged on failure, so reaching the end of the list again
				// retries the same cursor.
				if (from == 0) {
					pd.dismiss();
					listView.onRefreshComplete();
				}
				listView.getRefreshableView().removeFooterView(footer);
				isLoading = false;
			}
		});
	}
}
