/*
 * Shows the user's saved shop items and loads them only when the host signals that the page is
 * visible. activityClick may arrive before or after onCreateView. Before it, activityClick only
 * records isShown and onCreateView starts the load. After it, activityClick loads at once.
 * isLoaded makes sure only one of these two paths fires. Every load, first or pull-to-refresh,
 * sends 0 and replaces the whole list.
 */
package com.mc.xianyun.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mc.xianyun.R;
import com.mc.xianyun.adapter.YoupinListAdapter;
import com.mc.xianyun.domain.Youpin;
import com.mc.xianyun.http.AbstractHttpRequestCallBack;
import com.mc.xianyun.http.HttpRequest;
import com.mc.xianyun.ui.YouDetailActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 我收藏的优品。第一次显示（activityClick）时才加载，之后下拉重新加载。
 */
public class CollectYouFragment extends Fragment {
	Context mContext;
	PullToRefreshListView listView;
	YoupinListAdapter adapter;
	List<Youpin> mList = new ArrayList<Youpin>();
	/** activityClick 已要求加载 */
	boolean isShown = false;
	/** 已经开始过第一次加载 */
	boolean isLoaded = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_collect, container, false);
		mContext = getActivity();

		listView = (PullToRefreshListView) view.findViewById(R.id.listView);
		adapter = new YoupinListAdapter(mContext, mList);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// 列表头占了位置 0
				startActivity(new Intent(mContext, YouDetailActivity.class)
						.putExtra("pid", mList.get(position - 1).getPid()));
			}
		});

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(mContext.getApplicationContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Refresh always reloads the whole list, since this screen has no paging.
				initData();
			}
		});

		// 视图建好之前已切到本页时，在这里补上加载
		if (isShown && !isLoaded) {
			isLoaded = true;
			initData();
		}
		return view;
	}

	/**
	 * 切到本页时调用；只加载一次
	 */
	public void activityClick() {
		isShown = true;
		// listView stays null until onCreateView has run, which is how a call that comes too early
		// is detected.
		if (!isLoaded && listView != null) {
			isLoaded = true;
			initData();
		}
	}

	private void initData() {
		// Always passes 0 as the second argument, the same value CollectProFragment sends for its
		// first page.
		HttpRequest.getCollectYouList(mContext, 0, new AbstractHttpRequestCallBack<List<Youpin>>(mContext) {

			@Override
			public void onSuccess(List<Youpin> items) {
				// The list is cleared only on success, so a failed refresh keeps the old rows.
				mList.clear();
				mList.addAll(items);
				adapter.notifyDataSetChanged();
				listView.onRefreshComplete();
			}

			@Override
			public void onFailure(String error) {
				listView.onRefreshComplete();
			}
		});
	}
}
