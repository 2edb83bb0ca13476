/*
 * Builds the home recommendation screen: it inflates one layout, binds an ad scroller and six
 * sections of three book slots each, and fills them from an IndexInfo. The screen is filled twice.
 * The constructor first shows whatever JSON was cached in shared preferences. Later, a fetched
 * IndexInfo passes through loadData, which re-caches it and shows it again. initData fetches the
 * info and posts it to the MeijiaHandler as what=1, or posts what=2 on failure. Each slot's Book
 * is stored as the tag of its name TextView, and onClick reads that tag to open the detail screen;
 * the six "more" links open MoreBookActivity with a type from 1 to 6.
 */
package com.calderio.cqts.view;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calderio.cqts.R;
import com.calderio.cqts.TingshuApplication;
import com.calderio.cqts.activity.BookDetailActivity;
import com.calderio.cqts.activity.IndexActivity;
import com.calderio.cqts.activity.MoreBookActivity;
import com.calderio.cqts.beans.Book;
import com.calderio.cqts.beans.GuangGao;
import com.calderio.cqts.beans.IndexInfo;
import com.calderio.cqts.client.ClientTools;
import com.calderio.cqts.utils.Constants;
import com.calderio.cqts.utils.MeijiaHandler;
import com.calderio.cqts.utils.RunTaskThread;
import com.calderio.cqts.utils.Utils;
import com.google.gson.Gson;

import java.util.List;

/**
 * 首页推荐视图
 * 
 */
public class IndexRecommendView implements View.OnClickListener {
	/**
	 * Used to inflate, read resources and preferences, and start activities; showInfo also checks
	 * whether it is an IndexActivity.
	 */
	private Context mContext;

	/**
	 * Inflated with attachToRoot false, so root only supplies layout params and the view is not
	 * yet in any parent.
	 */
	public View mView;
	// 定义handler
	MeijiaHandler handler;
	/**
	 * One instance serves both directions: toJson when caching in loadData and fromJson when
	 * reading the cache back in loadLocalData.
	 */
	Gson gson = new Gson();
	/**
	 * 1 while the cached copy is shown, 2 from the first init call on, and never reset. showInfo
	 * forwards info.message to IndexActivity only when this is 2, so cached data never sets the
	 * message style.
	 */
	int action = 1;
	/**
	 * Gets the ad list from every showInfo call through initViewPager.
	 */
	public ImageAutoScrollView indexISV;

	/**
	 * Its refresh listener, set in initView, either reports no network or calls initData.
	 */
	private RefreshableView indexRefreshableView1;

	/**
	 * Cover images, numbered 1 to 3 per section to match list positions 0 to 2 in showInfo.
	 */
	private ImageView mRenqiView1, mRenqiView2, mRenqiView3, mNewBookImg1,
			mNewBookImg2, mNewBookImg3, mRecommendImg1,mRecommendImg2,mRecommendImg3;
	private TextView mRenqiBookName1, mRenqiWriter1, mMoreRenqiView,mRenqiBookName2,mRenqiBookName3,mRenqiWriter2,mRenqiWriter3;
	private TextView mNewBookName1,mNewBookName2,mNewBookName3, mNewBookWriter1, mNewBookWriter2,mNewBookWriter3, mMoreNewBookView;

	/**
	 * Click targets only; onClick never reads data from these layouts but from the tag of the
	 * matching name TextView.
	 */
	private LinearLayout mTuijianLayout1, mTuijianLayout2,mTuijianLayout3, mXinshuLayout1,mXinshuLayout2, mXinshuLayout3;
	private RelativeLayout mJingpinLayout1, mJingpinLayout2,mJingpinLayout3,mStoryLayout1,mStoryLayout2,mStoryLayout3,mZongyiLayout1,mZongyiLayout2,mZongyiLayout3,
		mZazhiLayout1, mZazhiLayout2,mZazhiLayout3;
	private TextView mRecommendName1, mRecommendYanbo1, mRecommendJishu1,
			mRecommendRenqi1, mMoreRecommendView,mRecommendName2,mRecommendYanbo2,mRecommendJishu2,mRecommendRenqi2,mRecommendName3,mRecommendYanbo3,mRecommendJishu3,mRecommendRenqi3;
	
	private ImageView mStoryImg1, mStoryImg2,mStoryImg3;
	private TextView mStoryName1, mStoryYanbo1, mStoryJishu1, mStoryRenqi1,
			mMoreStoryView,mStoryName2,mStoryYanbo2,mStoryJishu2,mStoryRenqi2,mStoryName3,mStoryYanbo3,mStoryJishu3,mStoryRenqi3;

