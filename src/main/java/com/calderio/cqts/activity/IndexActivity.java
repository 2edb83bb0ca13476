/*
 * Runs the app's home screen: a three-page ViewPager with tab labels, a row of navigation buttons
 * and a message panel that can be dismissed. onCreate registers the activity with the application,
 * inflates the layout, binds every view in initView and then builds the pager in initViewPager.
 * Page changes reach showPage through the pager listener, which keeps the tab underline flags and
 * label colours in step with the current page. A delayed handler message swaps the index icon for
 * the content five seconds after initView. onClick launches other screens with Intents, and the
 * back key is turned into an exit confirmation dialog.
 */
package com.calderio.cqts.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calderio.cqts.R;
import com.calderio.cqts.TingshuApplication;
import com.calderio.cqts.adapter.IndexPagerAdapter;
import com.calderio.cqts.play.Player;
import com.calderio.cqts.play.PlayerManager;
import com.calderio.cqts.utils.Constants;
import com.calderio.cqts.utils.Utils;

public class IndexActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout mIndexContentLayout;
    private ImageView mIndexIcon;
    private ViewPager mViewPager;

    private Button mSearchButton;
    private Button mPlayButton;
    private Button mDownloadButton;
    private Button mMyInfoButton;
    private Button mFavButton;
    private Button mUpPlayButton;
    //消息面板
    private LinearLayout messagePanel;
    private TextView msgTxt;
    private ImageButton closeIBtn;

    private View mRecommendFlagView;
    private TextView mRecommendTextView;

    private View mSortFlagView;
    private TextView mSortTextView;

    private View mRankingFlagView;
    private TextView mRankingTextView;

    private IndexPagerAdapter indexPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TingshuApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_index);
        // initView must run before initViewPager, because initViewPager uses mViewPager, which is
        // only assigned in initView.
        initView();
        initViewPager();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, so the small play button reflects playback changes
        // made elsewhere: the pause drawable while Player reports playing, the play drawable
        // otherwise.
        if (Player.isPlaying()) {
            mUpPlayButton.setBackgroundResource(R.drawable.up_puase_bg);
        } else {
            mUpPlayButton.setBackgroundResource(R.drawable.up_play_bg);
        }
    }

    /**
     * handleMessage never checks msg.what, so any message sent here shows the content layout and
     * hides the index icon.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mIndexContentLayout.setVisibility(View.VISIBLE);
            mIndexIcon.setVisibility(View.GONE);
        }
    };

    @Override
    public void initView() {
        mIndexContentLayout = (RelativeLayout) findViewById(R.id.index_content);
        mIndexIcon = (ImageView) findViewById(R.id.index_icon);
        mViewPager = (ViewPager) findViewById(R.id.vPager);

        mRecommendFlagView = findViewById(R.id.recommend_flag);
        mSortFlagView = findViewById(R.id.sort_flag);
        mRankingFlagView = findViewById(R.id.ranking_flag);

        mRecommendTextView = (TextView) findViewById(R.id.recommend_text);
        mSortTextView = (TextView) findViewById(R.id.sort_text);
        mRankingTextView = (TextView) findViewById(R.id.ranking_text);

        mSearchButton = (Button) findViewById(R.id.search_btn);
        mPlayButton = (Button) findViewById(R.id.play_book_btn);
        mDownloadButton = (Button) findViewById(R.id.download_btn);
        mUpPlayButton = (Button) findViewById(R.id.up_play_btn);
        mFavButton = (Button) findViewById(R.id.fav_btn);
        mMyInfoButton = (Button) findViewById(R.id.myinfo_btn);

        messagePanel = (LinearLayout) findViewById(R.id.messagePanel);
        msgTxt = (TextView) findViewById(R.id.msgTxt);
        closeIBtn = (ImageButton) findViewById(R.id.closeIBtn);

        mRecommendTextView.setOnClickListener(this);
        mSortTextView.setOnClickListener(this);
        mRankingTextView.setOnClickListener(this);
        mSearchButton.setOnClickListener(this);
        mPlayButton.setOnClickListener(this);
        mDownloadButton.setOnClickListener(this);
        mUpPlayButton.setOnClickListener(this);
        mFavButton.setOnClickListener(this);
        mMyInfoButton.setOnClickListener(this);
        closeIBtn.setOnClickListener(this);
        msgTxt.setOnClickListener(this);
        mPlayButton.setBackgroundResource(R.drawable.up_tingshu1);
        mDownloadButton.setBackgroundResource(R.drawable.up_xiazai);
        mFavButton.setBackgroundResource(R.drawable.up_shouc);
        mMyInfoButton.setBackgroundResource(R.drawable.up_me);

        // After 5000 ms the content replaces the index icon; the what value 1 has no meaning to
        // the handler.
        mHandler.sendEmptyMessageDelayed(1, 5000);
    }

    /**
     * 构建ViewPager
     */
    private void initViewPager() {
        // The adapter and listener are created only once; a repeated call only moves the pager
        // back to the first page.
        if (null == indexPagerAdapter) {
            // Defaults to true when the launching Intent carries no "isLoad" extra; the value is
            // handed to the adapter unchanged.
            boolean isLoad = getIntent().getBooleanExtra("isLoad", true);
            // Three page entries are passed, matching positions 0, 1 and 2 that showPage and the
            // tab-label clicks use.
            indexPagerAdapter = new IndexPagerAdapter(new String[]{"1", "2", "3"}, this, isLoad);
            mViewPager.setAdapter(indexPagerAdapter);
            mViewPager.setOnPageChangeListener(mOnPageChangeListener);
        }
        mViewPager.setCurrentItem(0);
    }

    /**
     * ViewPager页卡监听器
     */
    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        // Only page selection updates the tab bar; the scroll callbacks below are left empty.
        @Override
        public void onPageSelected(int position) {
            showPage(position);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * 跳转对应的页面
     *
     * @param index 跳转的页
     */
    private void showPage(int index) {
        // Each case shows exactly one underline flag and gives only its own label color_fff, with
        // the other two labels set to color_gray1; any index outside 0–2 leaves the tab bar
        // unchanged.
        switch (index) {
            case 0:
                mRecommendFlagView.setVisibility(View.VISIBLE);
                mSortFlagView.setVisibility(View.INVISIBLE);
                mRankingFlagView.setVisibility(View.INVISIBLE);

                mRecommendTextView.setTextColor(getResources().getColor(R.color.color_fff));
                mSortTextView.setTextColor(getResources().getColor(R.color.color_gray1));
                mRankingTextView.setTextColor(getResources().getColor(R.color.color_gray1));
                break;
            case 1:
                mRecommendFlagView.setVisibility(View.INVISIBLE);
                mSortFlagView.setVisibility(View.VISIBLE);
                mRankingFlagView.setVisibility(View.INVISIBLE);

                mRecommendTextView.setTextColor(getResources().getColor(R.color.color_gray1));
                mSortTextView.setTextColor(getResources().getColor(R.color.color_fff));
                mRankingTextView.setTextColor(getResources().getColor(R.color.color_gray1));
                break;
            case 2:
                mRecommendFlagView.setVisibility(View.INVISIBLE);
                mSortFlagView.setVisibility(View.INVISIBLE);
                mRankingFlagView.setVisibility(View.VISIBLE);

                mRecommendTextView.setTextColor(getResources().getColor(R.color.color_gray1));
                mSortTextView.setTextColor(getResources().getColor(R.color.color_gray1));
                mRankingTextView.setTextColor(getResources().getColor(R.color.color_fff));
                break;
            default:
                break;
        }
    }

    /**
     * Stores the message as msgTxt's tag so a later tap on the text can read its id; msg must not
     * be null, because msg.content is read.
     */
    public void setMessageStyle(com.calderio.cqts.beans.Message msg) {
        msgTxt.setTag(msg);
        messagePanel.setVisibility(View.VISIBLE);
        msgTxt.setText(msg.content);
    }

    @Override
    public void onClick(View view) {
        // One Intent is prepared up front, but only the cases that start an activity fill it in
        // and use it.
        Intent i = new Intent();
        switch (view.getId()) {
            case R.id.recommend_text:
                // The tab labels only move the pager; the highlight follows through
                // onPageSelected, which calls showPage.
                mViewPager.setCurrentItem(0);
                break;
            case R.id.sort_text:
                mViewPager.setCurrentItem(1);
                break;
            case R.id.ranking_text:
                mViewPager.setCurrentItem(2);
                break;
            case R.id.search_btn:
                // Search only opens on a network connection; otherwise a toast is shown and nothing
                // starts.
                if (!Utils.isNetworkConnected(this)) {
                    Utils.showToast(this, "世界最远的距离就是没有网络!");
                    break;
                }
                i.setClass(this, SearchResultActivity.class);
                // FLAG_ACTIVITY_NO_HISTORY keeps the search screen off the back stack once the
                // user leaves it.
                i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(i);
                break;
            case R.id.download_btn:
                i.setClass(this, DownloadActivity.class);
                startActivity(i);
                break;
            case R.id.up_play_btn:
                PlayerManager.startRecentPlay(this);
                break;
            case R.id.fav_btn:
                i.setClass(this, FavoriteActivity.class);
                // The favourites screen is always opened with isLoad set to false.
                i.putExtra("isLoad", false);
                startActivity(i);
                break;
            case R.id.myinfo_btn:
                i.setClass(this, MyInfoActivity.class);
                startActivity(i);
                break;
            case R.id.msgTxt:
                // Falls back to "0" when setMessageStyle has not set a tag; for example, id "42"
                // gives the URL DEFAULT_BASE_URL + "newsinfoDetail.html?id=42".
                String id = "0";
                if (msgTxt.getTag() != null) {
                    id = ((com.calderio.cqts.beans.Message) msgTxt.getTag()).id;
                }
                i.setClass(this, NewsInfoCommentActivity.class);
                i.putExtra("id", id);
                i.putExtra("title", "消息");
                i.putExtra("url",
                        Constants.DEFAULT_BASE_URL + "newsinfoDetail.html" + "?id=" + id);
                startActivity(i);
                break;
            case R.id.closeIBtn:
                // Hiding the panel leaves msgTxt's tag in place, so the message stays set for a
                // later setMessageStyle call to replace.
                messagePanel.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Utils.showThreeDlg(this, "提示", "确定退出听书传奇吗？");
            // Back never finishes the activity directly; it only shows the exit dialog.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Public method that only finishes this activity.
     */
    public void yincang() {
        finish();
    }
}
