package com.calderio.cqts.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.calderio.cqts.R;
import com.calderio.cqts.activity.BookDetailActivity;
import com.calderio.cqts.beans.Book;
import com.calderio.cqts.utils.Utils;

import java.util.List;

/**
 * A downloads-tab page of local book records, one shared instance like DownloadingView: setView
 * attaches a context and the page view before init. The records are local, so they are read on the
 * main thread and need no network; a row opens its book with the page's detailFlag.
 */
public abstract class BookRecordsView {
	protected Context mContext;
	private View mView;
	private ListView mListView;
	private RefreshableView favRefreshableView;
	private List<Book> mBookList;
	private final int mDetailFlag;
	private final int mRefreshId;

	protected BookRecordsView(int detailFlag, int refreshId) {
		mDetailFlag = detailFlag;
		mRefreshId = refreshId;
	}

	/** The page's records, read again on each refresh. */
	protected abstract List<Book> getRecords();

	/** The list's adapter over those records. */
	protected abstract ListAdapter newAdapter(List<Book> records);

	public void setView(Context context, View view) {
		mContext = context;
		mView = view;
	}

	/**
	 * setView must have run first, because initView looks up the list in mView. initView must run
	 * before refreshData, which uses mListView.
	 */
	public void init() {
		initView();
		refreshData();
	}

	/**
	 * The adapter gets the same list, so a row it deletes is gone here too.
	 */
	public void refreshData() {
		// The list is replaced on each refresh. Row clicks index this same list, so a click always
		// matches what the adapter shows.
		mBookList = getRecords();
		mListView.setAdapter(newAdapter(mBookList));
	}

	private void initView() {
		mListView = (ListView) mView.findViewById(R.id.List_view);
		favRefreshableView = (RefreshableView) mView.findViewById(R.id.favRefreshableView);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.setClass(mContext, BookDetailActivity.class);
				// position counts into mBookList, the adapter's own list, so the two stay aligned
				// after the adapter removes a row.
				intent.putExtra("book", mBookList.get(position));
				intent.putExtra(BookDetailActivity.FLAG_DETAIL, mDetailFlag);
				Utils.startActivity(mContext, intent);
			}
		});
		favRefreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
			@Override
			public void onRefresh() {
				// onRefresh runs on RefreshableView's own thread, so the ListView is not touched
				// here. The reload goes through the handler instead.
				handler.sendEmptyMessage(0);
				favRefreshableView.finishRefreshing();
			}
		}, mRefreshId);
	}

	/** Reloads on the main thread what a pull asks for on its own thread. */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			refreshData();
		}
	};

	public View getView() {
		return mView;
	}
}