	private ImageView mZongyiImg1, mZongyiImg2,mZongyiImg3;
	private TextView mZongyiName1, mZongyiYanbo1, mZongyiJishu1, mZongyiRenqi1,
			mMoreZongyiView,mZongyiName2,mZongyiYanbo2,mZongyiJishu2,mZongyiRenqi2,mZongyiName3,mZongyiYanbo3,mZongyiJishu3,mZongyiRenqi3;
	private ImageView mZazhiImg1, mZazhiImg2,mZazhiImg3;
	private TextView mZazhiName1, mZazhiYanbo1, mZazhiJishu1, mZazhiRenqi1,
	mMoreZazhiView,mZazhiName2,mZazhiYanbo2,mZazhiJishu2,mZazhiRenqi2,mZazhiName3,mZazhiYanbo3,mZazhiJishu3,mZazhiRenqi3;
	
	/**
	 * Replaced by a new thread on each init call.
	 */
	RunTaskThread runTaskThread;

	/**
	 * Builds the views and shows cached data at once, before any network work; init must be called
	 * separately to start the RunTaskThread.
	 */
	public IndexRecommendView(Context context, ViewGroup root) {
		mContext = context;
		mView = LayoutInflater.from(context).inflate(
				R.layout.activity_index_recommend, root, false);
		// Must run before loadLocalData, because showInfo writes into these views and the handler
		// is created here.
		initView();
		loadLocalData();
	}

	/**
	 * Marks later displays as fresh data, then hands the handler and this view to a new
	 * RunTaskThread.
	 */
	public void init() {
		// Set before the thread starts so that any showInfo from here on may update
		// IndexActivity's message style.
		action = 2;
		runTaskThread = new RunTaskThread(mContext, handler, this);
		runTaskThread.start();
	}

	/**
	 * Shows the last cached IndexInfo. A null read means nothing was cached yet, and the screen
	 * keeps its layout defaults.
	 */
	private void loadLocalData() {
		// Forces showInfo to skip setMessageStyle for cached data, even if init has already set
		// action to 2.
		action = 1;
		Object obj = Utils.getSharedPreferencesData(mContext, Constants.INDEX_CACHE_INFO,
				String.class);
		if (obj != null) {
			// Reads back the JSON that loadData wrote under the same INDEX_CACHE_INFO key.
			IndexInfo info = gson.fromJson(obj.toString(), IndexInfo.class);
			showInfo(info);
		}
	}

