/*
 * Shows one category: its name as the title, a grid of its sub-categories and a paged list of its
 * books, plus back and recent-play buttons. initData makes the ClientTools requests and posts on
 * handler either what 1 with a ResultData of books or what 2 with an error text. loadData binds
 * the grid on the first load, creates or extends the book adapter, and queues handler2 to size
 * both views to their content. onStop clears the paging state and adapters, so the next initData
 * asks for page 1 and the next loadData builds a new book adapter.
 */
package com.calderio.cqts.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.calderio.cqts.R;
import com.calderio.cqts.adapter.ClassfyAdapter;
import com.calderio.cqts.adapter.MoreBookListAdapter;
import com.calderio.cqts.beans.Book;
import com.calderio.cqts.beans.Classfy;
import com.calderio.cqts.beans.ResultData;
import com.calderio.cqts.client.ClientTools;
import com.calderio.cqts.play.Player;
import com.calderio.cqts.play.PlayerManager;
import com.calderio.cqts.utils.MeijiaHandler;
import com.calderio.cqts.utils.RunTaskThread;
import com.calderio.cqts.utils.Utils;
import com.calderio.cqts.view.CommonListView;
import com.calderio.cqts.view.RefreshableView;

import java.util.List;

public class SortDetail1Activity extends BaseActivity implements
		View.OnClickListener {

	private TextView mListTitleView;
	private Button mLeftBtn;
	private Button mPlayBtn;

	private GridView classfyGridView;

	ClassfyAdapter classfyAdapter;

	private CommonListView mListView;

	MoreBookListAdapter moreBookListAdapter;

	MeijiaHandler handler;
	RunTaskThread runTaskThread;

	Classfy classfy;
	ResultData<Book> resultData;
	List<Classfy> classfyList;

	private RefreshableView sortRefreshableView1;

	/**
	 * Stays 1 until the first loadData sets it to 2, and nothing sets it back. While it is 1,
	 * initData fetches classfyList and loadData builds the grid adapter, so later pages and
	 * refreshes fetch only books.
	 */
	int action = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sort_layout1);

		// May be null when the extra is absent; the title then falls back to "" and every request
		// uses "" as the category id.
		classfy = getIntent().getParcelableExtra("classfy");

		initView();
		setListener();
	}

	@Override
	public void initView() {
		handler = new MeijiaHandler(this, this);
		mLeftBtn = (Button) findViewById(R.id.left);
		mListTitleView = (TextView) findViewById(R.id.list_title);
		mPlayBtn = (Button) findViewById(R.id.play_btn);
		classfyGridView = (GridView) findViewById(R.id.classfyGridView);
		mListView = (CommonListView) findViewById(R.id.List_view);
		sortRefreshableView1 = (RefreshableView) findViewById(R.id.sortRefreshableView1);

		mListTitleView.setText(classfy == null ? "" : classfy.mingcheng);
		classfyGridView.setSelector(getResources().getDrawable(
				R.drawable.color_selector_bg));
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (Player.isPlaying())
			mPlayBtn.setBackgroundResource(R.drawable.play_pause_ico_bg);
		else
			mPlayBtn.setBackgroundResource(R.drawable.play_ico_bg);
	}

	// Stretches the book list and the category grid (4 per row) to the full height of their content
	Handler handler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (moreBookListAdapter.mDatas != null) {
				// The height is the item count times the first visible row's height, assuming rows
				// of equal height. With no child laid out yet, temp stays 0 and the list is set to
				// 0 height. For example, 12 books with an 80 px first row give 960 px.
				int count = moreBookListAdapter.mDatas.size();
				int childCount = mListView.getChildCount();
				int temp = 0;
				if (childCount > 0)
					temp = mListView.getChildAt(0).getHeight();
				int totalHeight = count * temp;
				ViewGroup.LayoutParams params = mListView.getLayoutParams();
				if (params == null)
					params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							totalHeight);
				else
					params.height = totalHeight;
				mListView.setLayoutParams(params);
			}

			if (classfyList != null) {
				int count = classfyList.size();
				// Rows are the count divided by 4, rounded up: 8 categories give 2 rows, and 9
				// give 9 / 4 = 2 plus 1 = 3 rows.
				if (count % 4 == 0)
					count = count / 4;
				else
					count = count / 4 + 1;
				int childCount = classfyGridView.getChildCount();
				int temp = 0;
				if (childCount > 0)
					temp = classfyGridView.getChildAt(0).getHeight();
				int totalHeight = count * temp;
				ViewGroup.LayoutParams params = classfyGridView.getLayoutParams();
				if (params == null)
					params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							totalHeight);
				else
					params.height = totalHeight;
				classfyGridView.setLayoutParams(params);
			}
		};
	};

	@Override
	public void setListener() {
		classfyGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (classfyList == null || classfyList.isEmpty())
					return;

				Classfy classfy = classfyList.get(position);
				showClassfyDetailActivity(classfy);
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// detailFlag 1 is passed to the detail screen along with the tapped book, taken from
				// the adapter the list shows, which onStop does not clear.
				Intent intent = new Intent();
				intent.putExtra("book",
						((MoreBookListAdapter) parent.getAdapter()).mDatas.get(position));
				intent.setClass(SortDetail1Activity.this,
						BookDetailActivity.class);
				intent.putExtra(BookDetailActivity.FLAG_DETAIL, BookDetailActivity.FLAG_COMMENT);
				startActivity(intent);
			}
		});

		sortRefreshableView1
				.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
					@Override
					public void onRefresh() {
						// Without a network, what 2 is sent with no obj; refresh is finished either
						// way.
						if (!Utils.isNetworkConnected(SortDetail1Activity.this)) {
							Message msg = handler.obtainMessage();
							msg.what = 2;
							msg.sendToTarget();
						} else
							initData();
						sortRefreshableView1.finishRefreshing();
					}
				}, 101);

		mLeftBtn.setOnClickListener(this);
		mPlayBtn.setOnClickListener(this);
	}

	@Override
	public void initData() {
		Message msg = handler.obtainMessage();
		try {
			msg.what = 1;
			if (action == 1)
				classfyList = ClientTools.getInstance().getTopClassfyList(
						classfy == null ? ""
								: classfy.id);
			// A nextPage of -1 marks the last page; the method then returns without sending any
			// message, even if classfyList was just fetched.
			if (resultData == null || resultData.nextPage != -1) {
				// The local resultData shadows the field, and the page number is read from the
				// field: 1 before any page has loaded, otherwise the nextPage of the last
				// response, e.g. 3 after page 2 reported nextPage 3.
				ResultData<Book> resultData = ClientTools.getInstance()
						.getFirstClassfyList(
								classfy == null ? ""
										: classfy.id,
								this.resultData == null ? 1
										: this.resultData.nextPage);
				// A null response becomes an empty ResultData, so a what-1 message never carries a
				// null obj.
				msg.obj = resultData == null ? new ResultData<Book>()
						: resultData;
			} else
				return;
		} catch (Exception e) {
			e.printStackTrace();
			// A failure in either request, including the sub-category fetch, turns the message
			// into what 2 with the fixed error text.
			msg.what = 2;
			msg.obj = "服务器异常";
		}
		msg.sendToTarget();
	}

	public void loadData(Object data) {
		if (action == 1) {
			classfyAdapter = new ClassfyAdapter(this, classfyList);
			classfyGridView.setAdapter(classfyAdapter);
		}
		action = 2;
		if (data != null) {
			resultData = (ResultData<Book>) data;
			// The first page's adapter takes resultData.list itself as its backing list, so later
			// pages are appended into that same list object.
			if (moreBookListAdapter == null) {
				moreBookListAdapter = new MoreBookListAdapter(this);
				moreBookListAdapter.mDatas = resultData.list;
				moreBookListAdapter.isRiqi = true;
				mListView.setAdapter(moreBookListAdapter);
			} else {
				moreBookListAdapter.isRiqi = true;
				moreBookListAdapter.mDatas.addAll(resultData.list);
				moreBookListAdapter.notifyDataSetChanged();
			}
			// The resize runs as a separate message on handler2's queue rather than inside this
			// call.
			Message m = handler2.obtainMessage();
			m.sendToTarget();
			mListView.setContext(moreBookListAdapter.mDatas, handler,
					this, resultData.nextPage);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		runTaskThread = new RunTaskThread(this, handler, this);
		runTaskThread.start();
	}

	@Override
	protected void onStop() {
		resultData = null;
		moreBookListAdapter = null;
		classfyAdapter = null;
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left:
			finish();
			break;
		case R.id.play_btn:
			PlayerManager.startRecentPlay(SortDetail1Activity.this);
			break;
		default:
			break;
		}
	}

	/**
	 * Opens SortDetail3Activity with the tapped sub-category under the same "classfy" key this
	 * screen reads in onCreate.
	 */
	private void showClassfyDetailActivity(Classfy classfy) {
		Intent intent = new Intent();
		intent.setClass(this, SortDetail3Activity.class);
		intent.putExtra("classfy", classfy);
		Utils.startActivity(this, intent);
	}

}
