/*
 * Collects feedback text and a contact entry and sends them to the server. submit checks both
 * fields, then starts a RunTaskThread. initData calls ClientTools.addSuggestionBack and posts the
 * result on handler as what 1, or as what 2 with a fixed error text on an exception. loadData
 * treats only Boolean true as success, showing a toast and closing the screen. Unlike the list
 * screens, no thread starts in onStart; a tap on submit is the only trigger.
 */
package com.calderio.cqts.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.calderio.cqts.R;
import com.calderio.cqts.client.ClientTools;
import com.calderio.cqts.utils.Constants;
import com.calderio.cqts.utils.MeijiaHandler;
import com.calderio.cqts.utils.RunTaskThread;
import com.calderio.cqts.utils.Utils;

public class SuggestionBackActivity extends BaseActivity implements
		View.OnClickListener {
	private Button mLeftBtn, mSubmitBtn;
	private EditText mSuggestionView, mPhoneView;

	MeijiaHandler handler;
	RunTaskThread runTaskThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_suggestion_back);
		initView();
	}

	@Override
	public void initView() {
		handler = new MeijiaHandler(this, this);
		mLeftBtn = (Button) findViewById(R.id.left);
		mSuggestionView = (EditText) findViewById(R.id.suggestion_view);
		mPhoneView = (EditText) findViewById(R.id.phone);
		mSubmitBtn = (Button) findViewById(R.id.submit_btn);

		mLeftBtn.setOnClickListener(this);
		mSubmitBtn.setOnClickListener(this);
	}

	@Override
	public void initData() {
		Message msg = handler.obtainMessage();
		try {
			msg.what = 1;
			// The user id is null when Constants.user is null, and the request is still sent.
			msg.obj = ClientTools.getInstance().addSuggestionBack(
					Constants.user == null ? null : Constants.user.userid,
					mSuggestionView.getText().toString(),
					mPhoneView.getText().toString());
		} catch (Exception e) {
			e.printStackTrace();
			msg.what = 2;
			msg.obj = "服务器异常";
		}
		msg.sendToTarget();
	}

	public void loadData(Object data) {
		// A null or false result shows the failure toast; a non-Boolean obj would throw a
		// ClassCastException at the cast.
		if (data != null && (Boolean) data) {
			Utils.showToast(SuggestionBackActivity.this, "添加成功");
			finish();
		} else
			Utils.showToast(SuggestionBackActivity.this, "添加失败");
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.left:
			finish();
			break;
		case R.id.submit_btn:
			submit();
			break;
		default:
			break;
		}
	}

	private void submit() {
		// The checks run in order, so a tap with both fields empty shows only the feedback prompt.
		if (TextUtils.isEmpty(mSuggestionView.getText()))
			Utils.showToast(SuggestionBackActivity.this, "请输入您要反馈的意见和内容");
		else if (TextUtils.isEmpty(mPhoneView.getText()))
			Utils.showToast(SuggestionBackActivity.this, "请输入联系方式");
		else if (runTaskThread == null || !runTaskThread.isAlive()) {
			// A valid tap while a submission runs sends nothing again.
			runTaskThread = new RunTaskThread(this, handler, this);
			runTaskThread.start();
		}
	}
}