	/** 初始化视图 */
	private void initView() {
		// Created first so that initData, onClick and the refresh listener, which all post to it,
		// never see it null.
		handler = new MeijiaHandler(mContext, this);
		indexISV = (ImageAutoScrollView) mView.findViewById(R.id.indexISV);
		indexRefreshableView1 = (RefreshableView) mView.findViewById(R.id.indexRefreshableView1);

		// Each section binds slots 1 to 3: an image, a name TextView whose tag holds the Book, and
		// a writer or detail lines.
		mRenqiView1 = (ImageView) mView.findViewById(R.id.renqiImg1);
		mRenqiBookName1 = (TextView) mView.findViewById(R.id.renqiBookName1);
		mRenqiWriter1 = (TextView) mView.findViewById(R.id.renqiWriter1);
		
		mRenqiView2 = (ImageView) mView.findViewById(R.id.renqiImg2);
		mRenqiBookName2 = (TextView) mView.findViewById(R.id.renqiBookName2);
		mRenqiWriter2 = (TextView) mView.findViewById(R.id.renqiWriter2);
		
		mRenqiView3 = (ImageView) mView.findViewById(R.id.renqiImg3);
		mRenqiBookName3 = (TextView) mView.findViewById(R.id.renqiBookName3);
		mRenqiWriter3 = (TextView) mView.findViewById(R.id.renqiWriter3);
		
		mMoreRenqiView = (TextView) mView.findViewById(R.id.more_renqi);

		mNewBookImg1 = (ImageView) mView.findViewById(R.id.new_book_img1);
		mNewBookName1 = (TextView) mView.findViewById(R.id.new_book_name1);
		mNewBookWriter1 = (TextView) mView.findViewById(R.id.new_book_writer1);
		
		mNewBookImg2= (ImageView) mView.findViewById(R.id.new_book_img2);
		mNewBookName2 = (TextView) mView.findViewById(R.id.new_book_name2);
		mNewBookWriter2 = (TextView) mView.findViewById(R.id.new_book_writer2);
		
		mNewBookImg3 = (ImageView) mView.findViewById(R.id.new_book_img3);
		mNewBookName3 = (TextView) mView.findViewById(R.id.new_book_name3);
		mNewBookWriter3 = (TextView) mView.findViewById(R.id.new_book_writer3);
		
		mMoreNewBookView = (TextView) mView.findViewById(R.id.more_new_book);

		// The "jingpin" ids belong to the Recommend fields, which showInfo fills from
		// xiaoshuolist.
		mRecommendImg1 = (ImageView) mView.findViewById(R.id.jingpin_img1);
		mRecommendName1 = (TextView) mView.findViewById(R.id.jingpin_name1);
		mRecommendYanbo1 = (TextView) mView.findViewById(R.id.yanbo1);
		mRecommendJishu1 = (TextView) mView.findViewById(R.id.jishu1);
		mRecommendRenqi1 = (TextView) mView.findViewById(R.id.renqi1);
		
		mRecommendImg2 = (ImageView) mView.findViewById(R.id.jingpin_img2);
		mRecommendName2 = (TextView) mView.findViewById(R.id.jingpin_name2);
		mRecommendYanbo2 = (TextView) mView.findViewById(R.id.yanbo2);
		mRecommendJishu2 = (TextView) mView.findViewById(R.id.jishu2);
		mRecommendRenqi2 = (TextView) mView.findViewById(R.id.renqi2);
		
		mRecommendImg3 = (ImageView) mView.findViewById(R.id.jingpin_img3);
		mRecommendName3 = (TextView) mView.findViewById(R.id.jingpin_name3);
		mRecommendYanbo3 = (TextView) mView.findViewById(R.id.yanbo3);
		mRecommendJishu3 = (TextView) mView.findViewById(R.id.jishu3);
		mRecommendRenqi3 = (TextView) mView.findViewById(R.id.renqi3);

		mMoreRecommendView = (TextView) mView.findViewById(R.id.more_jingpin);

		mStoryImg1 = (ImageView) mView.findViewById(R.id.story_img1);
		mStoryName1 = (TextView) mView.findViewById(R.id.story_name1);
		mStoryYanbo1 = (TextView) mView.findViewById(R.id.story_yanbo1);
		mStoryJishu1 = (TextView) mView.findViewById(R.id.story_jishu1);
		mStoryRenqi1 = (TextView) mView.findViewById(R.id.story_renqi1);
		
		mStoryImg2 = (ImageView) mView.findViewById(R.id.story_img2);
		mStoryName2 = (TextView) mView.findViewById(R.id.story_name2);
		mStoryYanbo2 = (TextView) mView.findViewById(R.id.story_yanbo2);
		mStoryJishu2 = (TextView) mView.findViewById(R.id.story_jishu2);
		mStoryRenqi2 = (TextView) mView.findViewById(R.id.story_renqi2);
		
		mStoryImg3 = (ImageView) mView.findViewById(R.id.story_img3);
		mStoryName3 = (TextView) mView.findViewById(R.id.story_name3);
		mStoryYanbo3 = (TextView) mView.findViewById(R.id.story_yanbo3);
		mStoryJishu3 = (TextView) mView.findViewById(R.id.story_jishu3);
		mStoryRenqi3 = (TextView) mView.findViewById(R.id.story_renqi3);
		mMoreStoryView = (TextView) mView.findViewById(R.id.more_story);

		mZongyiImg1 = (ImageView) mView.findViewById(R.id.zongyi_img1);
		mZongyiName1 = (TextView) mView.findViewById(R.id.zongyi_name1);
		mZongyiYanbo1 = (TextView) mView.findViewById(R.id.zongyi_yanbo1);
		mZongyiJishu1 = (TextView) mView.findViewById(R.id.zongyi_jishu1);
		mZongyiRenqi1 = (TextView) mView.findViewById(R.id.zongyi_renqi1);
		
		mZongyiImg2 = (ImageView) mView.findViewById(R.id.zongyi_img2);
		mZongyiName2 = (TextView) mView.findViewById(R.id.zongyi_name2);
		mZongyiYanbo2 = (TextView) mView.findViewById(R.id.zongyi_yanbo2);
		mZongyiJishu2 = (TextView) mView.findViewById(R.id.zongyi_jishu2);
		mZongyiRenqi2 = (TextView) mView.findViewById(R.id.zongyi_renqi2);
		
		mZongyiImg3 = (ImageView) mView.findViewById(R.id.zongyi_img3);
		mZongyiName3 = (TextView) mView.findViewById(R.id.zongyi_name3);
		mZongyiYanbo3 = (TextView) mView.findViewById(R.id.zongyi_yanbo3);
		mZongyiJishu3 = (TextView) mView.findViewById(R.id.zongyi_jishu3);
		mZongyiRenqi3 = (TextView) mView.findViewById(R.id.zongyi_renqi3);
		mMoreZongyiView = (TextView) mView.findViewById(R.id.more_zongyi);

		mZazhiImg1 = (ImageView) mView.findViewById(R.id.zazhi_img1);
		mZazhiName1 = (TextView) mView.findViewById(R.id.zazhi_name1);
		mZazhiYanbo1 = (TextView) mView.findViewById(R.id.zazhi_yanbo1);
		mZazhiJishu1 = (TextView) mView.findViewById(R.id.zazhi_jishu1);
		mZazhiRenqi1 = (TextView) mView.findViewById(R.id.zazhi_renqi1);
		
		mZazhiImg2 = (ImageView) mView.findViewById(R.id.zazhi_img2);
		mZazhiName2 = (TextView) mView.findViewById(R.id.zazhi_name2);
		mZazhiYanbo2 = (TextView) mView.findViewById(R.id.zazhi_yanbo2);
		mZazhiJishu2 = (TextView) mView.findViewById(R.id.zazhi_jishu2);
		mZazhiRenqi2 = (TextView) mView.findViewById(R.id.zazhi_renqi2);
		
		mZazhiImg3 = (ImageView) mView.findViewById(R.id.zazhi_img3);
		mZazhiName3 = (TextView) mView.findViewById(R.id.zazhi_name3);
		mZazhiYanbo3 = (TextView) mView.findViewById(R.id.zazhi_yanbo3);
		mZazhiJishu3 = (TextView) mView.findViewById(R.id.zazhi_jishu3);
		mZazhiRenqi3 = (TextView) mView.findViewById(R.id.zazhi_renqi3);
		mMoreZazhiView = (TextView) mView.findViewById(R.id.more_zazhi);
		
		
		// The slot ids are not uniform (tuijian1 next to tuijian_layout2, xinshu_layout next to
		// xinshu_layout2); the case labels in onClick must use these exact ids.
		mTuijianLayout1 = (LinearLayout) mView.findViewById(R.id.tuijian1);
		mTuijianLayout2 = (LinearLayout) mView.findViewById(R.id.tuijian_layout2);
		mTuijianLayout3 = (LinearLayout) mView.findViewById(R.id.tuijian_layout3);
		
		mXinshuLayout1 = (LinearLayout) mView.findViewById(R.id.xinshu_layout);
		mXinshuLayout2 = (LinearLayout) mView.findViewById(R.id.xinshu_layout2);
		mXinshuLayout3 = (LinearLayout) mView.findViewById(R.id.xinshu_layout3);
		
		mJingpinLayout1 = (RelativeLayout) mView.findViewById(R.id.jingping_layout1);
		mJingpinLayout2 = (RelativeLayout) mView.findViewById(R.id.jingping_layout2);
		mJingpinLayout3 = (RelativeLayout) mView.findViewById(R.id.jingping_layout3);
		
		mStoryLayout1 = (RelativeLayout) mView.findViewById(R.id.story_layout1);
		mStoryLayout2 = (RelativeLayout) mView.findViewById(R.id.story_layout2);
		mStoryLayout3 = (RelativeLayout) mView.findViewById(R.id.story_layout3);
		
		
		mZongyiLayout1 = (RelativeLayout) mView.findViewById(R.id.zongyi_layout1);
		mZongyiLayout2 = (RelativeLayout) mView.findViewById(R.id.zongyi_layout2);
		mZongyiLayout3 = (RelativeLayout) mView.findViewById(R.id.zongyi_layout3);
		
		mZazhiLayout1 = (RelativeLayout) mView.findViewById(R.id.zazhi_layout1);
		mZazhiLayout2 = (RelativeLayout) mView.findViewById(R.id.zazhi_layout2);
		mZazhiLayout3 = (RelativeLayout) mView.findViewById(R.id.zazhi_layout3);

		// All slot layouts and all "more" links share this one listener, and onClick tells them
		// apart by view id.
		mTuijianLayout1.setOnClickListener(this);
		mTuijianLayout2.setOnClickListener(this);
		mTuijianLayout3.setOnClickListener(this);
		
		mMoreRenqiView.setOnClickListener(this);
		mXinshuLayout1.setOnClickListener(this);
		mXinshuLayout2.setOnClickListener(this);
		mXinshuLayout3.setOnClickListener(this);
		
		mMoreNewBookView.setOnClickListener(this);
		mJingpinLayout1.setOnClickListener(this);
		mJingpinLayout2.setOnClickListener(this);
		mJingpinLayout3.setOnClickListener(this);
		
		mMoreRecommendView.setOnClickListener(this);
		mStoryLayout1.setOnClickListener(this);
		mStoryLayout2.setOnClickListener(this);
		mStoryLayout3.setOnClickListener(this);
		
		mMoreStoryView.setOnClickListener(this);
		
		mZongyiLayout1.setOnClickListener(this);
		mZongyiLayout2.setOnClickListener(this);
		mZongyiLayout3.setOnClickListener(this);
		
		mMoreZongyiView.setOnClickListener(this);
		
		mZazhiLayout1.setOnClickListener(this);
		mZazhiLayout2.setOnClickListener(this);
		mZazhiLayout3.setOnClickListener(this);
		mMoreZazhiView.setOnClickListener(this);

		// 刷新的回调
		indexRefreshableView1.setOnRefreshListener(
				new RefreshableView.PullToRefreshListener() {
					@Override
					public void onRefresh() {
						// Same message as the offline branch of onClick: what=2 with no obj.
						if (!Utils.isNetworkConnected(mContext)) {
							Message msg = handler.obtainMessage();
							msg.what = 2;
							msg.sendToTarget();
						} else {
							// Fetches and posts the result to the handler on whatever thread runs
							// onRefresh.
							initData();
						}
						// Reached on both branches, after initData returns, so the pull indicator
						// is cleared whether or not data came back.
						indexRefreshableView1.finishRefreshing();
					}
				}, 1);

	}

