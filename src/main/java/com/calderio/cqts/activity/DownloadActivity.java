/*
 * Hosts three ViewPager pages built by DownloadPagerAdapter under a tab strip of three titles with
 * flag views, plus a bottom bar of navigation buttons. Title clicks move the pager, and the page
 * listener restyles the strip, showing the edit control only on the third page. onResume resyncs
 * the play-button icon with Player. It also refreshes the BookRecentView, DownloadedView and
 * DownloadingView singletons once their views exist. The edit control toggles DownloadingView
 * between delete mode and download mode and relabels the visible rows' status buttons to match.
 */
package com.calderio.cqts.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.calderio.cqts.R;
import com.calderio.cqts.TingshuApplication;
import com.calderio.cqts.adapter.DownloadPagerAdapter;
import com.calderio.cqts.download.DownLoadManager;
import com.calderio.cqts.download.DownLoadManagerPool;
import com.calderio.cqts.play.Player;
import com.calderio.cqts.play.PlayerManager;
import com.calderio.cqts.utils.Utils;
import com.calderio.cqts.view.BookRecentView;
import com.calderio.cqts.view.DownloadedView;
import com.calderio.cqts.view.DownloadingView;

public class DownloadActivity extends BaseActivity implements View.OnClickListener{

	private ViewPager mViewPager;
	private View mFlagView1,mFlagView2,mFlagView3;
	private TextView mTitleTextView1,mTitleTextView2,mTitleTextView3,mEditTextView;
	
	private Button mPlayButton,mDownloadButton,mUpPlayButton,mFavButton,mMyInfoButton;
	BookRecentView bookRecentView;
	DownloadedView downloadedView;
	DownloadingView downloadingView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TingshuApplication.getInstance().addActivity(this);//将此activity加入到管理类中
		setContentView(R.layout.activity_download_layout);
		
