/*
 * Lists system notices page by page. onStart starts a RunTaskThread. initData requests the next
 * page from ClientTools.getXitongtongzhi and posts it on handler as what 1, or as what 2 with a
 * fixed error text. loadData creates the adapter for the first page and appends later ones. Both
 * pull-to-refresh and onStop clear the paging state and adapter, so the next load starts at page
 * 1. Tapping a notice opens NewsInfoCommentActivity with its id, title and a detail URL.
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
import com.calderio.cqts.adapter.SystemNoticeListAdapter;
import com.calderio.cqts.beans.ResultData;
import com.calderio.cqts.beans.SystemNotice;
import com.calderio.cqts.client.ClientTools;
import com.calderio.cqts.utils.Constants;
import com.calderio.cqts.utils.MeijiaHandler;
import com.calderio.cqts.utils.RunTaskThread;
import com.calderio.cqts.utils.Utils;
import com.calderio.cqts.view.CommonListView;
import com.calderio.cqts.view.RefreshableView;

public class SystemNoticeActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView mListTitleView;
	private Button mLeftBtn;
	private CommonListView mListView;
	private SystemNoticeListAdapter systemNoticeListAdapter;

	MeijiaHandler handler;
	RunTaskThread runTaskThread;

	ResultData<SystemNotice> resultData;
	private RefreshableView noticeRefreshableView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_notice);
		initView();
	}

	@Override
	public void initView() {
		handler = new MeijiaHandler(this, this);
		mLeftBtn = (Button) findViewById(R.id.left);
		mListTitleView = (TextView) findViewById(R.id.list_title);
		mListView = (CommonListView) findViewById(R.id.system_notice_View);
		noticeRefreshableView = (RefreshableView) findViewById(R.id.refreshableView);

		mLeftBtn.setOnClickListener(this);

		mListTitleView.setText("系统通知");
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Guards a tap that arrives before the first page is bound or when the list is
				// empty.
				if (systemNoticeListAdapter == null
						|| systemNoticeListAdapter.mDatas == null
						|| systemNoticeListAdapter.mDatas.isEmpty())
					return;
				SystemNotice systemNotice = systemNoticeListAdapter.mDatas
						.get(position);
				if (systemNotice != null) {
					Intent intent = new Intent();
					intent.setClass(SystemNoticeActivity.this,
							NewsInfoCommentActivity.class);
					intent.putExtra("id", systemNotice.id);
					intent.putExtra("title", systemNotice.title);
					// The URL is the base URL, then "newsinfoDetail.html?id=", then the notice id;
					// a notice with id 42 gives the base followed by newsinfoDetail.html?id=42.
					intent.putExtra("url", Constants.DEFAULT_BASE_URL
							+ "newsinfoDetail.html?id=" + systemNotice.id);
					startActivity(intent);
				}
			}
		});

		noticeRefreshableView
				.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
					@Override
					public void onRefresh() {
						if (!Utils.isNetworkConnected(SystemNoticeActivity.this)) {
							// Offline, a what 2 message goes out with no obj and the current list
							// is kept.
							Message msg = handler.obtainMessage();
							msg.what = 2;
							msg.sendToTarget();
						} else {
							// Unlike the refresh in SortDetail1Activity, the state is reset first,
							// so initData asks for page 1 and loadData replaces the list instead
							// of appending to it.
							resultData = null;
							systemNoticeListAdapter = null;
							initData();
						}
						noticeRefreshableView.finishRefreshing();
					}
				}, 104);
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
		// A nextPage of -1 marks the last page; then no request is made and no message is sent.
		if (resultData == null || resultData.nextPage != -1) {
			Message msg = handler.obtainMessage();
			try {
				msg.what = 1;
				// Page 1 when nothing is loaded yet, otherwise the nextPage from the last
				// response.
				msg.obj = ClientTools.getInstance().getXitongtongzhi(
						resultData == null ? 1 : resultData.nextPage);
			} catch (Exception e) {
				e.printStackTrace();
				msg.what = 2;
				msg.obj = "服务器异常";
			}
			msg.sendToTarget();
		}
	}

	public void loadData(Object data) {
		if (data != null) {
			resultData = (ResultData<SystemNotice>) data;
			if (systemNoticeListAdapter == null) {
				systemNoticeListAdapter = new SystemNoticeListAdapter(this);
				// The adapter adopts resultData.list itself, so later pages are appended into that
				// same list object.
				systemNoticeListAdapter.mDatas = resultData.list;
				mListView.setAdapter(systemNoticeListAdapter);
			} else {
				systemNoticeListAdapter.mDatas.addAll(resultData.list);
				systemNoticeListAdapter.notifyDataSetChanged();
			}
			mListView.setContext(systemNoticeListAdapter.mDatas, handler,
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
		// Clearing these makes the next load after a restart request page 1 and build a new
		// adapter.
		resultData = null;
		systemNoticeListAdapter = null;
		super.onStop();
	}

}
