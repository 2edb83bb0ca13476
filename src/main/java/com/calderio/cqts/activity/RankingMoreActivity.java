/*
 * Lists the books of one ranking channel, passed in as the "channel" extra, in one of three orders
 * chosen by the sort buttons, with paging, pull to refresh, a play button and tap to open a book.
 * action holds the order (1, 2 or 3). It is sent both as the order argument of
 * getRankingChannelList and as arg1 of the reply, which the handler checks against the current
 * action. Choosing an order, and each onStop, clear resultData and the adapter so the next load
 * starts again at page 1. loadData builds the adapter from the first page and appends later ones.
 */
package com.calderio.cqts.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.calderio.cqts.R;
import com.calderio.cqts.adapter.MoreBookListAdapter;
import com.calderio.cqts.beans.Book;
import com.calderio.cqts.beans.Channel;
import com.calderio.cqts.beans.ResultData;
import com.calderio.cqts.client.ClientTools;
import com.calderio.cqts.play.Player;
import com.calderio.cqts.play.PlayerManager;
import com.calderio.cqts.utils.MeijiaHandler;
import com.calderio.cqts.utils.RunTaskThread;
import com.calderio.cqts.utils.Utils;
import com.calderio.cqts.view.CommonListView;
import com.calderio.cqts.view.RefreshableView;

