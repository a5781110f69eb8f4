package com.handmark.pulltorefresh.library;

/**
 * Stand-in for Android-PullToRefresh's ILoadingLayout: the labels of the refresh header and
 * footer (only the last-updated label is used).
 */
public interface ILoadingLayout {

	/** Shows the label under the refreshing text of the header and the footer. */
	void setLastUpdatedLabel(CharSequence label);
}
