package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Stand-in for Android-PullToRefresh's PullToRefreshListView: the refreshable view is a
 * ListView carrying one (empty) header row, so the adapter's items sit at list positions 1..n.
 * The OnLastItemVisibleListener is called when the list scrolls to its last item.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	private OnLastItemVisibleListener mOnLastItemVisibleListener;
	/** Whether the last row was visible at the last scroll report; an empty list counts as yes. */
	private boolean mLastItemVisible = true;

	public PullToRefreshListView(Context context) {
		super(context);
		init();
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		// the XML attributes (divider, selector...) apply to the ListView too
		ListView listView = new ListView(context, attrs);
		listView.setId(android.R.id.list);
		View headerRow = new View(context);
		headerRow.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
		listView.addHeaderView(headerRow, null, false);
		listView.setHeaderDividersEnabled(false);
		return listView;
	}

	private void init() {
		getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (visibleItemCount == 0) {
					return; // not laid out yet
				}
				boolean wasVisible = mLastItemVisible;
				mLastItemVisible = isListEmpty() || firstVisibleItem + visibleItemCount >= totalItemCount;
				if (mLastItemVisible && !wasVisible && mOnLastItemVisibleListener != null) {
					mOnLastItemVisibleListener.onLastItemVisible();
				}
			}
		});
	}

	/** No adapter, or an adapter without items (the header row does not count). */
	private boolean isListEmpty() {
		ListAdapter adapter = getRefreshableView().getAdapter();
		return adapter == null || adapter.isEmpty();
	}

	@Override
	protected boolean isReadyForPullStart() {
		return isListEmpty() || !getRefreshableView().canScrollVertically(-1);
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView listView = getRefreshableView();
		return isListEmpty() || (listView.getChildCount() > 0 && listView.getLastVisiblePosition() >= listView.getCount() - 1);
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
		getRefreshableView().setOnItemLongClickListener(listener);
	}

	public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
		mOnLastItemVisibleListener = listener;
	}
}
