package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * Stand-in for Android-PullToRefresh's PullToRefreshScrollView: the refreshable view is a
 * ScrollView, and the children declared inside this view in XML go into that ScrollView.
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

	public PullToRefreshScrollView(Context context) {
		super(context);
	}

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
		// the XML attributes (scrollbars, fillViewport...) apply to the ScrollView too, not the id
		ScrollView scrollView = new ScrollView(context, attrs);
		scrollView.setId(View.NO_ID);
		return scrollView;
	}

	@Override
	protected boolean isReadyForPullStart() {
		return !getRefreshableView().canScrollVertically(-1);
	}

	@Override
	protected boolean isReadyForPullEnd() {
		return !getRefreshableView().canScrollVertically(1);
	}

	/** Children added from outside (the inflater) go into the ScrollView. */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		getRefreshableView().addView(child, index, params);
	}
}