		// initView must run first, because initViewPager dereferences mViewPager, which stays null
		// until findViewById assigns it.
		initView();
		initViewPager();
		
	}
	@Override
	public void initView() {
		mViewPager = (ViewPager)findViewById(R.id.vPager);
		mFlagView1 = findViewById(R.id.flag1);
		mFlagView2 = findViewById(R.id.flag2);
		mFlagView3 = findViewById(R.id.flag3);
		mTitleTextView1 = (TextView)findViewById(R.id.title1);
		mTitleTextView2 = (TextView)findViewById(R.id.title2);
		mTitleTextView3 = (TextView)findViewById(R.id.title3);
		mEditTextView = (TextView)findViewById(R.id.edit);
		
		mPlayButton = (Button)findViewById(R.id.play_book_btn);
		mDownloadButton = (Button)findViewById(R.id.download_btn);
		mUpPlayButton = (Button)findViewById(R.id.up_play_btn);
		mFavButton = (Button)findViewById(R.id.fav_btn);
		mMyInfoButton = (Button)findViewById(R.id.myinfo_btn);
		
		mTitleTextView1.setOnClickListener(this);
		mTitleTextView2.setOnClickListener(this);
		mTitleTextView3.setOnClickListener(this);
		mEditTextView.setOnClickListener(this);
		
		mPlayButton.setOnClickListener(this);
		mDownloadButton.setOnClickListener(this);
		mUpPlayButton.setOnClickListener(this);
		mFavButton.setOnClickListener(this);
		mMyInfoButton.setOnClickListener(this);
		
		
		// Marks the download tab as current by giving it the up_xiazai1 background, while the
		// other tabs get their plain icons; mUpPlayButton is left to onResume.
		mPlayButton.setBackgroundResource(R.drawable.up_tingshu);
		mDownloadButton.setBackgroundResource(R.drawable.up_xiazai1);
		mFavButton.setBackgroundResource(R.drawable.up_shouc);
		mMyInfoButton.setBackgroundResource(R.drawable.up_me);
		
	}
	private void initViewPager(){
		// Three placeholder titles give the adapter three pages, matching positions 0 to 2 handled
		// by mOnPageChangeListener.
		mViewPager.setAdapter(new DownloadPagerAdapter(new String[]{"1","2","3"},this));
		mViewPager.setOnPageChangeListener(mOnPageChangeListener);
		mViewPager.setCurrentItem(0);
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
		
		//bookRecentView进入此界面是否有文件增加，保证数据同步
		bookRecentView = BookRecentView.getInstance();
		// A null view means that page has not been built yet and has nothing to refresh, so
		// refreshData is only called on pages that already have a view.
		if(bookRecentView.getView()!=null){
			bookRecentView.refreshData();
		}
		//downloadedView进入此界面是否有文件增加，保证数据同步
		downloadedView = DownloadedView.getInstance();
		if(downloadedView.getView()!=null){
			downloadedView.refreshData();
		}
		//downloadingView进入此界面是否有文件增加，保证数据同步
		downloadingView = DownloadingView.getInstance();
		if(downloadingView.getView()!=null){
			downloadingView.refreshData();
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {
			switch (position) {
			case 0:
				mFlagView1.setVisibility(View.VISIBLE);
				mFlagView2.setVisibility(View.INVISIBLE);
				mFlagView3.setVisibility(View.INVISIBLE);
				mTitleTextView1.setTextColor(getResources().getColor(R.color.color_fff));
				mTitleTextView2.setTextColor(getResources().getColor(R.color.color_gray1));
				mTitleTextView3.setTextColor(getResources().getColor(R.color.color_gray1));
				mEditTextView.setVisibility(View.GONE);
				break;
			case 1:
				mFlagView1.setVisibility(View.INVISIBLE);
				mFlagView2.setVisibility(View.VISIBLE);
				mFlagView3.setVisibility(View.INVISIBLE);
				mTitleTextView1.setTextColor(getResources().getColor(R.color.color_gray1));
				mTitleTextView2.setTextColor(getResources().getColor(R.color.color_fff));
				mTitleTextView3.setTextColor(getResources().getColor(R.color.color_gray1));
				mEditTextView.setVisibility(View.GONE);
				break;
			case 2:
				mFlagView1.setVisibility(View.INVISIBLE);
				mFlagView2.setVisibility(View.INVISIBLE);
				mFlagView3.setVisibility(View.VISIBLE);
				mTitleTextView1.setTextColor(getResources().getColor(R.color.color_gray1));
				mTitleTextView2.setTextColor(getResources().getColor(R.color.color_gray1));
				mTitleTextView3.setTextColor(getResources().getColor(R.color.color_fff));
				mEditTextView.setVisibility(View.VISIBLE);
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
		// One Intent is built up front and used only by the branches that start an activity;
		// download_btn has no case, so tapping it here falls to default and does nothing.
		Intent intent = new Intent();
		switch(v.getId()){
		case R.id.play_book_btn:
			intent.setClass(this,IndexActivity.class);
			intent.putExtra("isLoad",false);
			startActivity(intent);
			break;
		case R.id.up_play_btn:
			
			//最近播放流程
			PlayerManager.startRecentPlay(this);
			break;
		case R.id.fav_btn:
			intent.setClass(this,FavoriteActivity.class);
			intent.putExtra("isLoad",false);
			startActivity(intent);
			break;
		case R.id.myinfo_btn:
			intent.setClass(this,MyInfoActivity.class);
			startActivity(intent);
			break;
		case R.id.title1:
			// Changing the item fires onPageSelected, which restyles the tabs, so the title
			// branches never touch the strip themselves.
			mViewPager.setCurrentItem(0);
			break;	
		case R.id.title2:
			mViewPager.setCurrentItem(1);
			break;	
		case R.id.title3:
			mViewPager.setCurrentItem(2);
			break;	
		case R.id.edit://编辑下载列表
			editDownLoading();
			break;
		default:
			break;
		}
		
	}
	/**
	 * 编辑下载列表
	 */
	private void editDownLoading(){
		// The current label of mEditTextView acts as the mode flag: edit_txt means not editing and
		// finish_txt means editing; a label matching neither leaves everything unchanged.
		if(getResources().getString(R.string.edit_txt).equals(mEditTextView.getText())){
			mEditTextView.setText(R.string.finish_txt);
			DownloadingView downloadingView = DownloadingView.getInstance();
			// mEditModel is written on the shared DownloadingView instance, and the loop below
			// relabels only the rows currently attached to the ListView (getChildCount), not the
			// whole item list.
			downloadingView.mEditModel = DownloadingView.MODEL_DELETE;
			ListView listView = downloadingView.getListView();
			for(int i=0;i<listView.getChildCount();i++){
				Button mdeleteBtn = (Button)listView.getChildAt(i).findViewById(R.id.download_status_btn);
				 mdeleteBtn.setText("删除");
	             mdeleteBtn.setBackgroundResource(R.drawable.button08_bg);
			}
		}else if(getResources().getString(R.string.finish_txt).equals(mEditTextView.getText())){
			mEditTextView.setText(R.string.edit_txt);
			DownloadingView downloadingView = DownloadingView.getInstance();
			downloadingView.mEditModel = DownloadingView.MODEL_DOWNLOAD;
			ListView listView = downloadingView.getListView();
			for(int i=0;i<listView.getChildCount();i++){
				Button mdeleteBtn = (Button)listView.getChildAt(i).findViewById(R.id.download_status_btn);
				 // Child i is the visible row at the first visible position plus i; the download
				 // manager is looked up by the item's id field.
				 DownLoadManager downLoadManager = DownLoadManagerPool.getInstance().getDownLoadManagerByUrl(downloadingView.getBookItemList().get(listView.getFirstVisiblePosition() + i).id);
				// A manager in DOWNLOAD_START shows the pause action (暂停), and any other status
				// shows continue (继续). Example: with rows 0 and 1 visible and only row 1 started,
				// row 0 reads 继续 and row 1 reads 暂停.
				if(downLoadManager.getDownStatus() == DownLoadManager.DOWNLOAD_START){
					mdeleteBtn.setText("暂停");
		             mdeleteBtn.setBackgroundResource(R.drawable.button07_bg);
				}else{
					mdeleteBtn.setText("继续");
		             mdeleteBtn.setBackgroundResource(R.drawable.button06_bg);
				}
			}
		}
	
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { //捕获退出事件
        // Returning true consumes the back key, so the default finish never runs; the dialog from
        // Utils.showThreeDlg asks whether to exit instead.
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
