/*
 * Lists the books of one home-page section. onCreate reads the section type, builds the views and
 * starts a RunTaskThread. initData fetches the whole home-page data, and loadData picks the one
 * list matching type, creating the adapter the first time and swapping its data on later loads.
 * Pull-to-refresh repeats the fetch, and tapping a row opens that book's detail page.
 */
package com.calderio.cqts.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.calderio.cqts.R;
import com.calderio.cqts.adapter.MoreBookListAdapter;
import com.calderio.cqts.beans.Book;
import com.calderio.cqts.beans.IndexInfo;
import com.calderio.cqts.client.ClientTools;
import com.calderio.cqts.utils.MeijiaHandler;
import com.calderio.cqts.utils.RunTaskThread;
import com.calderio.cqts.utils.Utils;
import com.calderio.cqts.view.CommonListView;
import com.calderio.cqts.view.RefreshableView;

import java.util.List;

/**
 * All books of one section of the home page. The extra "type" picks the section in the home
 * page's order: 1 popular, 2 new books, 3 jingpin (xiaoshuo), 4 story, 5 zongyi, 6 zazhi.
 */
public class MoreBookActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Indexed by type - 1, so its order must match getList's cases and the type values callers
	 * pass.
	 */
	private static final int[] TITLES = { R.string.renqituijian, R.string.xinshu, R.string.xiaoshuo_jinpin,
			R.string.story_jingpin, R.string.zongyi_jingpin, R.string.zazhi_jingpin };

	MeijiaHandler handler;
	RunTaskThread runTaskThread;
	private Button mLeftBtn;
	private TextView mListTitleView;
	private CommonListView mListView;
	private RefreshableView moreRefreshableView;
	MoreBookListAdapter moreBookListAdapter;
	/**
	 * Defaults to 1 when the intent has no type. Values outside 1 to 6 give an empty title and a
	 * null list.
	 */
	int type = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Same title bar and pull-to-refresh list as the notice screen.
		setContentView(R.layout.activity_system_notice);
		type = getIntent().getIntExtra("type", 1);
		initView();
		runTaskThread = new RunTaskThread(this, handler, this);
		runTaskThread.start();
	}

	@Override
	public void initView() {
		handler = new MeijiaHandler(this, this);
		mLeftBtn = (Button) findViewById(R.id.left);
		mListTitleView = (TextView) findViewById(R.id.list_title);
		mListView = (CommonListView) findViewById(R.id.system_notice_View);
		moreRefreshableView = (RefreshableView) findViewById(R.id.refreshableView);

		mLeftBtn.setOnClickListener(this);
		mListTitleView.setText(type >= 1 && type <= TITLES.length ? getString(TITLES[type - 1]) : "");
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap only opens a book when the position falls inside the loaded data.
				if (moreBookListAdapter != null && moreBookListAdapter.mDatas != null
						&& position < moreBookListAdapter.mDatas.size())
					showBookDetailActivity(moreBookListAdapter.mDatas.get(position));
			}
		});
		moreRefreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
			@Override
			public void onRefresh() {
				// When offline, a what 2 message with no text is sent in place of a fetch.
				if (!Utils.isNetworkConnected(MoreBookActivity.this)) {
					Message msg = handler.obtainMessage();
					msg.what = 2;
					msg.sendToTarget();
				} else {
					// initData is called directly here, on whatever thread runs onRefresh, not
					// through a RunTaskThread. finishRefreshing follows straight after it.
					initData();
				}
				moreRefreshableView.finishRefreshing();
			}
		}, 105);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void initData() {
		Message msg = handler.obtainMessage();
		try {
			msg.what = 1;
			// The full index data is fetched each time, though only one of its lists is used.
			msg.obj = ClientTools.getInstance().getIndexInfo();
		} catch (Exception e) {
			e.printStackTrace();
			msg.what = 2;
			msg.obj = "服务器异常";
		}
		msg.sendToTarget();
	}

	public void loadData(Object result) {
		if (result != null) {
			List<Book> list = getList((IndexInfo) result);
			// The first result creates and attaches the adapter. Later results replace its data
			// and refresh, so a refresh replaces the rows rather than appending to them.
			if (moreBookListAdapter == null) {
				moreBookListAdapter = new MoreBookListAdapter(this);
				moreBookListAdapter.mDatas = list;
				mListView.setAdapter(moreBookListAdapter);
			} else {
				moreBookListAdapter.mDatas = list;
				moreBookListAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Maps type to the matching IndexInfo list. Any other type gives null, which loadData hands to
	 * the adapter as its data.
	 */
	private List<Book> getList(IndexInfo info) {
		switch (type) {
		case 1:
			return info.renqilist;
		case 2:
			return info.xinshulist;
		case 3:
			return info.xiaoshuolist;
		case 4:
			return info.gushilist;
		case 5:
			return info.zongyilist;
		case 6:
			return info.zazhilist;
		default:
			return null;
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