	/**
	 * Wraps one ClientTools.getIndexInfo call in a handler message: what=1 carries the returned
	 * object and what=2 carries an error text.
	 */
	public void initData() {
		Message msg = handler.obtainMessage();
		try {
			msg.what = 1;
			// Any exception from the fetch turns into what=2. A null return is still sent as
			// what=1 with a null obj, and loadData ignores null.
			msg.obj = ClientTools.getInstance().getIndexInfo();
		} catch (Exception e) {
			e.printStackTrace();
			msg.what = 2;
			// Unlike the offline paths, which send what=2 with no obj, this failure sets a text
			// obj, so the handler sees both forms.
			msg.obj = "服务器异常";
		}
		// Sent on both paths, so every call produces exactly one message.
		msg.sendToTarget();
	}

	/**
	 * Accepts only an IndexInfo; any other non-null type fails the cast. It caches before showing,
	 * so the next constructor's loadLocalData shows this data. A null obj leaves both the cache
	 * and the screen unchanged.
	 */
	public void loadData(Object obj) {
		if (obj != null) {
			IndexInfo info = (IndexInfo) obj;
			Utils.saveSharedPreferences(mContext, Constants.INDEX_CACHE_INFO,
					gson.toJson(info));
			showInfo(info);
		}
	}

	/** 初始化广告控件 */
	private void initViewPager(List<GuangGao> listGuangGao) {
		// The list is passed on as is, including null when the info has no ads.
		indexISV.initData(listGuangGao);
	}

