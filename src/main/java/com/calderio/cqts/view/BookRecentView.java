package com.calderio.cqts.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calderio.cqts.R;
import com.calderio.cqts.activity.BookDetailActivity;
import com.calderio.cqts.adapter.BookRecentListAdapter;
import com.calderio.cqts.beans.Book;
import com.calderio.cqts.play.PlayerManager;
import com.calderio.cqts.utils.Utils;

import java.util.List;

/**
 * Page of the recently played books (PlayerManager's records), one shared instance like
 * DownloadingView: setBookRecentView attaches a context and the page view before init. The records
 * are local, so they are read on the main thread and need no network.
 */
public class BookRecentView {
	private Context mContext;
	private View mView;
	private ListView mListView;
	private RefreshableView favRefreshableView;
	private List<Book> mBookList;

	private static BookRecentView mBookRecentView;

	private BookRecentView() {
	}

	public static synchronized BookRecentView getInstance() {
		if (mBookRecentView == null) {
			mBookRecentView = new BookRecentView();
		}
		return mBookRecentView;
	}

	public void setBookRecentView(Context context, View view) {
		mContext = context;
		mView = view;
	}

	public void init() {
		initView();
		refreshData();
	}

	/**
	 * The adapter gets the same list, so a row it deletes is gone here too.
	 */
	public void refreshData() {
		mBookList = PlayerManager.getBookList(mContext);
		mListView.setAdapter(new BookRecentListAdapter(mContext, mBookList));
	}

	private void initView() {
		mListView = (ListView) mView.findViewById(R.id.List_view);
		favRefreshableView = (RefreshableView) mView.findViewById(R.id.favRefreshableView);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Flag 3 makes the chapter page play the recorded chapter from its saved progress.
				Intent intent = new Intent();
				intent.setClass(mContext, BookDetailActivity.class);
				intent.putExtra("book", mBookList.get(position));
				intent.putExtra("detailFlag", BookDetailActivity.PLAY_RECENT);
				Utils.startActivity(mContext, intent);
			}
		});
		favRefreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
			@Override
			public void onRefresh() {
				handler.sendEmptyMessage(0);
				favRefreshableView.finishRefreshing();
			}
		}, 106);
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
