/*
 * Runs the "me" tab: it shows login state and balance, routes each entry row to its screen,
 * toggles the download-off-Wi-Fi setting and logs out. onResume refreshes the play button, the
 * switch and the user each time the screen returns. showUser starts a RunTaskThread whose initData
 * asks for the balance, and loadData writes the result into the balance view. Entries that need a
 * user pass through Utils.isLoginAndOpenNewActivity first, and the back key opens an exit dialog
 * instead of closing.
 */
package com.calderio.cqts.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calderio.cqts.R;
import com.calderio.cqts.TingshuApplication;
import com.calderio.cqts.beans.YuEInfo;
import com.calderio.cqts.client.ClientTools;
import com.calderio.cqts.play.Player;
import com.calderio.cqts.play.PlayerManager;
import com.calderio.cqts.utils.Constants;
import com.calderio.cqts.utils.MeijiaHandler;
import com.calderio.cqts.utils.RunTaskThread;
import com.calderio.cqts.utils.Utils;

/**
 * Bottom tab screen "me": who is logged in and the chuanqibi balance, the entries to the user's
 * screens, the download-off-Wi-Fi setting and logout.
 */
public class MyInfoActivity extends BaseActivity implements View.OnClickListener {

	MeijiaHandler handler;
	RunTaskThread runTaskThread;
	private TextView mLoginNameView;
	private Button mLoginBtn;
	private TextView mBalanceView;
	private Button mSwitchBtn;
	private View mLoginOutLayout;
	private Button mPlayButton, mDownloadButton, mUpPlayButton, mFavButton, mMyInfoButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TingshuApplication.getInstance().addActivity(this);//将此activity加入到管理类中
		setContentView(R.layout.activity_myinfo);
		initView();
	}

	@Override
	public void initView() {
		handler = new MeijiaHandler(this, this);
		mLoginNameView = (TextView) findViewById(R.id.login_name);
		mLoginBtn = (Button) findViewById(R.id.login_btn);
		mBalanceView = (TextView) findViewById(R.id.balance);
		mSwitchBtn = (Button) findViewById(R.id.switch_btn);
		mLoginOutLayout = findViewById(R.id.login_out_layout);

		mPlayButton = (Button) findViewById(R.id.play_book_btn);
		mDownloadButton = (Button) findViewById(R.id.download_btn);
		mUpPlayButton = (Button) findViewById(R.id.up_play_btn);
		mFavButton = (Button) findViewById(R.id.fav_btn);
		mMyInfoButton = (Button) findViewById(R.id.myinfo_btn);

		findViewById(R.id.myinfo_layout).setOnClickListener(this);
		findViewById(R.id.mylayout1).setOnClickListener(this);
		findViewById(R.id.mylayout2).setOnClickListener(this);
		findViewById(R.id.mylayout3).setOnClickListener(this);
		findViewById(R.id.mylayout4).setOnClickListener(this);
		findViewById(R.id.mylayout5).setOnClickListener(this);
		findViewById(R.id.mylayout6).setOnClickListener(this);
		findViewById(R.id.mylayout7).setOnClickListener(this);
		mLoginBtn.setOnClickListener(this);
		mSwitchBtn.setOnClickListener(this);
		mLoginOutLayout.setOnClickListener(this);
		mPlayButton.setOnClickListener(this);
		mDownloadButton.setOnClickListener(this);
		mUpPlayButton.setOnClickListener(this);
		mFavButton.setOnClickListener(this);
		mMyInfoButton.setOnClickListener(this);

		// Sets the fixed bottom-bar icons; the play button's icon is set in onResume from the
		// player state.
		mPlayButton.setBackgroundResource(R.drawable.up_tingshu);
		mDownloadButton.setBackgroundResource(R.drawable.up_xiazai);
		mFavButton.setBackgroundResource(R.drawable.up_shouc);
		mMyInfoButton.setBackgroundResource(R.drawable.up_me1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		//判断播放是否暂停，点击之后回到此界面正常显示其状态
		if (Player.isPlaying()) {
			mUpPlayButton.setBackgroundResource(R.drawable.up_puase_bg);
		} else {
			mUpPlayButton.setBackgroundResource(R.drawable.up_play_bg);
		}
		setSwitchStyle();
		showUser();
	}

	/**
	 * Shows the logged-in phone or the login button, and asks for the balance of the current user
	 * (the guest user too).
	 */
	private void showUser() {
		// Utils.isLogin decides the shown state; the name view reads Constants.user.tel only when
		// it is true.
		boolean login = Utils.isLogin();
		mLoginNameView.setText(login ? Constants.user.tel : "未登录");
		mLoginBtn.setVisibility(login ? View.GONE : View.VISIBLE);
		mLoginOutLayout.setVisibility(login ? View.VISIBLE : View.GONE);
		// Reset to 0 before any request, so a failed or skipped request leaves 0 rather than a
		// previous user's balance.
		mBalanceView.setText("0");
		// A null user or user id skips the request, so the balance stays 0.
		if (Constants.user != null && Constants.user.userid != null) {
			runTaskThread = new RunTaskThread(this, handler, this);
			runTaskThread.start();
		}
	}

	@Override
	public void initData() {
		Message msg = handler.obtainMessage();
		try {
			msg.what = 1;
			// Constants.user is read again when the task runs; it was non-null when showUser
			// started the thread.
			msg.obj = ClientTools.getInstance().getMyYuE(Constants.user.userid);
		} catch (Exception e) {
			e.printStackTrace();
			msg.what = 2;
			msg.obj = "服务器异常";
		}
		msg.sendToTarget();
	}

	public void loadData(Object result) {
		if (result != null) {
			YuEInfo ye = (YuEInfo) result;
			// A missing balance shows as 0.
			mBalanceView.setText(ye.mychuanqibi == null ? "0" : String.valueOf(ye.mychuanqibi));
		}
	}

	private void setSwitchStyle() {
		mSwitchBtn.setBackgroundResource(Utils.isDownloadOffWiFi() ? R.drawable.switch_ppen : R.drawable.switch_close);
	}

	@Override
	public void onClick(View v) {
		// One Intent serves every case; only the cases that start an activity set its class.
		Intent i = new Intent();
		switch (v.getId()) {
		case R.id.play_book_btn:
			i.setClass(this, IndexActivity.class);
			i.putExtra("isLoad", false);
			startActivity(i);
			break;
		case R.id.download_btn:
			i.setClass(this, DownloadActivity.class);
			startActivity(i);
			break;
		case R.id.up_play_btn:
			//最近播放流程
			PlayerManager.startRecentPlay(this);
			break;
		case R.id.fav_btn:
			i.setClass(this, FavoriteActivity.class);
			i.putExtra("isLoad", false);
			startActivity(i);
			break;
		// The header, the login button and the profile row all open the profile screen once the
		// login check passes.
		case R.id.myinfo_layout:
		case R.id.login_btn:
		case R.id.mylayout1:// 我的资料
			if (Utils.isLoginAndOpenNewActivity(this)) {
				i.setClass(this, MyDataActivity.class);
				startActivity(i);
			}
			break;
		case R.id.mylayout2:// 充值
			if (Utils.isLoginAndOpenNewActivity(this)) {
				i.setClass(this, RechargeActivity.class);
				startActivity(i);
			}
			break;
		case R.id.mylayout3:// 开通畅听
			if (Utils.isLoginAndOpenNewActivity(this)) {
				i.setClass(this, OpenListenActivity.class);
				startActivity(i);
			}
			break;
		case R.id.mylayout4:// 系统通知
			i.setClass(this, SystemNoticeActivity.class);
			startActivity(i);
			break;
		case R.id.mylayout5:// 意见反馈
			i.setClass(this, SuggestionBackActivity.class);
			startActivity(i);
			break;
		case R.id.mylayout6:// 常见问题
			i.setClass(this, NewsInfoDetailActivity.class);
			i.putExtra("title", "常见问题");
			// The FAQ is a web page under the base URL, shown in the news detail screen.
			i.putExtra("url", Constants.DEFAULT_BASE_URL + "changjianwenti.html");
			startActivity(i);
			break;
		case R.id.mylayout7:// 关于我们
			i.setClass(this, AboutActivity.class);
			startActivity(i);
			break;
		case R.id.switch_btn:
			// The new value is the inverse of the current setting. It is stored both in
			// Constants.isWiFi as text and in shared preferences under isWiFi as a boolean.
			boolean flag = !Utils.isDownloadOffWiFi();
			Constants.isWiFi = String.valueOf(flag);
			Utils.saveSharedPreferences(this, "isWiFi", flag);
			setSwitchStyle();
			break;
		case R.id.login_out_layout:
			// Logout clears the user in memory and the saved login, then starts GetFirstUser on
			// its own thread. showUser runs straight after that without waiting for it.
			Constants.user = null;
			Utils.saveSharedPreferences(this, Constants.LOGIN_USER_NAME, "");
			new TingshuApplication.GetFirstUser().start();
			Utils.showToast(this, "已退出登录");
			showUser();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { //捕获退出事件
		// Back is consumed: the exit dialog is shown and the activity stays open.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Utils.showThreeDlg(this, "提示", "确定退出听书吗？");
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Public so other code can close this screen; it only calls finish.
	 */
	public void yincang() {
		finish();
	}
}
