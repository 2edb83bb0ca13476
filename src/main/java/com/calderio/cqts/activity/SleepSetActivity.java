package com.calderio.cqts.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.calderio.cqts.R;
import com.calderio.cqts.adapter.SleepAdapter;
import com.calderio.cqts.beans.Sleep;
import com.calderio.cqts.play.Player;
import com.calderio.cqts.utils.Constants;
import com.calderio.cqts.utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Sleep timer: choosing an entry keeps it in Constants.sleep and has the player pause once its
 * length has passed (message what 2 to Player.mSleepHandler). A new choice replaces the old one.
 */
public class SleepSetActivity extends BaseActivity implements View.OnClickListener {

	private static final int[] MINUTES = { 10, 20, 30, 45, 60 };

	private Button mLeftBtn;
	private TextView mListTitleView;
	private ListView mSleepListView;
	private View mHintLayout;
	private TextView mHintView;
	private List<Sleep> sleepList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sleep_set);
		initView();
	}

	@Override
	public void initView() {
		mLeftBtn = (Button) findViewById(R.id.left);
		mListTitleView = (TextView) findViewById(R.id.list_title);
		mSleepListView = (ListView) findViewById(R.id.sleepListView);
		mHintLayout = findViewById(R.id.sleep_play_hint_layout);
		mHintView = (TextView) findViewById(R.id.sleep_play_hint_view);

		mLeftBtn.setOnClickListener(this);
		mListTitleView.setText("定时停止播放");

		// A timer whose time has passed is no longer shown as chosen.
		if (Constants.sleep != null && getLeftTime(Constants.sleep) <= 0) {
			Constants.sleep = null;
		}
		if (Constants.sleep != null) {
			mHintLayout.setVisibility(View.VISIBLE);
			mHintView.setText((getLeftTime(Constants.sleep) + 59999) / 60000 + "分钟后停止播放");
		} else {
			mHintLayout.setVisibility(View.GONE);
		}

		sleepList = new ArrayList<Sleep>();
		for (int m : MINUTES) {
			Sleep sleep = new Sleep();
			sleep.title = m + "分钟";
			sleep.lenght = m * 60 * 1000L;
			sleep.desc = m + "分钟后停止播放";
			sleepList.add(sleep);
		}
		mSleepListView.setAdapter(new SleepAdapter(this, sleepList));
		mSleepListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				setSleep(sleepList.get(position));
			}
		});
	}

	private void setSleep(Sleep sleep) {
		sleep.startDate = new Date();
		sleep.isRun = true;
		Constants.sleep = sleep;
		Player.mSleepHandler.removeMessages(2);
		Player.mSleepHandler.sendEmptyMessageDelayed(2, sleep.lenght);
		Utils.showToast(this, sleep.desc);
		finish();
	}

	private long getLeftTime(Sleep sleep) {
		if (!sleep.isRun || sleep.startDate == null) {
			return 0;
		}
		return sleep.startDate.getTime() + sleep.lenght - System.currentTimeMillis();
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
}
