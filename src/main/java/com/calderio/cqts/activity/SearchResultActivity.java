/*
 * Searches books by keyword and offers the server's hot words as ready-made keys. onCreate starts
 * a RunTaskThread with action 1 to fetch the hot words, and search records the key, resets paging
 * and starts action 2. initData picks the request from action. loadData tells the replies apart by
 * type: a List fills the hot-word grid, and a ResultData starts or extends the result list and
 * passes the next page to CommonListView. Tapping a result opens its book detail page.
 */
package com.calderio.cqts.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.calderio.cqts.R;
import com.calderio.cqts.adapter.SimpleListAdapter;
import com.calderio.cqts.beans.Book;
import com.calderio.cqts.beans.ResultData;
import com.calderio.cqts.beans.Title;
import com.calderio.cqts.client.ClientTools;
import com.calderio.cqts.utils.MeijiaHandler;
import com.calderio.cqts.utils.RunTaskThread;
import com.calderio.cqts.utils.Utils;
import com.calderio.cqts.view.CommonListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Search: the hot words the server offers, and the books matching a key, page by page. Action 1
 * loads the hot words, action 2 searches.
 */
public class SearchResultActivity extends BaseActivity implements View.OnClickListener {

	MeijiaHandler handler;
	RunTaskThread runTaskThread;
	/**
	 * Picks which request initData sends; it stays 2 after a search so that the list's next-page
	 * loads search again.
	 */
	int action = 1;
	private Button mLeftBtn;
	private EditText mSearchEdit;
	private Button mSearchBtn;
	private GridView mHotGridView;
	private TextView mResultHintView;
	private CommonListView mListView;
	private SimpleListAdapter simpleListAdapter;
	/**
	 * Last search reply. Its nextPage drives the next request, and null means start at page 1.
	 */
	ResultData<Book> resultData;
	/**
	 * Key saved at search time, so later pages use it even if the edit box changes.
	 */
	String searchKey;
	/**
	 * The hot words as received; grid positions index into it.
	 */
	List<Title> hotList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		initView();
		runTaskThread = new RunTaskThread(this, handler, this);
		runTaskThread.start();
	}

	@Override
	public void initView() {
		handler = new MeijiaHandler(this, this);
		mLeftBtn = (Button) findViewById(R.id.left);
		mSearchEdit = (EditText) findViewById(R.id.searchTxt);
		mSearchBtn = (Button) findViewById(R.id.sousuoBtn);
		mHotGridView = (GridView) findViewById(R.id.grid_label);
		mResultHintView = (TextView) findViewById(R.id.search_result_hint);
		mListView = (CommonListView) findViewById(R.id.List_view);

		mLeftBtn.setOnClickListener(this);
		mSearchBtn.setOnClickListener(this);
		mHotGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A hot word is searched as if it had been typed.
				if (hotList != null && position < hotList.size()) {
					mSearchEdit.setText(hotList.get(position).title);
					search();
				}
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (simpleListAdapter != null && simpleListAdapter.mDatas != null
						&& position < simpleListAdapter.mDatas.size())
					showBookDetailActivity(simpleListAdapter.mDatas.get(position));
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left:
			finish();
			break;
		case R.id.sousuoBtn:
			search();
			break;
		default:
			break;
		}
	}

	/**
	 * An empty key is refused; otherwise the search starts again from page 1.
	 */
	private void search() {
		String key = mSearchEdit.getText().toString().trim();
		if (Utils.isStringEmpty(key)) {
			Utils.showToast(this, "请输入搜索关键字");
			return;
		}
		searchKey = key;
		action = 2;
		// Clearing these makes initData ask for page 1 and makes loadData build a new adapter
		// instead of appending.
		resultData = null;
		simpleListAdapter = null;
		runTaskThread = new RunTaskThread(this, handler, this);
		runTaskThread.start();
	}

	@Override
	public void initData() {
		// After the last page (nextPage -1) nothing more is asked for.
		if (action == 2 && resultData != null && resultData.nextPage == -1) {
			return;
		}
		Message msg = handler.obtainMessage();
		try {
			msg.what = 1;
			if (action == 1) {
				// Hot words are requested with a null argument.
				msg.obj = ClientTools.getInstance().getHotLookBooks(null);
			} else {
				msg.obj = ClientTools.getInstance().searchBooks(searchKey,
						resultData == null ? 1 : resultData.nextPage);
			}
		} catch (Exception e) {
			e.printStackTrace();
			msg.what = 2;
			msg.obj = "服务器异常";
		}
		msg.sendToTarget();
	}

	@SuppressWarnings("unchecked")
	public void loadData(Object result) {
		// A List reply is the hot words; each title becomes one grid cell, in the same order as
		// hotList.
		if (result instanceof List) {
			hotList = (List<Title>) result;
			List<String> words = new ArrayList<String>();
			for (Title t : hotList) {
				words.add(t.title);
			}
			mHotGridView.setAdapter(new ArrayAdapter<String>(this,
					R.layout.grid_item, R.id.label_txt, words));
		} else if (result instanceof ResultData) {
			resultData = (ResultData<Book>) result;
			// An empty page gets an empty list, so neither the new adapter nor the append below
			// sees null.
			if (resultData.list == null) {
				resultData.list = new ArrayList<Book>();
			}
			if (simpleListAdapter == null) {
				simpleListAdapter = new SimpleListAdapter(this);
				// The first page's list becomes the adapter's data itself, so later addAll calls
				// grow that same list.
				simpleListAdapter.mDatas = resultData.list;
				mListView.setAdapter(simpleListAdapter);
			} else {
				// Later pages are appended to the rows shown so far.
				simpleListAdapter.mDatas.addAll(resultData.list);
				simpleListAdapter.notifyDataSetChanged();
			}
			// The hint view shows only when nothing has been found across all pages loaded so far.
			mResultHintView.setVisibility(simpleListAdapter.mDatas.isEmpty() ? View.VISIBLE : View.GONE);
			mListView.setContext(simpleListAdapter.mDatas, handler, this, resultData.nextPage);
		}
	}

	private void showBookDetailActivity(Book book) {
		Intent intent = new Intent();
		intent.setClass(this, BookDetailActivity.class);
		intent.putExtra("book", book);
		intent.putExtra(BookDetailActivity.FLAG_DETAIL, BookDetailActivity.FLAG_COMMENT);
		Utils.startActivity(this, intent);
	}
}
