package com.calderio.cqts.view;

import android.widget.ListAdapter;

import com.calderio.cqts.activity.BookDetailActivity;
import com.calderio.cqts.adapter.DownloadedListAdapter;
import com.calderio.cqts.beans.Book;
import com.calderio.cqts.download.DownLoadFile;

import java.util.List;

/**
 * Page of the downloaded books (DownLoadFile's records, with their count of downloaded chapters);
 * flag 5 makes the chapter page play the book's downloaded chapter.
 */
public class DownloadedView extends BookRecordsView {

	private static DownloadedView mDownloadedView;

	private DownloadedView() {
		// 107 keys this page's time of last refresh, apart from BookRecentView's 106.
		super(BookDetailActivity.PLAY_DOWNLOADED, 107);
	}

	/**
	 * Synchronized, so first calls made at the same time still get one shared instance.
	 */
	public static synchronized DownloadedView getInstance() {
		if (mDownloadedView == null) {
			mDownloadedView = new DownloadedView();
		}
		return mDownloadedView;
	}

	@Override
	protected List<Book> getRecords() {
		// Read again on every refresh, so a finished download shows up after a pull.
		return DownLoadFile.getBookListDownloaded(mContext);
	}

	@Override
	protected ListAdapter newAdapter(List<Book> records) {
		return new DownloadedListAdapter(mContext, records);
	}
}