	/**
	 * Turns a tap into either a section listing or a book detail screen, using ids set up in
	 * initView.
	 */
	@Override
	public void onClick(View arg0) {
		// Every tap is gated on a network. Without one no screen opens, and the handler receives
		// what=2 with no obj.
		if (!Utils.isNetworkConnected(mContext)) {//未连接网络
			Message msg = handler.obtainMessage();
			msg.what = 2;
			msg.sendToTarget();
		} else {
			// Shared by both outcomes: "more" cases point it at MoreBookActivity and return, and
			// item cases fall through to BookDetailActivity below.
			Intent intent = new Intent();
			Book book = null;
			switch (arg0.getId()) {
			// The tuijian slots are the popular (renqi) slots, so their Book comes from the renqi
			// name tags set in showInfo.
			case R.id.tuijian1:
				book = (Book) mRenqiBookName1.getTag();
				break;
			case R.id.tuijian_layout2:
				book = (Book) mRenqiBookName2.getTag();
				break;
			case R.id.tuijian_layout3:
				book = (Book) mRenqiBookName3.getTag();
				break;
			case R.id.more_renqi:
				// The six "more" links send types 1 to 6 in section order: 1 popular, 2 new books,
				// 3 jingpin, 4 story, 5 zongyi, 6 zazhi. The return skips the detail launch.
				intent.putExtra("type", 1);
				intent.setClass(mContext, MoreBookActivity.class);
				mContext.startActivity(intent);
				return;
			case R.id.xinshu_layout:
				book = (Book) mNewBookName1.getTag();
				break;
			case R.id.xinshu_layout2:
				book = (Book) mNewBookName2.getTag();
				break;
			case R.id.xinshu_layout3:
				book = (Book) mNewBookName3.getTag();
				break;
			case R.id.more_new_book:
				intent.putExtra("type", 2);
				intent.setClass(mContext, MoreBookActivity.class);
				mContext.startActivity(intent);
				return;
			// The jingping slots read the Recommend name tags, which hold books from xiaoshuolist.
			case R.id.jingping_layout1:
				book = (Book) mRecommendName1.getTag();
				break;
			case R.id.jingping_layout2:
				book = (Book) mRecommendName2.getTag();
				break;
			case R.id.jingping_layout3:
				book = (Book) mRecommendName3.getTag();
				break;
			case R.id.more_jingpin:
				intent.putExtra("type", 3);
				intent.setClass(mContext, MoreBookActivity.class);
				mContext.startActivity(intent);
				return;
			case R.id.story_layout1:
				book = (Book) mStoryName1.getTag();
				break;
			case R.id.story_layout2:
				book = (Book) mStoryName2.getTag();
				break;
			case R.id.story_layout3:
				book = (Book) mStoryName3.getTag();
				break;
			case R.id.more_story:
				intent.putExtra("type", 4);
				intent.setClass(mContext, MoreBookActivity.class);
				mContext.startActivity(intent);
				return;
			case R.id.zongyi_layout1:
				book = (Book) mZongyiName1.getTag();
				break;
			case R.id.zongyi_layout2:
				book = (Book) mZongyiName2.getTag();
				break;
			case R.id.zongyi_layout3:
				book = (Book) mZongyiName3.getTag();
				break;
			case R.id.more_zongyi:
				intent.putExtra("type", 5);
				intent.setClass(mContext, MoreBookActivity.class);
				mContext.startActivity(intent);
				return;
			case R.id.zazhi_layout1:
				book = (Book) mZazhiName1.getTag();
				break;
			case R.id.zazhi_layout2:
				book = (Book) mZazhiName2.getTag();
				break;
			case R.id.zazhi_layout3:
				book = (Book) mZazhiName3.getTag();
				break;
			case R.id.more_zazhi:
				intent.putExtra("type", 6);
				intent.setClass(mContext, MoreBookActivity.class);
				mContext.startActivity(intent);
				return;
			}
			// Reached only for item taps. A slot that showInfo never filled has no book to open.
			if (book == null) {
				return;
			}
			// The chosen Book goes under the "book" extra, with FLAG_DETAIL set to FLAG_COMMENT.
			intent.setClass(mContext, BookDetailActivity.class);
			intent.putExtra("book", book);
			intent.putExtra(BookDetailActivity.FLAG_DETAIL, BookDetailActivity.FLAG_COMMENT);
			mContext.startActivity(intent);
		}
	}

