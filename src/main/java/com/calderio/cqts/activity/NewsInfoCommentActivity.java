/*
 * Shows a news page in a WebView above a paged comment list and lets the user open a comment input
 * screen for the same id. Each onStart clears the stored page and adapter, then starts a
 * RunTaskThread built on this activity and handler. initData fetches one page of comments for id
 * and sends it to handler as what 1, or an error text as what 2. loadData appends that page to the
 * adapter, hands it and the next page number to the list view, then posts to resizeHandler, which
 * sets the list height to fit every row inside the scrolling page.
 */
package com.calderio.cqts.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calderio.cqts.R;
import com.calderio.cqts.adapter.CommentListAdapter;
import com.calderio.cqts.beans.Comment;
import com.calderio.cqts.beans.ResultData;
import com.calderio.cqts.client.ClientTools;
import com.calderio.cqts.utils.MeijiaHandler;
import com.calderio.cqts.utils.RunTaskThread;
import com.calderio.cqts.view.CommonListView;
import com.calderio.cqts.view.WebScrollView;

import java.util.ArrayList;

public class NewsInfoCommentActivity extends BaseActivity implements View.OnClickListener{
    MeijiaHandler handler;
    private Button mLeftBtn;
    private TextView listTitle;
    private WebView aboutWebView;
    private Button mCommentBtn;
    private CommonListView mListView;
    CommentListAdapter commentListAdapter;
    RunTaskThread runTaskThread;
    private String id;
    ResultData<Comment> resultData;

    /**
     * Created with the activity, so it runs on the main thread's queue after loadData posts to it;
     * the list height is set explicitly from the row count instead of being left to the list.
     */
    Handler resizeHandler = new Handler(){
    	public void handleMessage(Message msg){
    		int height = 105;
    		int count = mListView.getChildCount();
            // 获取列表项的高度
            if (count > 0) {
                View childView = mListView.getChildAt(0);
                height = childView.getHeight();
            }
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mListView.getLayoutParams();
            // Every row is taken to be as tall as the first one: 12 comments with a first row 90
            // px high give 1080 px, and with no child laid out yet 12 rows at 105 give 1260.
            layoutParams.height = commentListAdapter.mDatas.size()*height;
            mListView.setLayoutParams(layoutParams);
            
            WebScrollView scrollView = (WebScrollView)findViewById(R.id.xxxSV);
            // Jumps back to the top after the first page's resize (arg1 1), so the reader lands at
            // the start of the page rather than in the list; later pages keep the reader's place.
            if (msg.arg1 == 1)
                scrollView.smoothScrollTo(0, 0);
    	}
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_info_comment);
        initView();
    }
    public void initView() {
    	handler = new MeijiaHandler(this, this);
        mLeftBtn = (Button) findViewById(R.id.left);
        listTitle = (TextView) findViewById(R.id.list_title);
        aboutWebView = (WebView) findViewById(R.id.aboutWebView);
        mCommentBtn = (Button) findViewById(R.id.comment_btn);
        mListView = (CommonListView) findViewById(R.id.List_view);
        mLeftBtn.setOnClickListener(this);
        mCommentBtn.setOnClickListener(this);
        id = getIntent().getStringExtra("id");
        listTitle.setText(getIntent().getStringExtra("title"));
        aboutWebView.loadUrl(getIntent().getStringExtra("url"));
    }
    
    protected void onStart() {
    	super.onStart();
    	init();
    }
    
	public void init() {
		// Clearing both makes the next load request page 1 and build a fresh adapter, so each
		// onStart, and each return from the comment screen, replaces the list rather than adding
		// to it.
		resultData = null;
		commentListAdapter = null;
		runTaskThread = new RunTaskThread(this, handler, this);
		runTaskThread.start();
    }


    public void onClick(View v) {
        Intent it = new Intent();
        switch (v.getId()) {
            case R.id.left:{
                finish();
            }
            break;
            case R.id.comment_btn:{
            	showCommentActity();
            }break;
            default:
                break;
        }
    }
    
    public void initData() {
        Message msg = handler.obtainMessage();
        try {
            // Returning here sends no message at all, so the last page is never requested twice.
            if (resultData != null && resultData.nextPage == -1) {//没有下一页了。
                return;
            }
            
            // With no page loaded yet the request is for page 1; otherwise it is for the page
            // number the last result reported, such as 2 after the first page.
            msg.obj = ClientTools.getInstance().getBookCommentList(id, resultData == null ? 1 : resultData.nextPage);
            msg.what = 1;
        } catch (Exception e) {
            e.printStackTrace();
            msg.what = 2;
            msg.obj = "服务器异常";
        }
        msg.sendToTarget();
    }
    
    @SuppressWarnings("unchecked")
	public void loadData(Object result) {
        if (result != null) {
            resultData = (ResultData<Comment>) result;
            
            if (commentListAdapter == null) {
            	commentListAdapter = new CommentListAdapter(this);
            	// The adapter gets its own list filled from the first page, so later pages are
            	// added to that list and not to any page's list.
            	commentListAdapter.mDatas = new ArrayList<Comment>();
            	commentListAdapter.mDatas.addAll(resultData.list);
                mListView.setAdapter(commentListAdapter);
            } else {
            	commentListAdapter.mDatas.addAll(resultData.list);
            	commentListAdapter.notifyDataSetChanged();
            }
            mListView.setContext(resultData.list, handler, this, resultData.nextPage);

        	// Resizing is posted rather than done here so the list can lay out the new rows first
        	// and the row height can be measured; arg1 1 marks the first page, the only one the
        	// adapter holds.
        	Message msg = resizeHandler.obtainMessage();
        	msg.arg1 = commentListAdapter.mDatas.size() == resultData.list.size() ? 1 : 0;
        	msg.sendToTarget();
        }
    }
    
    private void showCommentActity() {
		Intent it = new Intent(NewsInfoCommentActivity.this, InputCommentDialogActivity.class);
		it.putExtra("id", id);
		it.putExtra("hasStar", false);
		startActivityForResult(it, 1);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Reloads the comments from page 1 once the input screen returns, whatever its request or
    	// result code.
    	init();
		super.onActivityResult(requestCode, resultCode, data);
	}
}
