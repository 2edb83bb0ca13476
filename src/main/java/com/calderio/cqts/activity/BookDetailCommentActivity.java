/*
 * Shows one book's details and its paged comment list, and lets the user praise, collect, share,
 * comment on or play the book. Network work happens in initData, on the RunTaskThread started by
 * init or by a praise or collect tap. The shared action field picks between loading the book
 * detail with a comment page and sending a praise or collect request, and the reply or an error
 * text goes to handler as a Message. loadData turns replies into UI: a comment page refreshes the
 * book and share setup through showInfo and appends rows, while a Boolean updates the praise or
 * collect state. init reloads from the first page, both on create and when the comment input
 * screen returns.
 */
package com.calderio.cqts.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calderio.cqts.R;
import com.calderio.cqts.TingshuApplication;
import com.calderio.cqts.adapter.CommentListAdapter;
import com.calderio.cqts.beans.Book;
import com.calderio.cqts.beans.Comment;
import com.calderio.cqts.beans.ResultData;
import com.calderio.cqts.client.ClientTools;
import com.calderio.cqts.utils.Constants;
import com.calderio.cqts.utils.MeijiaHandler;
import com.calderio.cqts.utils.RunTaskThread;
import com.calderio.cqts.utils.Utils;
import com.calderio.cqts.view.CommonListView;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.util.ArrayList;

/**
 * Acts as its own click listener, so every view registered in initView goes through the one switch
 * in onClick.
 */