	/**
	 * Writes an IndexInfo into the screen section by section. A null info changes nothing, and a
	 * null or empty list leaves that section's slots as they were.
	 */
	private void showInfo(IndexInfo info) {
		if (info != null) {
			// Any other context, or action 1 from the cache path, skips the message style without
			// notice.
			if (action == 2 && mContext instanceof IndexActivity) {
				((IndexActivity) mContext).setMessageStyle(info.message);
			}
			// Ads are handed over before the book sections, even when guanggaolist is null.
			initViewPager(info.guanggaolist);
			// Every section follows the same pattern: a list of size n fills min(n, 3) slots from
			// index 0, and items past the third are ignored. For example, with two items, slots 1
			// and 2 are filled and slot 3 keeps the tag, text and image from an earlier call, such
			// as the cached display.
			if (info.renqilist != null && !info.renqilist.isEmpty()) {
				Book book = info.renqilist.get(0);
				// An image is requested only for a non-empty photo, at DEFAULT_FILEUPLOAD_URL
				// followed by the photo value; an empty photo leaves the slot's old image in
				// place.
				if (!Utils.isStringEmpty(book.photo))
					TingshuApplication.mImageLoader.loadImage(
							Constants.DEFAULT_FILEUPLOAD_URL + book.photo,
							mRenqiView1, true);
				// This tag is the only place onClick and getTempBook find the slot's Book.
				mRenqiBookName1.setTag(book);
				mRenqiBookName1.setText(book.shuming);
				mRenqiWriter1.setText(book.zuozhe);
				if(info.renqilist.size()>1)
				{
					book = info.renqilist.get(1);
					mRenqiBookName2.setTag(book);
					mRenqiBookName2.setText(book.shuming);
					mRenqiWriter2.setText(book.zuozhe);
					if (!Utils.isStringEmpty(book.photo))
						TingshuApplication.mImageLoader.loadImage(
								Constants.DEFAULT_FILEUPLOAD_URL + book.photo,
								mRenqiView2, true);
				}
				if(info.renqilist.size()>2)
				{
					book = info.renqilist.get(2);
					mRenqiBookName3.setTag(book);
					mRenqiBookName3.setText(book.shuming);
					mRenqiWriter3.setText(book.zuozhe);
					if (!Utils.isStringEmpty(book.photo))
						TingshuApplication.mImageLoader.loadImage(
								Constants.DEFAULT_FILEUPLOAD_URL + book.photo,
								mRenqiView3, true);
				}
				
			}
			
			// New books fill name, writer and cover exactly as the popular section does.
			if (info.xinshulist != null && !info.xinshulist.isEmpty()) {
				Book book = info.xinshulist.get(0);
				mNewBookName1.setTag(book);
				mNewBookName1.setText(book.shuming);
				mNewBookWriter1.setText(book.zuozhe);
				if (!Utils.isStringEmpty(book.photo))
					TingshuApplication.mImageLoader.loadImage(
							Constants.DEFAULT_FILEUPLOAD_URL + book.photo,
							mNewBookImg1, true);
				if(info.xinshulist.size()>1)
				{
					book = info.xinshulist.get(1);
					mNewBookName2.setTag(book);
					mNewBookName2.setText(book.shuming);
					mNewBookWriter2.setText(book.zuozhe);
					if (!Utils.isStringEmpty(book.photo))
						TingshuApplication.mImageLoader.loadImage(
								Constants.DEFAULT_FILEUPLOAD_URL + book.photo,
								mNewBookImg2, true);
				}
				if(info.xinshulist.size()>2)
				{
					book = info.xinshulist.get(2);
					mNewBookName3.setTag(book);
					mNewBookName3.setText(book.shuming);
					mNewBookWriter3.setText(book.zuozhe);
					if (!Utils.isStringEmpty(book.photo))
						TingshuApplication.mImageLoader.loadImage(
								Constants.DEFAULT_FILEUPLOAD_URL + book.photo,
								mNewBookImg3, true);
				}
				
			}
			
			// Sections from here on show three formatted lines from string resources instead of a
			// plain writer line, filled from zuozhe, jishu and renqi.
			if (info.xiaoshuolist != null && !info.xiaoshuolist.isEmpty()) {
				Book book = info.xiaoshuolist.get(0);
				mRecommendName1.setTag(book);
				mRecommendName1.setText(book.shuming);
				// The yanbo line is formatted from zuozhe, the same field the first two sections
				// show as the writer.
				mRecommendYanbo1.setText(mContext.getResources().getString(
						R.string.yanbo_name_txt, book.zuozhe));
				mRecommendJishu1.setText(mContext.getResources().getString(
						R.string.jishu_name_txt, book.jishu));
				mRecommendRenqi1.setText(mContext.getResources().getString(
						R.string.renqi_name_txt, book.renqi));
				if (!Utils.isStringEmpty(book.photo))
					TingshuApplication.mImageLoader.loadImage(
							Constants.DEFAULT_FILEUPLOAD_URL + book.photo,
							mRecommendImg1, true);
				if(info.xiaoshuolist.size()>1)
				{
					book = info.xiaoshuolist.get(1);
					mRecommendName2.setTag(book);
					mRecommendName2.setText(book.shuming);
					mRecommendYanbo2.setText(mContext.getResources().getString(
							R.string.yanbo_name_txt, book.zuozhe));
					mRecommendJishu2.setText(mContext.getResources().getString(
							R.string.jishu_name_txt, book.jishu));
					mRecommendRenqi2.setText(mContext.getResources().getString(
							R.string.renqi_name_txt, book.renqi));
					if (!Utils.isStringEmpty(book.photo))
						TingshuApplication.mImageLoader.loadImage(
								Constants.DEFAULT_FILEUPLOAD_URL + book.photo,
								mRecommendImg2, true);
				}
				if(info.xiaoshuolist.size()>2)
				{
					book = info.xiaoshuolist.get(2);
					mRecommendName3.setTag(book);
					mRecommendName3.setText(book.shuming);
					mRecommendYanbo3.setText(mContext.getResources().getString(
							R.string.yanbo_name_txt, book.zuozhe));
					mRecommendJishu3.setText(mContext.getResources().getString(
							R.string.jishu_name_txt, book.jishu));
					mRecommendRenqi3.setText(mContext.getResources().getString(
							R.string.renqi_name_txt, book.renqi));
					if (!Utils.isStringEmpty(book.photo))
						TingshuApplication.mImageLoader.loadImage(
								Constants.DEFAULT_FILEUPLOAD_URL + book.photo,
								mRecommendImg3, true);
				}
			}
			// gushilist fills the story slots, with the same three formatted lines and image rule.
			if (info.gushilist != null && !info.gushilist.isEmpty()) {
				Book book = info.gushilist.get(0);
				mStoryName1.setTag(book);
				mStoryName1.setText(book.shuming);
				mStoryYanbo1.setText(mContext.getResources().getString(
						R.string.yanbo_name_txt, book.zuozhe));
				mStoryJishu1.setText(mContext.getResources().getString(
						R.string.jishu_name_txt, book.jishu));
				mStoryRenqi1.setText(mContext.getResources().getString(
						R.string.renqi_name_txt, book.renqi));
				if (!Utils.isStringEmpty(book.photo))
					TingshuApplication.mImageLoader.loadImage(
							Constants.DEFAULT_FILEUPLOAD_URL + book.photo,
							mStoryImg1, true);
				if(info.gushilist.size()>1)
				{
					book = info.gushilist.get(1);
					mStoryName2.setTag(book);
					mStoryName2.setText(book.shuming);
					mStoryYanbo2.setText(mContext.getResources().getString(
							R.string.yanbo_name_txt, book.zuozhe));
					mStoryJishu2.setText(mContext.getResources().getString(
							R.string.jishu_name_txt, book.jishu));
					mStoryRenqi2.setText(mContext.getResources().getString(
							R.string.renqi_name_txt, book.renqi));
					if (!Utils.isStringEmpty(book.photo))
						TingshuApplication.mImageLoader.loadImage(
								Constants.DEFAULT_FILEUPLOAD_URL + book.photo,
								mStoryImg2, true);
				}
				if(info.gushilist.size()>2)
				{
					book = info.gushilist.get(2);
					mStoryName3.setTag(book);
					mStoryName3.setText(book.shuming);
					mStoryYanbo3.setText(mContext.getResources().getString(
							R.string.yanbo_name_txt, book.zuozhe));
					mStoryJishu3.setText(mContext.getResources().getString(
							R.string.jishu_name_txt, book.jishu));
					mStoryRenqi3.setText(mContext.getResources().getString(
							R.string.renqi_name_txt, book.renqi));
					if (!Utils.isStringEmpty(book.photo))
						TingshuApplication.mImageLoader.loadImage(
								Constants.DEFAULT_FILEUPLOAD_URL + book.photo,
								mStoryImg3, true);
				}
				
			}
			// zongyilist fills the zongyi slots in the same way.
			if (info.zongyilist != null && !info.zongyilist.isEmpty()) {
				Book book = info.zongyilist.get(0);
				mZongyiName1.setTag(book);
				mZongyiName1.setText(book.shuming);
				mZongyiYanbo1.setText(mContext.getResources().getString(
						R.string.yanbo_name_txt, book.zuozhe));
				mZongyiJishu1.setText(mContext.getResources().getString(
						R.string.jishu_name_txt, book.jishu));
				mZongyiRenqi1.setText(mContext.getResources().getString(
						R.string.renqi_name_txt, book.renqi));
				if (!Utils.isStringEmpty(book.photo))
					TingshuApplication.mImageLoader.loadImage(
							Constants.DEFAULT_FILEUPLOAD_URL + book.photo,
							mZongyiImg1, true);
				if(info.zongyilist.size()>1)
				{
					book = info.zongyilist.get(1);
					mZongyiName2.setTag(book);
					mZongyiName2.setText(book.shuming);
					mZongyiYanbo2.setText(mContext.getResources().getString(
							R.string.yanbo_name_txt, book.zuozhe));
					mZongyiJishu2.setText(mContext.getResources().getString(
							R.string.jishu_name_txt, book.jishu));
					mZongyiRenqi2.setText(mContext.getResources().getString(
							R.string.renqi_name_txt, book.renqi));
					if (!Utils.isStringEmpty(book.photo))
						TingshuApplication.mImageLoader.loadImage(
								Constants.DEFAULT_FILEUPLOAD_URL + book.photo,
								mZongyiImg2, true);
				}
				if(info.zongyilist.size()>2)
				{
					book = info.zongyilist.get(2);
					mZongyiName3.setTag(book);
					mZongyiName3.setText(book.shuming);
					mZongyiYanbo3.setText(mContext.getResources().getString(
							R.string.yanbo_name_txt, book.zuozhe));
					mZongyiJishu3.setText(mContext.getResources().getString(
							R.string.jishu_name_txt, book.jishu));
					mZongyiRenqi3.setText(mContext.getResources().getString(
							R.string.renqi_name_txt, book.renqi));
					if (!Utils.isStringEmpty(book.photo))
						TingshuApplication.mImageLoader.loadImage(
								Constants.DEFAULT_FILEUPLOAD_URL + book.photo,
								mZongyiImg3, true);
				}
				
			}	
			
			
			// zazhilist fills the zazhi slots, the last section whose "more" link sends type 6.
			if (info.zazhilist != null && !info.zazhilist.isEmpty()) {
				Book book = info.zazhilist.get(0);
				mZazhiName1.setTag(book);
				mZazhiName1.setText(book.shuming);
				mZazhiYanbo1.setText(mContext.getResources().getString(
						R.string.yanbo_name_txt, book.zuozhe));
				mZazhiJishu1.setText(mContext.getResources().getString(
						R.string.jishu_name_txt, book.jishu));
				mZazhiRenqi1.setText(mContext.getResources().getString(
						R.string.renqi_name_txt, book.renqi));
				if (!Utils.isStringEmpty(book.photo))
					TingshuApplication.mImageLoader.loadImage(
							Constants.DEFAULT_FILEUPLOAD_URL + book.photo,
							mZazhiImg1, true);
				if(info.zazhilist.size()>1)
				{
					book = info.zazhilist.get(1);
					mZazhiName2.setTag(book);
					mZazhiName2.setText(book.shuming);
					mZazhiYanbo2.setText(mContext.getResources().getString(
							R.string.yanbo_name_txt, book.zuozhe));
					mZazhiJishu2.setText(mContext.getResources().getString(
							R.string.jishu_name_txt, book.jishu));
					mZazhiRenqi2.setText(mContext.getResources().getString(
							R.string.renqi_name_txt, book.renqi));
					if (!Utils.isStringEmpty(book.photo))
						TingshuApplication.mImageLoader.loadImage(
								Constants.DEFAULT_FILEUPLOAD_URL + book.photo,
								mZazhiImg2, true);
				}
				if(info.zazhilist.size()>2)
				{
					book = info.zazhilist.get(2);
					mZazhiName3.setTag(book);
					mZazhiName3.setText(book.shuming);
					mZazhiYanbo3.setText(mContext.getResources().getString(
							R.string.yanbo_name_txt, book.zuozhe));
					mZazhiJishu3.setText(mContext.getResources().getString(
							R.string.jishu_name_txt, book.jishu));
					mZazhiRenqi3.setText(mContext.getResources().getString(
							R.string.renqi_name_txt, book.renqi));
					if (!Utils.isStringEmpty(book.photo))
						TingshuApplication.mImageLoader.loadImage(
								Constants.DEFAULT_FILEUPLOAD_URL + book.photo,
								mZazhiImg3, true);
				}
				
			}
				
		}
	}

	/**
	 * Returns the Book in the first popular slot, or null if showInfo has never filled that slot.
	 */
	public Book getTempBook() {
		return (Book) mRenqiBookName1.getTag();
	}
}
