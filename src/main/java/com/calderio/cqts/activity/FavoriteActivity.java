/*
 * Shows two favorites pages in a ViewPager with a two-title tab strip, a header play button and
 * the shared bottom navigation bar. Title clicks move the pager, and the page listener swaps flag
 * visibility and title colours. onResume sets both play buttons to a pause or play icon from
 * Player.isPlaying. Both buttons start the recent-play flow through PlayerManager, and the back
 * key is intercepted to show an exit prompt.
 */
package com.calderio.cqts.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calderio.cqts.R;
import com.calderio.cqts.TingshuApplication;
import com.calderio.cqts.adapter.FavPagerAdapter;
import com.calderio.cqts.play.Player;
import com.calderio.cqts.play.PlayerManager;
import com.calderio.cqts.utils.Utils;

public class FavoriteActivity extends BaseActivity implements View.OnClickListener{

	private ViewPager mViewPager;
	private View mFlagView1,mFlagView2;
	private TextView mTitleTextView1,mTitleTextView2;
	private Button mTitlePlayButton,mPlayButton,mDownloadButton,mUpPlayButton,mFavButton,mMyInfoButton;
	private FavPagerAdapter favPagerAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TingshuApplication.getInstance().addActivity(this);//将此activity加入到管理类中
		setContentView(R.layout.activity_fav_layout);
		
		// initView fills mViewPager before initViewPager uses it; reversing the two calls would
		// throw a NullPointerException.
		initView();
		initViewPager();
		
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		
		//判断播放是否暂停，点击之后回到此界面正常显示其状态
		if (Player.isPlaying()) {
			mUpPlayButton.setBackgroundResource(R.drawable.up_puase_bg);
			mTitlePlayButton.setBackgroundResource(R.drawable.play_pause_ico_bg);
		} else {
			mUpPlayButton.setBackgroundResource(R.drawable.up_play_bg);
			mTitlePlayButton.setBackgroundResource(R.drawable.play_ico_bg);
		}
	}
	@Override
	public void initView() {
		mViewPager = (ViewPager)findViewById(R.id.vPager);
		mFlagView1 = findViewById(R.id.flag1);
		mFlagView2 = findViewById(R.id.flag2);
		mTitleTextView1 = (TextView)findViewById(R.id.title1);
		mTitleTextView2 = (TextView)findViewById(R.id.title2);
		mTitlePlayButton = (Button)findViewById(R.id.title_play_btn);
		
		mPlayButton = (Button)findViewById(R.id.play_book_btn);
		mDownloadButton = (Button)findViewById(R.id.download_btn);
		mUpPlayButton = (Button)findViewById(R.id.up_play_btn);
		mFavButton = (Button)findViewById(R.id.fav_btn);
		mMyInfoButton = (Button)findViewById(R.id.myinfo_btn);
		
		mTitleTextView1.setOnClickListener(this);
		mTitleTextView2.setOnClickListener(this);
		mTitlePlayButton.setOnClickListener(this);
		mPlayButton.setOnClickListener(this);
		mDownloadButton.setOnClickListener(this);
		mUpPlayButton.setOnClickListener(this);
		mFavButton.setOnClickListener(this);
		mMyInfoButton.setOnClickListener(this);
		
		
		mPlayButton.setBackgroundResource(R.drawable.up_tingshu);
		mDownloadButton.setBackgroundResource(R.drawable.up_xiazai);
		// The fav tab gets the up_shouc1 background to mark it as the current screen, while the
		// other tabs use their plain icons.
		mFavButton.setBackgroundResource(R.drawable.up_shouc1);
		mMyInfoButton.setBackgroundResource(R.drawable.up_me);
		
	}
	private void initViewPager(){
		// The adapter and listener are created only while favPagerAdapter is null, so a repeated
		// call keeps the existing pages and only jumps back to page 0.
		if(favPagerAdapter == null){
			// Two placeholder titles give two pages, matching positions 0 and 1 in the page
			// listener.
			favPagerAdapter = new FavPagerAdapter(new String[]{"1","2"}, this);
			mViewPager.setAdapter(favPagerAdapter);
			mViewPager.setOnPageChangeListener(mOnPageChangeListener);
		}
		mViewPager.setCurrentItem(0);
	}
	private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {
			// The selected page's flag is VISIBLE and its title white, while the other flag is
			// INVISIBLE (keeping its space) and its title gray; positions other than 0 and 1
			// change nothing.
			switch (position) {
			case 0:
				mFlagView1.setVisibility(View.VISIBLE);
				mFlagView2.setVisibility(View.INVISIBLE);
				mTitleTextView1.setTextColor(getResources().getColor(R.color.color_fff));
				mTitleTextView2.setTextColor(getResources().getColor(R.color.color_gray1));
				break;
			case 1:
				mFlagView1.setVisibility(View.INVISIBLE);
				mFlagView2.setVisibility(View.VISIBLE);
				mTitleTextView1.setTextColor(getResources().getColor(R.color.color_gray1));
				mTitleTextView2.setTextColor(getResources().getColor(R.color.color_fff));
				break;
			default:
				break;
			}
			
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}
		
		@Override
		public void onPageScrollStateChanged(int arg0) {
			
			
		}
	};
	@Override
	public void onClick(View v) {
		Intent i = new Intent();
		
		// fav_btn has no case, so tapping the current tab falls to default; the Intent is used
		// only by the branches that start an activity.
		switch(v.getId()){
		case R.id.play_book_btn:
			i.setClass(this,IndexActivity.class);
			i.putExtra("isLoad",false);
			startActivity(i);
			break;
		case R.id.up_play_btn:
			//最近播放流程
			PlayerManager.startRecentPlay(this);
			
			break;
		case R.id.download_btn:
			i.setClass(this,DownloadActivity.class);
			startActivity(i);
			break;
		case R.id.myinfo_btn:
			i.setClass(this,MyInfoActivity.class);
			startActivity(i);
			break;
		case R.id.title1:
			mViewPager.setCurrentItem(0);
			break;	
		case R.id.title2:
			mViewPager.setCurrentItem(1);
			break;	
		case R.id.title_play_btn:
			//最近播放流程
			PlayerManager.startRecentPlay(this);
			break;
		default:
			break;
		}
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { //捕获退出事件
		if(keyCode== KeyEvent.KEYCODE_BACK){
        	Utils.showThreeDlg(this, "提示", "确定退出听书传奇吗？");
        	return true;
        }
        return super.onKeyDown(keyCode, event);
    }
	public void yincang() {
		finish();
	}
}
