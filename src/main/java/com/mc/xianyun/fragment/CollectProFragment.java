/*
 * Lists the user's saved second-hand items in a pull-to-refresh list that pages by cursor. Pulling
 * down and the first display reset last_cid to 0 and fetch the first page. Pulling up sets
 * last_cid to the cid of the last shown row and fetches the items that follow. initData sends the
 * request with the current last_cid, and its callback replaces or appends rows. isLoading blocks a
 * second pull-up while a request runs, and isMore stops paging after an empty page.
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
import com.mc.xianyun.adapter.CollectAdapter;
import com.mc.xianyun.domain.Collect;
import com.mc.xianyun.http.AbstractHttpRequestCallBack;
import com.mc.xianyun.http.HttpRequest;
import com.mc.xianyun.ui.ProductDetailActivity;
import com.mc.xianyun.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 我收藏的二手商品。下拉重新加载，上拉按最后一条的 cid 加载下一页。
 */
public class CollectProFragment extends Fragment {
	Context mContext;
	PullToRefreshListView listView;
	CollectAdapter adapter;
	List<Collect> mList = new ArrayList<Collect>();
	/** 0 表示第一页，否则为已显示的最后一条收藏的 cid */
	int last_cid = 0;
	/**
	 * isMore turns false when a page comes back empty. isLoading is true while a request is in
	 * flight.
	 */
	boolean isMore = true, isLoading = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_collect, container, false);
		mContext = getActivity();

		listView = (PullToRefreshListView) view.findViewById(R.id.listView);
		adapter = new CollectAdapter(mContext, mList);
		listView.setAdapter(adapter);
		// BOTH enables pulling from the top and from the bottom, and onRefresh tells the two apart
		// with isShownHeader.
		listView.setMode(PullToRefreshBase.Mode.BOTH);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// 列表头占了位置 0
				startActivity(new Intent(mContext, ProductDetailActivity.class)
						.putExtra("pid", mList.get(position - 1).getPid()));
			}
		});

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (refreshView.isShownHeader()) {
					String label = DateUtils.formatDateTime(mContext.getApplicationContext(),
							System.currentTimeMillis(),
							DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
					last_cid = 0;
					initData();
				} else if (isMore && !isLoading && mList.size() > 0) {
					// This is the pull-up cursor. If the last row has cid 57, the next request
					// asks for the items after 57.
					last_cid = mList.get(mList.size() - 1).getCid();
					initData();
				} else {
					// Ends the spinner at once when no page can be fetched. Without this, the
					// footer would stay in its loading state.
					listView.onRefreshComplete();
					Utils.showToast(mContext, R.string.no_more);
				}
			}
		});

		last_cid = 0;
		initData();
		return view;
	}

	private void initData() {
		if (last_cid == 0) {
			// Only a first-page load turns paging back on. A pull-up keeps isMore as it was.
			isMore = true;
		}
		isLoading = true;
		HttpRequest.getCollectList(mContext, last_cid, new AbstractHttpRequestCallBack<List<Collect>>(mContext) {

			@Override
			public void onSuccess(List<Collect> items) {
				isLoading = false;
				// An empty page stops paging. The toast shows only for later pages, because an
				// empty first page just means there are no favourites.
				if (items.size() == 0) {
					isMore = false;
					if (last_cid != 0) {
						Utils.showToast(mContext, R.string.no_more);
					}
				}
				// 第一页到达后才清空旧数据
				if (last_cid == 0) {
					// Clearing here instead of before the request keeps the old rows visible until
					// new ones arrive, and keeps them if the request fails.
					mList.clear();
				}
				mList.addAll(items);
				adapter.notifyDataSetChanged();
				listView.onRefreshComplete();
			}

			@Override
			public void onFailure(String error) {
				isLoading = false;
				// A failure leaves mList and isMore untouched, and the next pull-up recomputes the
				// cursor from the last row.
				listView.onRefreshComplete();
			}
		});
	}
}
