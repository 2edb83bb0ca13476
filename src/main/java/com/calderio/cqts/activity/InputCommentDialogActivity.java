/*
 * Collects a text comment and a star rating of 0 to 5 for the item whose id arrives in the
 * launching Intent, and submits them. onCreate reads the id and the hasStar flag, and initView
 * hides the star row when hasStar is false. The send button checks the rating and the text, then
 * starts a RunTaskThread built with this activity and the MeijiaHandler. initData calls
 * saveComment and posts the outcome to that handler, and loadData turns a Boolean result into a
 * toast and, on success, RESULT_OK and finish.
 */
package com.calderio.cqts.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calderio.cqts.R;
import com.calderio.cqts.client.ClientTools;
import com.calderio.cqts.utils.Constants;
import com.calderio.cqts.utils.MeijiaHandler;
import com.calderio.cqts.utils.RunTaskThread;
import com.calderio.cqts.utils.Utils;

/**
 * 用户对听书的评分评论界面
 */
public class InputCommentDialogActivity extends BaseActivity implements
		View.OnClickListener {
	private EditText mCommentEdit;
	private Button mSendBtn;
	private LinearLayout mStarLayout;
	private ImageView mStarImageView1;
	private ImageView mStarImageView2;
	private ImageView mStarImageView3;
	private ImageView mStarImageView4;
	private ImageView mStarImageView5;

	/**
	 * One entry per star, 1 meaning lit and 0 unlit. All five start lit, so getFenshu returns 5
	 * until the user changes them, and 5 is also the score sent when hasStar hides the star row.
	 */
	private int[] mImageArrays = { 1, 1, 1, 1, 1 };
	private boolean hasStar = false;
	private String id;
	MeijiaHandler handler;
	RunTaskThread runTaskThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Resizes the window for the soft keyboard and opens the keyboard as the screen appears.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		setContentView(R.layout.activity_input_comment);
		
		// The item id sent with the comment; it is null when the launching Intent has no "id"
		// extra.
		id = getIntent().getStringExtra("id");
		hasStar = getIntent().getBooleanExtra("hasStar", false);
		initView();
	}

	@Override
	public void initView() {
		// The handler is created here and must exist before a send click, since the send path and
		// initData both use it.
		handler = new MeijiaHandler(this, this);
		mCommentEdit = (EditText) findViewById(R.id.comment_edit);
		mStarLayout = (LinearLayout) findViewById(R.id.star_layout);
		mStarImageView1 = (ImageView) findViewById(R.id.star_img1);
		mStarImageView2 = (ImageView) findViewById(R.id.star_img2);
		mStarImageView3 = (ImageView) findViewById(R.id.star_img3);
		mStarImageView4 = (ImageView) findViewById(R.id.star_img4);
		mStarImageView5 = (ImageView) findViewById(R.id.star_img5);
		mSendBtn = (Button) findViewById(R.id.send_btn);
		mSendBtn.setOnClickListener(this);
		mStarImageView1.setOnClickListener(this);
		mStarImageView2.setOnClickListener(this);
		mStarImageView3.setOnClickListener(this);
		mStarImageView4.setOnClickListener(this);
		mStarImageView5.setOnClickListener(this);
		if (hasStar) {
			mStarLayout.setVisibility(View.VISIBLE);
		} else {
			mStarLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void initData() {
		// what 1 carries saveComment's return value; any exception turns the message into what 2
		// with an error string instead.
		Message msg = handler.obtainMessage();
		try {
			msg.what = 1;
			// The comment text is trimmed the same way the send-button check trims it, and the
			// score is the current count of lit stars.
			msg.obj = ClientTools.getInstance().saveComment(
					Constants.user.userid, id,
					mCommentEdit.getText().toString().trim(), getFenshu());
		} catch (Exception e) {
			e.printStackTrace();
			msg.what = 2;
			msg.obj = "服务器异常";
		}
		// Sent in both the success and the failure case, so the handler always receives exactly
		// one message per call.
		msg.sendToTarget();
	}

	public void loadData(Object obj) {
		// Only a non-null Boolean true counts as success; null or false shows the failure toast
		// and keeps the screen open.
		if (obj != null && (Boolean) obj) {
			Utils.showToast(this, "评论成功");
			// The launching Intent is returned unchanged as the result data.
			Intent intent = getIntent();
			setResult(RESULT_OK, intent);
			finish();
		} else {
			Utils.showToast(this, "评论失败");
		}
	}

	@Override
	public void onClick(View v) {
		Intent i = new Intent();
		switch (v.getId()) {
		// Tapping a lit star clears it and every star after it, and tapping an unlit star lights
		// it and every star before it. For example, from five lit stars, tapping star 3 leaves
		// stars 1–2 lit (score 2), and tapping star 3 again lights stars 1–3 (score 3).
		case R.id.star_img1:
			if (mImageArrays[0] == 1) {
				// Tapping a lit first star clears all five, which is the only way to reach a score
				// of 0.
				mImageArrays[0] = 0;
				mImageArrays[1] = 0;
				mImageArrays[2] = 0;
				mImageArrays[3] = 0;
				mImageArrays[4] = 0;
				mStarImageView1.setImageResource(R.drawable.bonus1);
				mStarImageView2.setImageResource(R.drawable.bonus1);
				mStarImageView3.setImageResource(R.drawable.bonus1);
				mStarImageView4.setImageResource(R.drawable.bonus1);
				mStarImageView5.setImageResource(R.drawable.bonus1);
			} else {
				mImageArrays[0] = 1;
				mStarImageView1.setImageResource(R.drawable.bonus);
			}
			break;
		case R.id.star_img2:
			if (mImageArrays[1] == 1) {
				mImageArrays[1] = 0;
				mImageArrays[2] = 0;
				mImageArrays[3] = 0;
				mImageArrays[4] = 0;
				mStarImageView2.setImageResource(R.drawable.bonus1);
				mStarImageView3.setImageResource(R.drawable.bonus1);
				mStarImageView4.setImageResource(R.drawable.bonus1);
				mStarImageView5.setImageResource(R.drawable.bonus1);
			} else {
				mImageArrays[0] = 1;
				mImageArrays[1] = 1;
				mStarImageView1.setImageResource(R.drawable.bonus);
				mStarImageView2.setImageResource(R.drawable.bonus);
			}
			break;
		case R.id.star_img3:
			if (mImageArrays[2] == 1) {
				mImageArrays[2] = 0;
				mImageArrays[3] = 0;
				mImageArrays[4] = 0;
				mStarImageView3.setImageResource(R.drawable.bonus1);
				mStarImageView4.setImageResource(R.drawable.bonus1);
				mStarImageView5.setImageResource(R.drawable.bonus1);
			} else {
				mImageArrays[0] = 1;
				mImageArrays[1] = 1;
				mImageArrays[2] = 1;
				mStarImageView1.setImageResource(R.drawable.bonus);
				mStarImageView2.setImageResource(R.drawable.bonus);
				mStarImageView3.setImageResource(R.drawable.bonus);
			}
			break;
		case R.id.star_img4:
			if (mImageArrays[3] == 1) {
				mImageArrays[3] = 0;
				mImageArrays[4] = 0;
				mStarImageView4.setImageResource(R.drawable.bonus1);
				mStarImageView5.setImageResource(R.drawable.bonus1);
			} else {
				mImageArrays[0] = 1;
				mImageArrays[1] = 1;
				mImageArrays[2] = 1;
				mImageArrays[3] = 1;
				mStarImageView1.setImageResource(R.drawable.bonus);
				mStarImageView2.setImageResource(R.drawable.bonus);
				mStarImageView3.setImageResource(R.drawable.bonus);
				mStarImageView4.setImageResource(R.drawable.bonus);
			}
			break;
		case R.id.star_img5:
			if (mImageArrays[4] == 1) {
				mImageArrays[4] = 0;
				mStarImageView5.setImageResource(R.drawable.bonus1);
			} else {
				mImageArrays[0] = 1;
				mImageArrays[1] = 1;
				mImageArrays[2] = 1;
				mImageArrays[3] = 1;
				mImageArrays[4] = 1;
				mStarImageView1.setImageResource(R.drawable.bonus);
				mStarImageView2.setImageResource(R.drawable.bonus);
				mStarImageView3.setImageResource(R.drawable.bonus);
				mStarImageView4.setImageResource(R.drawable.bonus);
				mStarImageView5.setImageResource(R.drawable.bonus);
			}
			break;
		case R.id.send_btn:
			// The rating is checked first, then the comment text after trimming; a thread is
			// started only when both pass.
			if (getFenshu() == 0) {
				Utils.showToast(this, "请设置评分");
			} else if (mCommentEdit.getText().toString().trim().length() == 0) {
				Utils.showToast(this, "请输入评语");
			} else {
				runTaskThread = new RunTaskThread(this, handler, this);
				runTaskThread.start();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Finishes without calling setResult, so the caller receives the default RESULT_CANCELED.
		finish();
	}

	/**
	 * Sums the 0/1 flags, so the score equals the number of lit stars, from 0 to 5.
	 */
	private int getFenshu() {
		int fenshu = 0;
		for (int i : mImageArrays) {
			fenshu += i;
		}
		return fenshu;
	}
}