public class RankingMoreActivity extends BaseActivity implements View.OnClickListener{
    MeijiaHandler handler;
    private CommonListView mListView;
    private Button mLeftBtn;
    private TextView mListTitleView;
    private Button mPlayBtn;
    private Button mSortBtn1;
    private Button mSortBtn2;
    private Button mSortBtn3;
    MoreBookListAdapter moreBookListAdapter;
    ResultData<Book> resultData;
    Channel channel;
    int action = 1;
    RunTaskThread runTaskThread;
    private RefreshableView rankingRefreshableView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ranking_more);
        channel = getIntent().getParcelableExtra("channel");
        initView();
    }

    public void initView() {
    	// Messages other than what 1, such as the error and no-network messages, are always passed
    	// on.
    	handler = new MeijiaHandler(this, this) {
    		@Override
    		public void handleMessage(Message msg) {
    			// A page of an order the user has since left carries that order in arg1 and is
    			// dropped, so it lands in no other order's list.
    			if (msg.what != 1 || msg.arg1 == action)
    				super.handleMessage(msg);
    		}
    	};
        mLeftBtn = (Button) findViewById(R.id.left);
        mListTitleView = (TextView) findViewById(R.id.list_title);
        mPlayBtn = (Button) findViewById(R.id.play_btn);
        mListView = (CommonListView) findViewById(R.id.List_view);
        mSortBtn1 = (Button) findViewById(R.id.sort_btn1);
        mSortBtn2 = (Button) findViewById(R.id.sort_btn2);
        mSortBtn3 = (Button) findViewById(R.id.sort_btn3);

        rankingRefreshableView = (RefreshableView) findViewById(R.id.rankingRefreshableView);
        
        mLeftBtn.setOnClickListener(this);
        mPlayBtn.setOnClickListener(this);
        mSortBtn1.setOnClickListener(this);
        mSortBtn2.setOnClickListener(this);
        mSortBtn3.setOnClickListener(this);

        mListTitleView.setText(channel == null ? "" : channel.mingcheng);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
					// Taps before any page has loaded, or on an empty list, do nothing; otherwise
					// the position indexes the adapter's list directly.
					if(moreBookListAdapter != null && moreBookListAdapter.mDatas != null && !moreBookListAdapter.mDatas.isEmpty())
						showBookDetailActivity(moreBookListAdapter.mDatas.get(position));
			}
		});
		rankingRefreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
			@Override
			public void onRefresh() {
				// Without a network the refresh only sends what 2 with no obj instead of loading.
				if(!Utils.isNetworkConnected(RankingMoreActivity.this)){
			   	    Message msg = handler.obtainMessage();
					msg.what = 2;
					msg.sendToTarget();
				}else{
					// resultData is not cleared here, so a refresh asks for resultData.nextPage
					// and appends it, and with nextPage -1 it sends nothing. initData runs on
					// whatever thread calls onRefresh, not on a RunTaskThread.
					initData();
				}
				// Reached after the request returns or the error is sent, in both branches.
				rankingRefreshableView.finishRefreshing();
			}
		}, 104);
    }
    
    protected void onResume() {
    	super.onResume();
		// Checked on every resume so the icon follows Player.isPlaying() each time the screen
		// comes back.
		if(Player.isPlaying()) {
			mPlayBtn.setBackgroundResource(R.drawable.play_pause_ico_bg);
		}else {
			mPlayBtn.setBackgroundResource(R.drawable.play_ico_bg);
		}
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left:{
                finish();
            }
            break;
            case R.id.sort_btn1:{
            	// Each order button sets action and drops the loaded pages and adapter, so the
            	// next page requested is 1. It then marks itself with table_two1 and red text,
            	// gives the other two table_two and color_000, and starts a load.
            	action = 1;
            	resultData = null;
            	moreBookListAdapter = null;
                mSortBtn1.setBackgroundResource(R.drawable.table_two1);
                mSortBtn2.setBackgroundResource(R.drawable.table_two);
                mSortBtn3.setBackgroundResource(R.drawable.table_two);
                mSortBtn1.setTextColor(getResources().getColor(R.color.color_red));
                mSortBtn2.setTextColor(getResources().getColor(R.color.color_000));
                mSortBtn3.setTextColor(getResources().getColor(R.color.color_000));
    			runTaskThread = new RunTaskThread(this, handler, this);
    			runTaskThread.start();
            }break;
            case R.id.sort_btn2:{
            	action = 2;
            	resultData = null;
            	moreBookListAdapter = null;
                mSortBtn1.setBackgroundResource(R.drawable.table_two);
                mSortBtn2.setBackgroundResource(R.drawable.table_two1);
                mSortBtn3.setBackgroundResource(R.drawable.table_two);
                mSortBtn1.setTextColor(getResources().getColor(R.color.color_000));
                mSortBtn2.setTextColor(getResources().getColor(R.color.color_red));
                mSortBtn3.setTextColor(getResources().getColor(R.color.color_000));
    			runTaskThread = new RunTaskThread(this, handler, this);
    			runTaskThread.start();
            }break;
            case R.id.play_btn:{
				PlayerManager.startRecentPlay(this);
            }break;
            case R.id.sort_btn3:{
            	action = 3;
            	resultData = null;
            	moreBookListAdapter = null;
                mSortBtn1.setBackgroundResource(R.drawable.table_two);
                mSortBtn2.setBackgroundResource(R.drawable.table_two);
                mSortBtn3.setBackgroundResource(R.drawable.table_two1);
                mSortBtn1.setTextColor(getResources().getColor(R.color.color_000));
                mSortBtn2.setTextColor(getResources().getColor(R.color.color_000));
                mSortBtn3.setTextColor(getResources().getColor(R.color.color_red));
    			runTaskThread = new RunTaskThread(this, handler, this);
    			runTaskThread.start();
            }break;
            default:
                break;
        }
    }
    
    public void initData() {
    	if(resultData != null && resultData.nextPage == -1){//没有下一页了。
    		return;
    	}
    	
        Message msg = handler.obtainMessage();
        // A missing channel is requested with an empty id.
        String channelId = channel == null ? "" : channel.id;
        try {
        	msg.what = 1;
        	// arg1 is set before the request, so the same value picks the order on the server and
        	// tags the reply. On failure the message becomes what 2 and passes the handler
        	// regardless of order.
        	msg.arg1 = action;
            msg.obj = ClientTools.getInstance().getRankingChannelList(channelId, msg.arg1, resultData == null ? 1 : resultData.nextPage);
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
            resultData = (ResultData<Book>) result;
            if(moreBookListAdapter == null) {
	            moreBookListAdapter = new MoreBookListAdapter(this);
	            // The first page's list object becomes the adapter's list, so later pages are
	            // appended into that same object.
	            moreBookListAdapter.mDatas = resultData.list;
	            mListView.setAdapter(moreBookListAdapter);
            }else {
            	moreBookListAdapter.mDatas.addAll(resultData.list);
                moreBookListAdapter.notifyDataSetChanged();
            }
            
            // Gets the whole accumulated list, not just the new page, along with the next page
            // number.
            mListView.setContext(moreBookListAdapter.mDatas, handler, this, resultData.nextPage);
        }
    }
    
    protected void onStart() {
    	super.onStart();
		runTaskThread = new RunTaskThread(this, handler, this);
		runTaskThread.start();
    }
    
    @Override
    protected void onStop() {
    	// With both cleared, the load that onStart starts on return fetches page 1 again in the
    	// order last chosen, and loadData builds a new adapter.
    	resultData = null;
    	moreBookListAdapter = null;
    	super.onStop();
    }
    
    private void showBookDetailActivity(Book book) {
		Intent intent = new Intent();
		intent.setClass(this, BookDetailActivity.class);
		intent.putExtra("book", book);
		// Opens BookDetailActivity with its FLAG_COMMENT value under FLAG_DETAIL, passing the
		// tapped book.
		intent.putExtra(BookDetailActivity.FLAG_DETAIL, BookDetailActivity.FLAG_COMMENT);
		Utils.startActivity(this, intent);
    }
}
