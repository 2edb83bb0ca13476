/*
 * Resets a password by phone in two server round trips. getCode requests a verification code for
 * the phone, and submitInfo, after local checks, sends that code's value with the phone, the typed
 * code and the new password. Both set type and start a RunTaskThread built with this activity and
 * handler. initData performs the request chosen by type and posts the result as a Message on
 * handler, and loadData sends Integer replies to callBack and all others to createYzmCallBack. A
 * successful reset stores the user locally and closes the screen.
 */
package com.calderio.cqts.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.calderio.cqts.R;
import com.calderio.cqts.beans.Code;
import com.calderio.cqts.beans.User;
import com.calderio.cqts.client.ClientTools;
import com.calderio.cqts.utils.Constants;
import com.calderio.cqts.utils.MeijiaHandler;
import com.calderio.cqts.utils.RunTaskThread;
import com.calderio.cqts.utils.Utils;
import com.google.gson.Gson;

public class ForgetPasswordActivity extends BaseActivity implements
		View.OnClickListener {

	private Button mLeftBtn;
	private EditText mPhoneEdit, mIdentityCodeEdit, mNewPasswordEdit,
			mRepeatPasswordEdit;
	private Button mSubmitBtn;
	MeijiaHandler handler;
	RunTaskThread runTaskThread;
	/**
	 * Since type is shared, a second request started before the first returns changes it; loadData
	 * tells the replies apart by their type instead.
	 */
	int type = 1;
	/**
	 * Assigned for any non-null verification reply, including states -100 and -200, and cleared by
	 * getCode and by a null reply; submitInfo refuses to send while it is null.
	 */
	Code code = null;
	private Button mCheckCodeBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password);

		initView();
	}

	@Override
	public void initView() {
		// handler is created here with this activity, before any click can start a RunTaskThread
		// that needs it.
		handler = new MeijiaHandler(this, this);
		mLeftBtn = (Button) findViewById(R.id.left);

		mPhoneEdit = (EditText) findViewById(R.id.phone);
		mIdentityCodeEdit = (EditText) findViewById(R.id.identity_code);
		mNewPasswordEdit = (EditText) findViewById(R.id.new_password);
		mRepeatPasswordEdit = (EditText) findViewById(R.id.repeat_password);
		mSubmitBtn = (Button) findViewById(R.id.submit_btn);
		mCheckCodeBtn = (Button) findViewById(R.id.mCheckCodeBtn);

		mLeftBtn.setOnClickListener(this);
		mSubmitBtn.setOnClickListener(this);
		mCheckCodeBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left:
			finish();
			break;
		case R.id.mCheckCodeBtn:
			getCode();
			break;
		case R.id.submit_btn:
			submitInfo();
			break;
		default:
			break;
		}

	}

	private void submitInfo() {
		// type is set before validation, so it already reads 1 even when a check below stops the
		// request.
		type = 1;
		if (TextUtils.isEmpty(mPhoneEdit.getText())) {
			Utils.showToast(this, "请输入真实的手机号");
		} else if (TextUtils.isEmpty(mIdentityCodeEdit.getText())) {
			Utils.showToast(this, "请输入验证码");
		} else if (code == null) {
			Utils.showToast(this, "请先获取验证码");
		} else if (TextUtils.isEmpty(mNewPasswordEdit.getText())) {
			Utils.showToast(this, "请设置新密码");
		} else if (TextUtils.isEmpty(mRepeatPasswordEdit.getText())) {
			Utils.showToast(this, "请重复输入密码");
		} else {
			if (!mRepeatPasswordEdit.getText().toString()
					.equals(mNewPasswordEdit.getText().toString())) {
				Utils.showToast(this, "输入密码不一致");
			} else {
				runTaskThread = new RunTaskThread(this, handler, this);
				runTaskThread.start();
			}
		}

	}

	@Override
	public void initData() {
		Message msg = handler.obtainMessage();
		try {
			msg.what = 1;
			// what is 1 for both request kinds; an exception instead sends what 2 with a message
			// string as obj.
			if (type == 1)
				msg.obj = ClientTools.getInstance().findPwd(code.code,
						mPhoneEdit.getText().toString().trim(),
						mIdentityCodeEdit.getText().toString().trim(),
						mNewPasswordEdit.getText().toString().trim());
			else if (type == 2) {
				msg.obj = ClientTools.getInstance().getCodeFindPwd(
						mPhoneEdit.getText().toString().trim());
			}
		} catch (Exception e) {
			e.printStackTrace();
			msg.what = 2;
			msg.obj = "服务器异常";
		}
		msg.sendToTarget();

	}

	public void loadData(Object obj) {
		if (obj instanceof Integer)
			callBack(obj);
		else
			createYzmCallBack(obj);
	}

	private void getCode() {
		type = 2;
		// The previous code is dropped even when the phone check below fails, so a later submit
		// asks for a new code first.
		code = null;
		if (TextUtils.isEmpty(mPhoneEdit.getText())) {
			Utils.showToast(this, "请输入真实的手机号");
		} else {
			runTaskThread = new RunTaskThread(this, handler, this);
			runTaskThread.start();
		}
	}

	private void callBack(Object obj) {
		// -100 also serves as the result for a null reply. Example: a reply of -200 reports a
		// wrong phone or code, while any other value, such as 0, counts as success.
		int state = -100;
		if (obj != null)
			state = Integer.valueOf(obj.toString());
		if (state == -100) {
			Utils.showToast(this, "找回密码失败！");
		} else if (state == -200) {
			Utils.showToast(this, "找回密码失败，手机号或者验证码有错误!");
		} else {
			Constants.user = new User();
			// The verification reply's code value, not the phone, becomes userid, and the user is
			// saved as JSON under Constants.LOGIN_USER_NAME before finish().
			Constants.user.userid = code.code;
			Constants.user.tel = mPhoneEdit.getText().toString().trim();
			Utils.saveSharedPreferences(this, Constants.LOGIN_USER_NAME, new Gson()
					.toJson(Constants.user));
			Utils.showToast(this, "找回密码成功");
			finish();
		}
	}

	private void createYzmCallBack(Object obj) {
		// The code button is put back to its enabled "获取验证码" state on every reply, before the
		// state is checked.
		setCreateBtnStyle(true);
		if (obj != null) {
			code = (Code) obj;
			if (code.state == -100) {
				Utils.showToast(this, "验证码失败！");
			} else if (code.state == -200) {
				Utils.showToast(this, "该用户不存在！");
			} else {
				Utils.showToast(this, "验证码已发送");
			}
		} else {
			code = null;
			Utils.showToast(this, "验证码失败！");
		}
	}

	private void setCreateBtnStyle(boolean flag) {
		if (flag) {
			mCheckCodeBtn
					.setBackgroundResource(R.drawable.get_verificationcode);
			mCheckCodeBtn.setText("获取验证码");
			mCheckCodeBtn.setEnabled(true);
		} else {
			mCheckCodeBtn
					.setBackgroundResource(R.drawable.get_verificationcode1);
			mCheckCodeBtn.setText("发送中...");
			mCheckCodeBtn.setEnabled(false);
		}
	}

}
