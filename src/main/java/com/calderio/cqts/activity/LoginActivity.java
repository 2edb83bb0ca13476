/*
 * Collects phone and password, sends them to the server on a RunTaskThread and, on success, stores
 * the logged-in user and closes. onClick checks both fields before starting the thread. initData
 * reads the fields and posts the server reply through handler, and loadData decides success from
 * it.
 */
package com.calderio.cqts.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.calderio.cqts.R;
import com.calderio.cqts.beans.User;
import com.calderio.cqts.client.ClientTools;
import com.calderio.cqts.utils.Constants;
import com.calderio.cqts.utils.MeijiaHandler;
import com.calderio.cqts.utils.RunTaskThread;
import com.calderio.cqts.utils.Utils;
import com.google.gson.Gson;

/**
 * Login with phone and password. The server's reply is the user id, or "false" when refused; the
 * user is kept in Constants.user and saved under "userInfo", as the password reset does.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private Button mLeftBtn;
	private EditText mPhoneEdit, mPasswordEdit;
	private Button mLoginBtn;
	private TextView mForgetPasswordView;
	MeijiaHandler handler;
	RunTaskThread runTaskThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initView();
	}

	@Override
	public void initView() {
		handler = new MeijiaHandler(this, this);
		mLeftBtn = (Button) findViewById(R.id.left);
		mPhoneEdit = (EditText) findViewById(R.id.phone);
		mPasswordEdit = (EditText) findViewById(R.id.password);
		mLoginBtn = (Button) findViewById(R.id.login_btn);
		mForgetPasswordView = (TextView) findViewById(R.id.forget_password_view);

		mLeftBtn.setOnClickListener(this);
		mLoginBtn.setOnClickListener(this);
		mForgetPasswordView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left:
			finish();
			break;
		case R.id.login_btn:
			// Both fields must be non-empty before any request. A new thread is made for each
			// press, so repeated presses send repeated logins.
			if (Utils.isStringEmpty(mPhoneEdit.getText().toString())) {
				Utils.showToast(this, "请输入手机号");
			} else if (Utils.isStringEmpty(mPasswordEdit.getText().toString())) {
				Utils.showToast(this, "请输入密码");
			} else {
				runTaskThread = new RunTaskThread(this, handler, this);
				runTaskThread.start();
			}
			break;
		case R.id.forget_password_view:
			Intent intent = new Intent();
			intent.setClass(this, ForgetPasswordActivity.class);
			startActivity(intent);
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
			// The fields are read and trimmed here, when the task runs, so the request uses
			// whatever they hold at that moment.
			msg.obj = ClientTools.getInstance().login(mPhoneEdit.getText().toString().trim(),
					mPasswordEdit.getText().toString().trim());
		} catch (Exception e) {
			e.printStackTrace();
			msg.what = 2;
			msg.obj = "服务器异常";
		}
		msg.sendToTarget();
	}

	public void loadData(Object obj) {
		// A null reply or the literal text false counts as refused; any other text is taken as the
		// user id.
		if (obj == null || "false".equals(obj.toString())) {
			Utils.showToast(this, "登录失败，手机号或密码错误");
		} else {
			// A fresh User replaces any guest user, with only id and phone set, and is serialised
			// with Gson before saving.
			Constants.user = new User();
			Constants.user.userid = obj.toString();
			Constants.user.tel = mPhoneEdit.getText().toString().trim();
			Utils.saveSharedPreferences(this, Constants.LOGIN_USER_NAME, new Gson().toJson(Constants.user));
			Utils.showToast(this, "登录成功");
			finish();
		}
	}
}
