package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for Android-PullToRefresh's PullToRefreshBase (the app's own copy of that library is
 * missing; isShownHeader() is the app copy's addition). A vertical LinearLayout holding a header
 * TextView, the refreshable view and a footer TextView. A drag down past the touch slop while
 * the refreshable view is at its top (mode PULL_FROM_START or BOTH), released still past it,
 * refreshes from the start with the header shown; a drag up while it is at its bottom (mode
 * PULL_FROM_END or BOTH) refreshes from the end with the footer shown. Either calls the
 * OnRefreshListener once; onRefreshComplete() hides them again.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean permitsPullFromStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean permitsPullFromEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	private static final String HEADER_LABEL = "正在刷新...";
	private static final String FOOTER_LABEL = "正在加载...";

	private T mRefreshableView;
	private TextView mHeaderView;
	private TextView mFooterView;

	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> mOnRefreshListener;
	private boolean mRefreshing;
	private boolean mRefreshFromStart;
	private CharSequence mLastUpdatedLabel;

	private int mTouchSlop;
	private float mInitialX, mInitialY;
	private boolean mIsBeingDragged;
	private boolean mDragFromStart;

	private final ILoadingLayout mLoadingLayoutProxy = new ILoadingLayout() {
		@Override
		public void setLastUpdatedLabel(CharSequence label) {
			mLastUpdatedLabel = label;
			updateLabels();
		}
	};

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		mHeaderView = createLoadingView(context);
		mRefreshableView = createRefreshableView(context, attrs);
		mFooterView = createLoadingView(context);
		updateLabels();

		addViewInternal(mHeaderView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addViewInternal(mRefreshableView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addViewInternal(mFooterView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/** Makes the view that refreshes (a ScrollView, a ListView); called once while constructing. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the refreshable view shows its start, so a pull down may refresh. */
	protected abstract boolean isReadyForPullStart();

	/** True when the refreshable view shows its end, so a pull up may refresh. */
	protected abstract boolean isReadyForPullEnd();

	/**
	 * A plain grey TextView stands for the loading views, without the arrow image and progress
	 * indicator that the library's loading layouts show.
	 */
	private TextView createLoadingView(Context context) {
		TextView view = new TextView(context);
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
		view.setPadding(padding, padding, padding, padding);
		view.setGravity(Gravity.CENTER);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		view.setTextColor(Color.GRAY);
		view.setVisibility(View.GONE);
		return view;
	}

	private void updateLabels() {
		String suffix = mLastUpdatedLabel == null || mLastUpdatedLabel.length() == 0 ? "" : "\n" + mLastUpdatedLabel;
		mHeaderView.setText(HEADER_LABEL + suffix);
		mFooterView.setText(FOOTER_LABEL + suffix);
	}

	/** Adds the view to this layout itself (addView may be sent on to the refreshable view). */
	protected final void addViewInternal(View child, ViewGroup.LayoutParams params) {
		super.addView(child, -1, params);
	}

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	public final ILoadingLayout getLoadingLayoutProxy() {
		return mLoadingLayoutProxy;
	}

	public final boolean isRefreshing() {
		return mRefreshing;
	}

	/** True while a refresh that started from the top (the header) runs. */
	public final boolean isShownHeader() {
		return mRefreshing && mRefreshFromStart;
	}

	/** Starts a refresh from the start, header shown, as a pull down would. */
	public final void setRefreshing() {
		if (!mRefreshing) {
			startRefresh(true);
		}
	}

	/** Ends the refresh: header and footer are hidden. */
	public final void onRefreshComplete() {
		// Header and footer vanish at once here, while the library scrolls its header or footer
		// back out of view.
		mRefreshing = false;
		mRefreshFromStart = false;
		mHeaderView.setVisibility(View.GONE);
		mFooterView.setVisibility(View.GONE);
	}

	private void startRefresh(boolean fromStart) {
		mRefreshing = true;
		mRefreshFromStart = fromStart;
		if (fromStart) {
			mHeaderView.setVisibility(View.VISIBLE);
		} else {
			mFooterView.setVisibility(View.VISIBLE);
		}
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		}
	}

	/** Starts a drag once the move passes the touch slop, vertically, towards a ready edge. */
	private void checkForDrag(MotionEvent event) {
		float dy = event.getY() - mInitialY;
		float dx = event.getX() - mInitialX;
		if (Math.abs(dy) <= mTouchSlop || Math.abs(dy) <= Math.abs(dx)) {
			return;
		}
		if (dy > 0 && mMode.permitsPullFromStart() && isReadyForPullStart()) {
			mIsBeingDragged = true;
			mDragFromStart = true;
		} else if (dy < 0 && mMode.permitsPullFromEnd() && isReadyForPullEnd()) {
			mIsBeingDragged = true;
			mDragFromStart = false;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (mMode == Mode.DISABLED || mRefreshing) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mInitialX = event.getX();
			mInitialY = event.getY();
			mIsBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mIsBeingDragged) {
				checkForDrag(event);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			break;
		}
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mMode == Mode.DISABLED || mRefreshing) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// no child took the touch: follow the gesture here
			mInitialX = event.getX();
			mInitialY = event.getY();
			mIsBeingDragged = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mIsBeingDragged) {
				checkForDrag(event);
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (mIsBeingDragged) {
				mIsBeingDragged = false;
				float pulled = mDragFromStart ? event.getY() - mInitialY : mInitialY - event.getY();
				// A release just past the touch slop is enough to refresh here, while the library
				// makes the user pull its header or footer into view past a threshold.
				if (pulled > mTouchSlop) {
					startRefresh(mDragFromStart);
				}
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			return true;
		}
		return false;
	}
}