public class BookDetailCommentActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Selects which request initData runs on the thread a tap started and whether loadData reads a
     * Boolean reply as praise or collect; it is set before each thread start and reset to the
     * comment list in init.
     */
    int action = ACTION_COMMENT_LIST;

    private static final int ACTION_COMMENT_LIST = 1;
    private static final int ACTION_PRAISE = 2;
    private static final int ACTION_COLLECT = 3;

    private LinearLayout mOpenCloseLayout;
    private Button mOpenCloseBtn;
    private TextView mOpenCloseTextView;
    private LinearLayout mShareLayout;
    /**
     * Starts as the Parcelable passed in the intent and is replaced by the detail fetched with
     * each comment page, so its praise and collect flags follow the server.
     */
    Book book;

    private TextView mSortView;
    private TextView mOriginalView;
    private TextView mYanboView;
    private TextView mStatusView;
    private TextView mJishuView;
    private TextView mRenqiView;
    private TextView mUpdateTimeView;
    private TextView mContentDescView;
    private TextView mPraiseView;
    private Button mPraiseBtn;
    private TextView mCollectView;
    private Button mCollectBtn;
    private Button mCommentBtn;
    private CommonListView mListView;

    private LinearLayout mStarlayout;

    private ImageView mBookImage;
    private Button mPlayBtn;
    private TextView mBookNameView;

    /**
     * Holds the latest comment page; its nextPage is the page initData requests next, and -1 stops
     * further loads until init clears it.
     */
    ResultData<Comment> resultData;
    /**
     * Built on the first page and only appended to afterwards, so mDatas holds every row loaded
     * since the last init.
     */
    CommentListAdapter commentListAdapter;

    /**
     * Holds the most recently started worker; initData compares the running thread with it to tell
     * a tap's request from other loads.
     */
    RunTaskThread runTaskThread;
    MeijiaHandler handler;
    /**
     * Shared by configPlatforms, setShareContent and showShare; the panel shows whatever content
     * showInfo set last.
     */
    UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_comment);
        // Read before initView, because initView ends in init, which starts a load that needs the
        // book id.
        book = this.getIntent().getParcelableExtra("book");
        initView();
    }

    @Override
    public void initView() {
        // Created before init starts the thread that posts to it.
        handler = new MeijiaHandler(this, this);
        mListView = (CommonListView) this.findViewById(R.id.List_view);

        mOpenCloseLayout = (LinearLayout) this.findViewById(R.id.open_close_layout);
        mOpenCloseTextView = (TextView) this.findViewById(R.id.open_close_text_view);
        mOpenCloseBtn = (Button) this.findViewById(R.id.open_close_img);
        mShareLayout = (LinearLayout) this.findViewById(R.id.share_layout);

        mBookImage = (ImageView) this.findViewById(R.id.book_img);
        mPlayBtn = (Button) this.findViewById(R.id.play_btn);
        mBookNameView = (TextView) this.findViewById(R.id.book_name);
        mStarlayout = (LinearLayout) this.findViewById(R.id.star_layout);

        mSortView = (TextView) this.findViewById(R.id.sort_view);
        mOriginalView = (TextView) this.findViewById(R.id.original_view);
        mYanboView = (TextView) this.findViewById(R.id.yanbo);
        mStatusView = (TextView) this.findViewById(R.id.status);
        mJishuView = (TextView) this.findViewById(R.id.jishu);
        mRenqiView = (TextView) this.findViewById(R.id.renqi);
        mUpdateTimeView = (TextView) this.findViewById(R.id.update_time);
        mContentDescView = (TextView) this.findViewById(R.id.content_desc_view);

        mPraiseBtn = (Button) this.findViewById(R.id.praise_btn);
        mPraiseView = (TextView) this.findViewById(R.id.praise_view);
        mCollectBtn = (Button) this.findViewById(R.id.collect_btn);
        mCollectView = (TextView) this.findViewById(R.id.collect_view);
        mCommentBtn = (Button) this.findViewById(R.id.comment_btn);

        mOpenCloseLayout.setOnClickListener(this);
        mOpenCloseTextView.setOnClickListener(this);
        mOpenCloseBtn.setOnClickListener(this);
        mShareLayout.setOnClickListener(this);
        mPlayBtn.setOnClickListener(this);
        mPraiseBtn.setOnClickListener(this);
        mCollectBtn.setOnClickListener(this);
        mPraiseView.setOnClickListener(this);
        mCollectView.setOnClickListener(this);
        mCommentBtn.setOnClickListener(this);

        init();
    }

    public void init() {
        // Clearing resultData makes the next request ask for page 1, and clearing the adapter
        // makes loadData build a new list instead of appending, so each init is a full reload.
        action = ACTION_COMMENT_LIST;
        resultData = null;
        commentListAdapter = null;
        runTaskThread = new RunTaskThread(this, handler, this);
        runTaskThread.start();
    }

    @Override
    public void initData() {
        Message msg = handler.obtainMessage();
        // With no book, no message is sent and the screen keeps its empty views.
        if (book == null) {
            Utils.showToast(this, "没有数据");
        } else {
            try {
                // Only the thread that a praise or collect tap started sends that request; any
                // other thread, such as the list's own paging, loads the comment list.
                if (action == ACTION_COMMENT_LIST || Thread.currentThread() != runTaskThread) {
                    // nextPage -1 marks the last page, so nothing is requested and no message is
                    // sent.
                    if (resultData != null && resultData.nextPage == -1) {
                        return;
                    }
                    //图书详情
                    book = ClientTools.getInstance().getBookDetail(book == null ? "" : book.id, Constants.user == null ? "" : Constants.user.userid);
                    //评论列表
                    msg.obj = ClientTools.getInstance().getBookCommentList(book.id, resultData != null ? resultData.nextPage : 1);

                } else if (action == ACTION_PRAISE) {
                    // Both requests use the current user; onClickPraise and onClickCollect only
                    // start the thread when one is logged in.
                    msg.obj = ClientTools.getInstance().savePraise(Constants.user.userid, book.id);
                } else if (action == ACTION_COLLECT) {
                    msg.obj = ClientTools.getInstance().saveCollection(Constants.user.userid, book.id);
                }
                // what 1 means obj holds a reply; what 2, set below on any exception, means obj
                // holds the error text.
                msg.what = 1;
            } catch (Exception e) {
                e.printStackTrace();
                msg.what = 2;
                msg.obj = "服务器异常";
            }
            msg.sendToTarget();
        }
    }

    /**
     * A ResultData of comments is the list, whatever the action is by now; a Boolean is the praise
     * or collect reply, told apart by the action.
     */
    public void loadData(Object obj) {
        if (obj != null) {
            if (obj instanceof ResultData) {
                // The book info is refreshed first, from the detail initData fetched along with
                // this page.
                showInfo(book);
                resultData = (ResultData<Comment>) obj;
                if (commentListAdapter == null) {
                    commentListAdapter = new CommentListAdapter(this);
                    // Rows are copied into the adapter's own list, so later pages add to it
                    // without changing the page object.
                    commentListAdapter.mDatas = new ArrayList<Comment>();
                    commentListAdapter.mDatas.addAll(resultData.list);
                    mListView.setAdapter(commentListAdapter);
                } else {
                    commentListAdapter.mDatas.addAll(resultData.list);
                    commentListAdapter.notifyDataSetChanged();
                }
                mListView.setContext(resultData.list, handler, this, resultData.nextPage);

                // Asks handler2 to resize the list once the new rows are in place, and after the
                // first page (arg1 1, the only one the adapter holds) to scroll back to the top.
                Message msg = handler2.obtainMessage();
                // With 10 comments per page, the first page gives 10 == 10 and arg1 1; the second
                // makes mDatas 20 against a page of 10, so arg1 is 0.
                msg.arg1 = commentListAdapter.mDatas.size() == resultData.list.size() ? 1 : 0;
                msg.sendToTarget();

            } else if (action == ACTION_PRAISE) {
                String m = "点赞失败";
                // Setting iszan to 1 switches the label to the praised text, after which
                // onClickPraise only shows a toast and sends nothing.
                if ((Boolean) obj) {
                    book.iszan = 1;
                    m = "点赞成功";
                    setPraiseStyle(book);
                }

                Utils.showToast(this, m);
            } else if (action == ACTION_COLLECT) {
                String m = "取消收藏失败";
                // The current label tells which way the request went: the not-collected label
                // means the tap collected the book, any other label means it removed the
                // collection. On success isshoucang becomes 1 or 0 to match, and setCollectStyle
                // flips the label.
                if ("收藏".equals(mCollectView.getText().toString()))
                    m = "收藏失败";
                if ((Boolean) obj) {
                    book.isshoucang = 0;
                    m = "取消收藏成功";
                    if ("收藏".equals(mCollectView.getText().toString())) {
                        book.isshoucang = 1;
                        m = "收藏成功";
                    }
                    setCollectStyle(book);
                }
                Utils.showToast(this, m);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Drops the page, the adapter and the thread reference when the screen goes away.
        resultData = null;
        commentListAdapter = null;
        runTaskThread = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the detail screen with the PLAY_COMMENT flag and the current book, then closes
            // this one.
            case R.id.play_btn:
                Intent intent = new Intent();
                intent.setClass(this, BookDetailActivity.class);
                intent.putExtra("book", book);
                intent.putExtra(BookDetailActivity.FLAG_DETAIL, BookDetailActivity.PLAY_COMMENT);
                Utils.startActivity(this, intent);
                this.finish();
                break;
            // The layout, its label and its arrow button all toggle the description.
            case R.id.open_close_layout:
                showAndCloseContent();
                break;
            case R.id.open_close_text_view:
                showAndCloseContent();
                break;
            case R.id.open_close_img:
                showAndCloseContent();
                break;
            case R.id.praise_btn:
                onClickPraise();
                break;
            case R.id.praise_view:
                onClickPraise();
                break;
            case R.id.collect_btn:
                onClickCollect();
                break;
            case R.id.collect_view:
                onClickCollect();
                break;
            case R.id.share_layout:
                showShare();
                break;
            case R.id.comment_btn:
                showCommentActity();
                break;
            default:
                break;
        }
    }

    private void showAndCloseContent() {
        // The label text is the toggle state: while it reads open_txt the full text is shown,
        // otherwise the short form returns.
        if (getResources().getText(R.string.open_txt).equals(mOpenCloseTextView.getText()))// 显示
        {
            mOpenCloseTextView.setText(getResources().getText(R.string.close_txt));
            mOpenCloseBtn.setBackgroundResource(R.drawable.putaway);
            mContentDescView.setText(book.content);
        } else {
            mOpenCloseTextView.setText(getResources().getText(R.string.open_txt));
            mOpenCloseBtn.setBackgroundResource(R.drawable.open);
            String tmp = book.content;
            // Length is measured on the trimmed text but cut from the untrimmed one; a
            // 100-character description shows its first 60 characters plus "...".
            if (tmp != null && tmp.trim().length() > 60) {
                tmp = tmp.substring(0, 60) + "...";
            }
            mContentDescView.setText(tmp);
        }
    }

    /**
     * Runs on every showInfo, so the handlers are registered again with each loaded page.
     */
    private void configPlatforms() {
        // 添加新浪SSO授权
        mController.getConfig().setSsoHandler(new SinaSsoHandler());

        // 添加QQ、QZone平台
        addQQQZonePlatform();

        // 添加微信、微信朋友圈平台
        addWXPlatform();
    }

    private void setShareContent() {
        String content = book.content;
        // Empty or blank text falls back to the default title; longer than 140 characters after
        // trimming, such as 200, is cut to the first 140 trimmed characters; otherwise the text is
        // used untrimmed.
        if (content == null || content.trim().length() == 0) {
            content = "传奇听书";
        } else {
            if (book.content.trim().length() > 140) {
                content = content.trim().substring(0, 140);
            }
        }
        mController.setShareContent(content);
        // One cover image, built from the upload base URL and the photo path, is used for all
        // three share targets.
        UMImage urlImage = new UMImage(this, Constants.DEFAULT_FILEUPLOAD_URL + book.photo);

        WeiXinShareContent weixinContent = new WeiXinShareContent();
        weixinContent.setShareContent(content);
        weixinContent.setTitle(book.shuming);
        weixinContent.setTargetUrl(Constants.SHARE_BOOK_URL + book.id);
        weixinContent.setShareMedia(urlImage);
        mController.setShareMedia(weixinContent);

        // 设置朋友圈分享的内容
        CircleShareContent circleMedia = new CircleShareContent();
        circleMedia.setShareContent(content);
        circleMedia.setTitle(book.shuming);
        circleMedia.setShareMedia(urlImage);
        circleMedia.setTargetUrl(Constants.SHARE_BOOK_URL + book.id);

        mController.setShareMedia(circleMedia);

        // 设置QQ分享内容
        QQShareContent qqShareContent = new QQShareContent();
        qqShareContent.setShareContent(content);
        qqShareContent.setTitle(book.shuming);
        qqShareContent.setShareMedia(urlImage);
        qqShareContent.setTargetUrl(Constants.SHARE_BOOK_URL + book.id);
        mController.setShareMedia(qqShareContent);
    }

    // 分享
    private void initShare() {
        // 微信
        String appId = "YOUR_WEIXIN_APP_ID";
        String appSecret = "YOUR_WEIXIN_APP_SECRET";
        // 添加微信平台
        UMWXHandler wxHandler = new UMWXHandler(this, appId, appSecret);
        wxHandler.addToSocialSDK();
        // 添加微信朋友圈
        UMWXHandler wxCircleHandler = new UMWXHandler(this, appId, appSecret);
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();

        // qq
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, "YOUR_OTHER_QQ_APP_ID",
                "YOUR_OTHER_QQ_APP_KEY");
        qqSsoHandler.addToSocialSDK();

        mController.getConfig().setSsoHandler(new SinaSsoHandler());

        String content = book.content;
        if (content == null || content.trim().length() == 0) {
            content = "传奇听书";
        } else {
            if (book.content.trim().length() > 140) {
                content = content.trim().substring(0, 140);
            }
        }
        mController.setShareContent(content);
        mController.setShareMedia(new UMImage(this, Constants.DEFAULT_FILEUPLOAD_URL + book.photo));
    }

    // 添加微信平台分享
    private void addWXPlatform() {
        String appId = "YOUR_WEIXIN_APP_ID";
        String appSecret = "YOUR_WEIXIN_APP_SECRET";
        // 添加微信平台
        UMWXHandler wxHandler = new UMWXHandler(this, appId, appSecret);
        wxHandler.addToSocialSDK();

        // 添加微信朋友圈
        UMWXHandler wxCircleHandler = new UMWXHandler(this, appId, appSecret);
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();
    }

    // 添加QQ平台支持
    private void addQQQZonePlatform() {
        String appId = "YOUR_QQ_APP_ID";
        String appKey = "YOUR_QQ_APP_KEY";
        // 添加QQ支持, 并且设置QQ分享内容的target url
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, appId, appKey);
        // QQ shares link to the same per-book address as the WeChat contents.
        qqSsoHandler.setTargetUrl(Constants.SHARE_BOOK_URL + book.id);
        qqSsoHandler.addToSocialSDK();
    }

    /**
     * Limits the share panel to four platforms every time, then opens it.
     */
    private void showShare() {
        //设置分享平台
        mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN,
                SHARE_MEDIA.WEIXIN_CIRCLE,
                SHARE_MEDIA.QQ,
                SHARE_MEDIA.SINA);

        // 是否只有已登录用户才能打开分享选择页
        mController.openShare(this, false);
    }

    private void showInfo(Book book) {
        if (book != null) {
            // Stored so later taps, shares and comments use the fetched detail.
            this.book = book;

            //社交相关
            configPlatforms();
            setShareContent();

            // getParent is only non-null when this activity is embedded in another one; in that
            // case the host's title is set to the book name.
            Activity at = getParent();
            if (at instanceof BookDetailActivity) {
                ((BookDetailActivity) at).setTitleText(book.shuming);
            }
            if (!Utils.isStringEmpty(book.photo))
                TingshuApplication.mImageLoader.loadImage(Constants.DEFAULT_FILEUPLOAD_URL + book.photo, mBookImage, true);
            mBookNameView.setText(book.shuming);
            // A null category or status is shown as an empty string inside the formatted text.
            mSortView.setText(getResources().getString(R.string.sort_txt, book.leibie == null ? "" : book.leibie.toString()));
            mOriginalView.setText(getResources().getString(R.string.original_txt, book.yuanzhu));
            mYanboView.setText(getResources().getString(R.string.yanbo_name_txt, book.zuozhe));
            mStatusView.setText(getResources().getString(R.string.status_txt, book.zhuangtai == null ? "" : book.zhuangtai.toString()));
            mJishuView.setText(getResources().getString(R.string.jishu_name_txt, book.jishu));
            mRenqiView.setText(getResources().getString(R.string.renqi_name_txt, book.renqi));
            mUpdateTimeView.setText(getResources().getString(R.string.update_time_txt, book.riqi));
            String tmp = book.content;
            if (tmp != null && tmp.trim().length() > 60) {
                tmp = tmp.substring(0, 60) + "...";
            }
            mContentDescView.setText(tmp);

            setPraiseStyle(book);
            setCollectStyle(book);

            int count = mStarlayout.getChildCount();
            // With 5 star views and a rating of 3, the loop runs for i 0 and 1 and sets children 4
            // and 3 to bonus1; a rating at or above the child count changes none.
            int pf = book.pingfen == null ? 0 : book.pingfen;
            for (int i = 0; i < count - pf; i++) {
                ((ImageView) mStarlayout.getChildAt(count - i - 1)).setImageResource(R.drawable.bonus1);
            }
        }
    }

    private void onClickPraise() {
        // The praised label blocks a second praise, since this screen sends no request to undo
        // one.
        if ("已赞".equals(mPraiseView.getText().toString())) {
            Utils.showToast(this, "您已点赞");
        } else if (Constants.user == null) {
            // Without a user there is no one to praise for, so the login screen opens.
            Utils.isLoginAndOpenNewActivity(this);
        } else {
            // action is set before the thread starts, so that thread's initData sends the praise
            // request.
            action = ACTION_PRAISE;
            runTaskThread = new RunTaskThread(this, handler, this);
            runTaskThread.start();
        }
    }

    /**
     * Collect taps work both ways; loadData decides from the label whether the reply was for
     * collecting or removing.
     */
    private void onClickCollect() {
        if (Constants.user == null) {
            Utils.isLoginAndOpenNewActivity(this);
            return;
        }
        action = ACTION_COLLECT;
        runTaskThread = new RunTaskThread(this, handler, this);
        runTaskThread.start();
    }

    private void setPraiseStyle(Book book) {
        // A null or zero iszan shows the not-praised style.
        if (book != null && book.iszan != null && book.iszan != 0) {
            mPraiseView.setText("已赞");
            mPraiseBtn.setBackgroundResource(R.drawable.praise1);
            mPraiseView.setTextColor(getResources().getColor(R.color.color_red));
        } else {
            mPraiseView.setText("赞");
            mPraiseView.setTextColor(getResources().getColor(R.color.color_black1));
            mPraiseBtn.setBackgroundResource(R.drawable.praise);
        }
    }

    private void setCollectStyle(Book book) {
        // Only 0 shows the not-collected label, which onClickCollect's reply handling reads back;
        // every other value shows the collected style.
        if (book.isshoucang == 0) {
            mCollectView.setText("收藏");
            mCollectView.setTextColor(getResources().getColor(R.color.color_black1));
            mCollectBtn.setBackgroundResource(R.drawable.collection);
        } else {
            mCollectBtn.setBackgroundResource(R.drawable.collection1);
            mCollectView.setText("已收藏");
            mCollectView.setTextColor(getResources().getColor(R.color.color_red));
        }
    }

    private void showCommentActity() {
        // Passes the book id and asks the input screen to offer a star rating, with request code
        // 1.
        Intent intent = new Intent(this, InputCommentDialogActivity.class);
        intent.putExtra("id", book.id);
        intent.putExtra("hasStar", true);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any return, whatever its codes, reloads the book and comments from page 1, so a new
        // comment appears in a rebuilt list.
        init();
        super.onActivityResult(requestCode, resultCode, data);
    }

    // 按评论条数撑开列表高度，第一页后滚回顶部
    Handler handler2 = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // This handler is created while the activity is constructed on the main thread, so it
            // runs there and can resize views.
            int count = mListView.getChildCount();
            // 105 is the row height used when no row has been laid out yet.
            int h = 105;
            if (count > 0) {
                h = mListView.getChildAt(0).getHeight();
            }
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) mListView.getLayoutParams();
            // Assumes equal rows: 12 comments with a first row 80 pixels high give a list 960
            // pixels tall, long enough to show every row without scrolling the list itself.
            param.height = commentListAdapter.mDatas.size() * h;
            mListView.setLayoutParams(param);

            ScrollView scrollView = (ScrollView) BookDetailCommentActivity.this.findViewById(R.id.xxxSV);

            // Only the first page scrolls the outer view back to the top; later pages keep the
            // reader's position.
            if (msg.arg1 == 1)
                scrollView.smoothScrollTo(0, 0);
        }
    };
}
