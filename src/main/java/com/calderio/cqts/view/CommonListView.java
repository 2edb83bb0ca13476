package com.calderio.cqts.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

import com.calderio.cqts.utils.RunTaskThread;

import java.util.List;

/**
 * List that pages by itself: once its last row is on screen it runs the owner's initData on a
 * RunTaskThread, once per page, until the owner passes a nextPage of -1. The owner keeps the page
 * number and calls setContext again from its loadData.
 */
public class CommonListView extends ListView implements AbsListView.OnScrollListener {
	private Handler mHandler;
	private Object mTagObj;
	/**
	 * -1 until the first setContext, so nothing loads before the owner has shown a page.
	 */
	private int mNextPage = -1;
	/** Set while the next page is being fetched, so the last row asks only once. */
	private boolean isLoading = false;

	public CommonListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}

	/**
	 * Called after each page has been shown; handler and tagObj are the owner's, whose initData
	 * fetches the page after the one just shown.
	 */
	public void setContext(List list, Handler handler, Object tagObj, int nextPage) {
		mHandler = handler;
		mTagObj = tagObj;
		mNextPage = nextPage;
		// Clears the guard so that reaching the last row again can ask for the next page.
		isLoading = false;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The list must be non-empty with its last row visible, and the owner must have passed a
		// page and its tagObj. No fetch may already be running.
		if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
				&& mNextPage != -1 && !isLoading && mTagObj != null) {
			// Set before the thread starts, because onScroll keeps firing while the last row stays
			// on screen.
			isLoading = true;
			new RunTaskThread(getContext(), mHandler, mTagObj).start();
		}
	}
}
