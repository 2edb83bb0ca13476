package com.calderio.cqts.view;

import android.widget.ListAdapter;

import com.calderio.cqts.activity.BookDetailActivity;
import com.calderio.cqts.adapter.BookRecentListAdapter;
import com.calderio.cqts.beans.Book;
import com.calderio.cqts.play.PlayerManager;

import java.util.List;

/**
 * Page of the recently played books (PlayerManager's records); flag 3 makes the chapter page play
 * the recorded chapter from its saved progress.
 */
public class BookRecentView extends BookRecordsView {

	private static BookRecentView mBookRecentView;

	private BookRecentView() {
		// 106 keys this page's time of last refresh in RefreshableView's stored times.
		// DownloadedView uses 107, so each page shows its own time.
		super(BookDetailActivity.PLAY_RECENT, 106);
	}

	/**
	 * Synchronized, so first calls made at the same time still get one shared instance.
	 */
	public static synchronized BookRecentView getInstance() {
		if (mBookRecentView == null) {
			mBookRecentView = new BookRecentView();
		}
		return mBookRecentView;
	}

	@Override
	protected List<Book> getRecords() {
		// The records are read again on every refresh, so newly played books appear after a pull.
		return PlayerManager.getBookList(mContext);
	}

	@Override
	protected ListAdapter newAdapter(List<Book> records) {
		return new BookRecentListAdapter(mContext, records);
	}
}
