package com.calderio.cqts.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calderio.cqts.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Pull-down-to-refresh container. The header (pull_to_refresh) is added in code as child 0 and
 * kept above the top edge; the page content is the child after it, as written in the layout.
 * When the content is at its top and is dragged down past the header's height and released, the
 * listener's onRefresh runs on a new thread (callers load from the network there), and
 * finishRefreshing, from any thread, hides the header again.
 */
public class RefreshableView extends LinearLayout {
	private static final int STATUS_PULL_TO_REFRESH = 0;
	private static final int STATUS_RELEASE_TO_REFRESH = 1;
	private static final int STATUS_REFRESHING = 2;
	private static final int STATUS_FINISHED = 3;

	private PullToRefreshListener mListener;
	/** Tells the pages apart in the stored time of their last refresh. */
	private int mId = -1;
	private View header;
	private ProgressBar progressBar;
	private TextView arrow, description, updateAt;
	private LinearLayout.LayoutParams headerLayoutParams;
	/** The header's top margin while hidden: minus its height. */
	private int hideHeaderHeight;
	private boolean loadOnce;
	private int currentStatus = STATUS_FINISHED;
	private float yDown;
	private final int touchSlop;
	private final SharedPreferences preferences;
	private final Handler uiHandler = new Handler(Looper.getMainLooper());

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// One preferences file serves every instance. mId keeps their stored times apart.
		preferences = context.getSharedPreferences("refreshable_view", Context.MODE_PRIVATE);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		header = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh, this, false);
		progressBar = (ProgressBar) header.findViewById(R.id.progress_bar);
		arrow = (TextView) header.findViewById(R.id.arrow);
		description = (TextView) header.findViewById(R.id.description);
		updateAt = (TextView) header.findViewById(R.id.updated_at);
		// Index 0 puts the header before the content from the layout, so the content is always
		// child 1.
		addView(header, 0);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// The header's height is 0 until the first layout, so hiding it waits until then and
		// happens only once.
		if (!loadOnce && header.getHeight() > 0) {
			loadOnce = true;
			// For example, a 60 px header gets a top margin of -60 and sits just above the top
			// edge.
			hideHeaderHeight = -header.getHeight();
			headerLayoutParams = (LinearLayout.LayoutParams) header.getLayoutParams();
			setHeaderTop(hideHeaderHeight);
		}
	}

	public void setOnRefreshListener(PullToRefreshListener listener, int id) {
		mListener = listener;
		mId = id;
		updateHeaderView();
	}

	/**
	 * Callers call this at the end of onRefresh, off the main thread, so the header is hidden on
	 * the main thread.
	 */
	public void finishRefreshing() {
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				currentStatus = STATUS_FINISHED;
				// The time is stored under the page's id. commit writes it before updateHeaderView
				// reads it back.
				preferences.edit().putLong("updated_at" + mId, System.currentTimeMillis()).commit();
				setHeaderTop(hideHeaderHeight);
				updateHeaderView();
			}
		});
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// The down position is taken here too, because the down event usually goes to the
			// content and never reaches onTouchEvent.
			yDown = ev.getRawY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			// Only a downward drag beyond the touch slop, with the content at its top, is taken
			// over. Taps and list scrolling stay with the content.
			return ev.getRawY() - yDown > touchSlop && isContentAtTop();
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// There is no pulling before the first layout, without a listener, or while a refresh
		// runs.
		if (!loadOnce || mListener == null || currentStatus == STATUS_REFRESHING) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Reached when no child took the down event.
			yDown = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Half the finger's way, so the header follows with some resistance.
			int top = Math.max(hideHeaderHeight, (int) (ev.getRawY() - yDown) / 2 + hideHeaderHeight);
			setHeaderTop(top);
			// A top above 0 means the whole header is in view, i.e. the pull went past its height.
			currentStatus = top > 0 ? STATUS_RELEASE_TO_REFRESH : STATUS_PULL_TO_REFRESH;
			updateHeaderView();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A cancel counts like a release, so a gesture taken away past the threshold still
			// refreshes.
			if (currentStatus == STATUS_RELEASE_TO_REFRESH) {
				currentStatus = STATUS_REFRESHING;
				// The header stays fully shown while refreshing, until finishRefreshing hides it.
				setHeaderTop(0);
				updateHeaderView();
				// Each release past the threshold starts one thread. Further pulls are ignored
				// until finishRefreshing, because of the check on STATUS_REFRESHING.
				new Thread() {
					@Override
					public void run() {
						mListener.onRefresh();
					}
				}.start();
			} else {
				currentStatus = STATUS_FINISHED;
				setHeaderTop(hideHeaderHeight);
			}
			break;
		}
		return true;
	}

	/** The content (the child after the header) shows its first line. */
	private boolean isContentAtTop() {
		// Fewer than two children means there is no content, so the content never counts as at its
		// top.
		if (getChildCount() < 2 || mListener == null || currentStatus == STATUS_REFRESHING) {
			return false;
		}
		View content = getChildAt(1);
		if (content instanceof AbsListView) {
			AbsListView list = (AbsListView) content;
			// An empty list counts as at its top. Otherwise, the first row must be shown with its
			// top not above the list's padding.
			return list.getChildCount() == 0
					|| (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop());
		}
		return content.getScrollY() == 0;
	}

	private void setHeaderTop(int top) {
		// Null until the first layout, so calls made earlier change nothing.
		if (headerLayoutParams != null) {
			headerLayoutParams.topMargin = top;
			header.setLayoutParams(headerLayoutParams);
		}
	}

	private void updateHeaderView() {
		progressBar.setVisibility(currentStatus == STATUS_REFRESHING ? View.VISIBLE : View.GONE);
		arrow.setVisibility(currentStatus == STATUS_REFRESHING ? View.GONE : View.VISIBLE);
		arrow.setText(currentStatus == STATUS_RELEASE_TO_REFRESH ? "↑" : "↓");
		if (currentStatus == STATUS_RELEASE_TO_REFRESH) {
			description.setText("释放立即刷新");
		} else if (currentStatus == STATUS_REFRESHING) {
			description.setText("正在刷新…");
		} else {
			description.setText("下拉可以刷新");
		}
		// -1 means this id was never refreshed.
		long last = preferences.getLong("updated_at" + mId, -1);
		updateAt.setText(last == -1 ? "暂未更新过"
				: "上次更新于" + new SimpleDateFormat("MM-dd HH:mm").format(new Date(last)));
	}

	public interface PullToRefreshListener {
		void onRefresh();
	}
}
