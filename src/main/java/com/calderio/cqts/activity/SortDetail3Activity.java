/*
 * Shows a category on two pager pages built by NewHotPagerAdapter from the category passed in the
 * "classfy" extra, with back and recent-play buttons. The two tab buttons and swiping both change
 * the pager's page. onPageSelected then restyles the tabs, so the selected one gets the table_two1
 * background and red text while the other gets table_two and color_000.
 */
package com.calderio.cqts.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calderio.cqts.R;
import com.calderio.cqts.adapter.MoreBookListAdapter;
import com.calderio.cqts.adapter.NewHotPagerAdapter;
import com.calderio.cqts.beans.Book;
import com.calderio.cqts.beans.Classfy;
import com.calderio.cqts.beans.ResultData;
import com.calderio.cqts.play.Player;
import com.calderio.cqts.play.PlayerManager;
import com.calderio.cqts.utils.MeijiaHandler;
import com.calderio.cqts.utils.RunTaskThread;

public class SortDetail3Activity extends BaseActivity implements
		View.OnClickListener {

	private TextView mListTitleView;
	private Button mLeftBtn;
	private Button mPlayBtn;
	private ViewPager mViewPager;
	private TextView mNewBtn;
	private Button mHotBtn;
	private NewHotPagerAdapter mNewHotPagerAdapter;

	MoreBookListAdapter moreBookListAdapter;

	MeijiaHandler handler;
	RunTaskThread runTaskThread;

	Classfy classfy;
	ResultData<Book> resultData;
	int type = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sort_layout3);
		// May be null when the extra is absent; the title then shows "" and the null is passed to
		// the pager adapter as it is.
		classfy = getIntent().getParcelableExtra("classfy");
		initView();
		initViewPager();
	}

	@Override
	public void initView() {
		handler = new MeijiaHandler(this, this);
		mLeftBtn = (Button) findViewById(R.id.left);
		mListTitleView = (TextView) findViewById(R.id.list_title);
		mPlayBtn = (Button) findViewById(R.id.play_btn);
		mNewBtn = (Button) findViewById(R.id.new_btn);
		mHotBtn = (Button) findViewById(R.id.hot_btn);
		mViewPager = (ViewPager) findViewById(R.id.vPager);

		mLeftBtn.setOnClickListener(this);
		mPlayBtn.setOnClickListener(this);
		mNewBtn.setOnClickListener(this);
		mHotBtn.setOnClickListener(this);

		mListTitleView.setText(classfy == null ? "" : classfy.mingcheng);
	}

	private void initViewPager() {
		// The adapter and page listener are set only once, however often this runs, while the page
		// is reset to 0 on each call.
		if (mNewHotPagerAdapter == null) {
			// The two entries give the pager two pages; page 0 pairs with mNewBtn and page 1 with
			// mHotBtn in both onClick and onPageSelected.
			mNewHotPagerAdapter = new NewHotPagerAdapter(new String[] {
					"1" , "2" }, this, classfy);
			mViewPager.setAdapter(mNewHotPagerAdapter);
			mViewPager.setOnPageChangeListener(mOnPageChangeListener);
		}
		mViewPager.setCurrentItem(0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (Player.isPlaying())
			mPlayBtn.setBackgroundResource(R.drawable.play_pause_ico_bg);
		else
			mPlayBtn.setBackgroundResource(R.drawable.play_ico_bg);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left:
			finish();
			break;
		case R.id.play_btn:
			PlayerManager.startRecentPlay(SortDetail3Activity.this);
			break;
		case R.id.new_btn:
			// Tapping a tab only moves the pager; the tab restyling happens in onPageSelected, the
			// same path a swipe takes.
			mViewPager.setCurrentItem(0);
			break;
		case R.id.hot_btn:
			mViewPager.setCurrentItem(1);
			break;
		default:
			break;
		}
	}

	private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Any position other than 0 or 1 leaves both tabs as they were.
			switch (position) {
			case 0: {
				mNewBtn.setBackgroundResource(R.drawable.table_two1);
				mHotBtn.setBackgroundResource(R.drawable.table_two);
				mNewBtn.setTextColor(getResources().getColor(
						R.color.color_red));
				mHotBtn.setTextColor(getResources().getColor(
						R.color.color_000));
			}
				break;
			case 1: {
				mNewBtn.setBackgroundResource(R.drawable.table_two);
				mHotBtn.setBackgroundResource(R.drawable.table_two1);
				mNewBtn.setTextColor(getResources().getColor(
						R.color.color_000));
				mHotBtn.setTextColor(getResources().getColor(
						R.color.color_red));
			}
				break;
			}
		}
	};

}
