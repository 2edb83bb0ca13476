/*
 * Shows a book's detail screen as two swipeable pages. It reads a Book and a page flag from the
 * launching intent, starts BookDetailCommentActivity and CharacterActivity as embedded child
 * activities, and puts their window views into a ViewPager through BookDetailPagerAdapter. The tab
 * buttons and page swipes both go through showPositionView, which highlights the tab of the
 * current page. The flag picks the opening page and is also passed on to CharacterActivity.
 */
package com.calderio.cqts.activity;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.calderio.cqts.R;
import com.calderio.cqts.adapter.BookDetailPagerAdapter;
import com.calderio.cqts.beans.Book;

public class BookDetailActivity extends ActivityGroup implements OnClickListener{

	private ViewPager mViewPager;
	private Button mleftBtn,mSleepBtn,mSortBtn1,mSortBtn2;
	private BookDetailPagerAdapter	mBookDetailPagerAdapter;
	private TextView mListTitle;
	private Book book;
	
	/**
	 * FLAG_DETAIL is the intent extra key. Values 2 through 6 open the second page, while
	 * FLAG_COMMENT or any other value opens the first.
	 */
	public static final String FLAG_DETAIL="detailFlag";//界面跳转标识
	public static final int FLAG_COMMENT=1;//评论界面
	public static final int FLAG_CHARACTER=2;//CharacterActivity界面

	
	public final static int PLAY_RECENT=3;//最近播放
	public final static int PLAY_INDEX=4;//播放索引
	public final static int PLAY_DOWNLOADED=5;//下载
	public final static int PLAY_COMMENT=6;//跳转到评论
	
	
	/**
	 * Defaults to FLAG_COMMENT, which is also the fallback when the intent carries no flag.
	 */
	private int flag=FLAG_COMMENT;
	private int mCurrentFlag=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_book_detail);
		
        book=getIntent().getParcelableExtra("book");
        flag=getIntent().getIntExtra(FLAG_DETAIL, FLAG_COMMENT);
		initView();
		initViewPager();
	}
	
	public void initView(){
		mleftBtn=(Button) findViewById(R.id.left);
		mListTitle=(TextView) findViewById(R.id.list_title);
		mSleepBtn=(Button) findViewById(R.id.sleep_btn);
		mViewPager=(ViewPager) findViewById(R.id.vPager);
		mSortBtn1=(Button) findViewById(R.id.sort_btn1);
		mSortBtn2=(Button) findViewById(R.id.sort_btn2);
		mSortBtn1.setOnClickListener(this);
		mSortBtn2.setOnClickListener(this);
		mleftBtn.setOnClickListener(this);
		mSleepBtn.setOnClickListener(this);
		// The title is only set when a book was passed; otherwise the layout's own text stays.
		if (book!=null) {
			mListTitle.setText(book.shuming);
		}
	}
	private void initViewPager(){
		
		// Each child is started under a fixed id with SINGLE_TOP, and only its decor view is kept
		// for the pager; both views must exist before the adapter receives them below.
		Intent intent1=new Intent(this, BookDetailCommentActivity.class);
		intent1.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent1.putExtra("book", book);
		View view1=getLocalActivityManager().startActivity("view1",intent1).getDecorView();
		
		Intent intent2=new Intent(this, CharacterActivity.class);
		intent2.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent2.putExtra("book", book);
		intent2.putExtra(FLAG_DETAIL, flag);
		View view2=getLocalActivityManager().startActivity("view2",intent2).getDecorView();
		
		// The adapter and the page listener are only set up when no adapter exists yet.
		if (mBookDetailPagerAdapter==null) {
			mBookDetailPagerAdapter=new BookDetailPagerAdapter(new String[]{"1","2"}, this);
			mBookDetailPagerAdapter.setChildView(view1,view2);
			mViewPager.setAdapter(mBookDetailPagerAdapter);
			mViewPager.setOnPageChangeListener(mOnPageChangeListener);
			mViewPager.setOffscreenPageLimit(0);
		}
		// Example: a flag of PLAY_RECENT (3) selects page 1, the CharacterActivity view, while
		// FLAG_COMMENT (1) selects page 0.
		if(flag == FLAG_CHARACTER || flag==PLAY_RECENT || flag == PLAY_INDEX || flag== PLAY_DOWNLOADED || flag == PLAY_COMMENT){
			mViewPager.setCurrentItem(1);
		}else {
			mViewPager.setCurrentItem(0);;
		}
	}
	private OnPageChangeListener mOnPageChangeListener=new OnPageChangeListener(){

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			showPositionView(position);
		}
	};
	
	/**
	 * Position 0 styles sort_btn1 as selected and sort_btn2 as unselected, and position 1 does the
	 * reverse; other positions change nothing. Only the first case also calls
	 * notifyDataSetChanged.
	 */
	private void showPositionView(int position){
		switch (position) {
		case 0:
				mSortBtn1.setBackgroundResource(R.drawable.table_two1);
				mSortBtn2.setBackgroundResource(R.drawable.table_two);
				mSortBtn1.setTextColor(getResources().getColor(R.color.color_red));
				mSortBtn2.setTextColor(getResources().getColor(R.color.color_000));
				mBookDetailPagerAdapter.notifyDataSetChanged();
			break;
		case 1:
				mSortBtn1.setBackgroundResource(R.drawable.table_two);
				mSortBtn2.setBackgroundResource(R.drawable.table_two1);
				mSortBtn1.setTextColor(getResources().getColor(R.color.color_000));
				mSortBtn2.setTextColor(getResources().getColor(R.color.color_red));
				break;
		default:
			break;
		}
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left:
			finish();
			break;
		case R.id.sleep_btn:
			Intent intent=new Intent(BookDetailActivity.this,SleepSetActivity.class);
			startActivity(intent);
			break;
		case R.id.sort_btn1:
				// The tab style is set directly as well as through the page listener, because
				// ViewPager only reports onPageSelected when the page actually changes.
				showPositionView(0);
				mViewPager.setCurrentItem(0);
			break;
		case R.id.sort_btn2:
				mViewPager.setCurrentItem(1);
				showPositionView(1);
			break;
		default:
			break;
		}
	}

	/**
	 * A title longer than eight characters is cut to its first eight plus "...", so a
	 * ten-character title shows eight characters and the dots; null becomes an empty string.
	 */
	public void setTitleText(String shuming) {
		if (shuming==null) {
			shuming="";
		}
		if (shuming.length()>8) {
			shuming=shuming.substring(0,8)+"...";
		}
		mListTitle.setText(shuming==null?"":shuming);
	}
}
