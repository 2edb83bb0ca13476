/*
 * Lists a category's books page by page in a CommonListView inside a pull-to-refresh view. init
 * clears the paging state and starts a RunTaskThread with this view and its MeijiaHandler.
 * initData requests the page named by the last result's nextPage, starting at 1, and posts it as
 * message 1, or posts message 2 with an error text. loadData appends each page to a single adapter
 * and passes the rows, handler, this view and nextPage to the list view.
 */
package com.calderio.cqts.view;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.calderio.cqts.R;
import com.calderio.cqts.activity.BookDetailActivity;
import com.calderio.cqts.adapter.MoreBookListAdapter;
import com.calderio.cqts.beans.Book;
import com.calderio.cqts.beans.Classfy;
import com.calderio.cqts.beans.ResultData;
import com.calderio.cqts.client.ClientTools;
import com.calderio.cqts.utils.MeijiaHandler;
import com.calderio.cqts.utils.RunTaskThread;
import com.calderio.cqts.utils.Utils;

import java.util.ArrayList;

/**
 * Page of SortDetail3Activity's pager: the new (typevalue "1") or the hot (typevalue "2") books of
 * a category, paged as the list reaches its end and reloaded from page 1 by pulling down.
 */
public class NewBookView {
	private Context mContext;
	public View mView;
	private CommonListView mListView;
	private TextView mResultHint;
	RefreshableView newHotRefreshableView;
	MeijiaHandler handler;
	MoreBookListAdapter moreBookListAdapter;
	RunTaskThread runTaskThread;

	/**
	 * Holds the latest page answer. Its nextPage picks the next request, and null means the next
	 * request is for page 1.
	 */
	ResultData<Book> resultData;
	Classfy classfy;
	String typevalue;

	public NewBookView(Context context, ViewGroup root, Classfy classfy, String typevalue) {
		mContext = context;
		mView = LayoutInflater.from(context).inflate(R.layout.activity_new_book_layout, root, false);
		this.classfy = classfy;
		this.typevalue = typevalue;
		initView();
		setListener();
	}

	public void init() {
		// Clearing both makes the next fetch ask for page 1 and makes loadData build a fresh,
		// empty adapter. A pull-down refresh therefore replaces the rows instead of appending to
		// them.
		resultData = null;
		moreBookListAdapter = null;
		runTaskThread = new RunTaskThread(mContext, handler, this);
		runTaskThread.start();
	}

	private void initView() {
		handler = new MeijiaHandler(mContext, this);
		mListView = (CommonListView) mView.findViewById(R.id.List_view);
		mResultHint = (TextView) mView.findViewById(R.id.result_hint);
		newHotRefreshableView = (RefreshableView) mView.findViewById(R.id.newHotRefreshableView);
	}

	private void setListener() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Nothing opens until at least one page of books has arrived.
				if (moreBookListAdapter != null && moreBookListAdapter.mDatas != null && !moreBookListAdapter.mDatas.isEmpty()) {
					Intent intent = new Intent();
					intent.setClass(mContext, BookDetailActivity.class);
					intent.putExtra("book", moreBookListAdapter.mDatas.get(position));
					intent.putExtra(BookDetailActivity.FLAG_DETAIL, BookDetailActivity.FLAG_COMMENT);
					Utils.startActivity(mContext, intent);
				}
			}
		});
		newHotRefreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
			@Override
			public void onRefresh() {
				if (!Utils.isNetworkConnected(mContext)) {
					Message msg = handler.obtainMessage();
					msg.what = 2;
					msg.sendToTarget();
				} else {
					init();
				}
				newHotRefreshableView.finishRefreshing();
			}
		}, 108);
	}

	public void initData() {
		Message msg = handler.obtainMessage();
		try {
			msg.what = 1;
			// A nextPage of -1 means no more pages: nothing is requested or sent.
			if (resultData != null && resultData.nextPage == -1) {
				return;
			}
			// A missing category sends an empty id. For example, after a result with nextPage 3,
			// this asks for page 3.
			msg.obj = ClientTools.getInstance().getClassfyBookList(classfy == null ? "" : classfy.id, typevalue,
					resultData != null ? resultData.nextPage : 1);
		} catch (Exception e) {
			e.printStackTrace();
			msg.what = 2;
			msg.obj = "服务器异常";
		}
		msg.sendToTarget();
	}

	@SuppressWarnings("unchecked")
	public void loadData(Object obj) {
		if (obj == null) {
			return;
		}
		resultData = (ResultData<Book>) obj;
		// Created for the first page after init. Later pages reuse it, so their rows are appended.
		if (moreBookListAdapter == null) {
			moreBookListAdapter = new MoreBookListAdapter(mContext);
			moreBookListAdapter.mDatas = new ArrayList<Book>();
			// New books show their date, hot books their popularity.
			moreBookListAdapter.isRiqi = "1".equals(typevalue);
			mListView.setAdapter(moreBookListAdapter);
		}
		// An empty answer has no list. Later pages are appended to the rows shown so far.
		if (resultData.list != null) {
			moreBookListAdapter.mDatas.addAll(resultData.list);
			moreBookListAdapter.notifyDataSetChanged();
		}
		// The hint shows only while no book has arrived across all pages so far.
		mResultHint.setVisibility(moreBookListAdapter.mDatas.isEmpty() ? View.VISIBLE : View.GONE);
		// Runs after every page, so the list view always receives the latest nextPage, including
		// -1 once the last page has come.
		mListView.setContext(moreBookListAdapter.mDatas, handler, this, resultData.nextPage);
	}
}
