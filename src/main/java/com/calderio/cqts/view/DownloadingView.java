/*
 * Runs one shared screen that lists unfinished downloads and lets the user pause, resume or delete
 * all of them at once. The caller first hands it a context and a layout through
 * setDownloadingView, then calls init, which wires the buttons and pull-to-refresh and starts a
 * RunTaskThread with a MeijiaHandler. initData reads the downloading list from local storage,
 * fetches each parent book's details, and posts the list to that handler as message 1; loadData
 * installs such a list in a new adapter. Download callbacks find items by id, update or move them,
 * and repaint only rows on screen.
 */
package com.calderio.cqts.view;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calderio.cqts.R;
import com.calderio.cqts.adapter.DownloadingListAdapter;
import com.calderio.cqts.beans.Book;
import com.calderio.cqts.beans.BookItem;
import com.calderio.cqts.client.ClientTools;
import com.calderio.cqts.download.DownLoadBookListener;
import com.calderio.cqts.download.DownLoadFile;
import com.calderio.cqts.download.DownLoadManagerPool;
import com.calderio.cqts.utils.Constants;
import com.calderio.cqts.utils.MeijiaHandler;
import com.calderio.cqts.utils.RunTaskThread;
import com.calderio.cqts.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadingView implements View.OnClickListener,DownLoadBookListener{
	public static final int MODEL_DELETE = 1;
	public static final int MODEL_DOWNLOAD = 2;
	private Context mContext;
	private View mView;
	private CommonListView mListView;
	private Button mPauseBtn;
	private Button mStartBtn;
	private Button mDeleteBtn;
	/**
	 * Parent book details keyed by parentId, filled by initData and read by downloadFinish.
	 * Entries outlive reloads, so a parent is fetched again only if its earlier fetch failed and
	 * left no entry.
	 */
	private Map<String,Book> mBookMap = Collections.synchronizedMap(new HashMap<String, Book>());
	// Empty, not null, until a load brings a list: the buttons may be pressed before that.
	private List<BookItem> mBookItemDownList = new ArrayList<BookItem>();
	private DownloadingListAdapter mDownloadingListAdapter;
	
	/**
	 * One instance per process: setDownloadingView swaps in a new context and layout, while the
	 * list and book map carry over.
	 */
	private static DownloadingView mDownloadingView;
	
	private DownloadingView(){
	}
	
	public static synchronized DownloadingView getInstance(){
		if(mDownloadingView == null){
			mDownloadingView = new DownloadingView();
		} 
   	    return mDownloadingView;
	}
	/**
	 * Must run before init, because initView looks up every widget in this view and builds the
	 * handler from this context.
	 */
	public void setDownloadingView(Context context,View view){
		mContext = context;
		mView = view;
	}
	/**
	 * initView must come first, since refreshData passes the handler it creates to the new thread.
	 */
	public void init(){
		initView();
		refreshData();
	}
	public void refreshData(){
		runTaskThread = new RunTaskThread(mContext, handler,this);
        runTaskThread.start();
	}
	
	private void initView() {
		handler = new MeijiaHandler(mContext,this);
		handler.setShowDialog(false);
		favRefreshableView = (RefreshableView)mView.findViewById(R.id.favRefreshableView);
        mListView = (CommonListView)mView.findViewById(R.id.List_view);
        mPauseBtn = (Button)mView.findViewById(R.id.pause_btn);
		mStartBtn = (Button)mView.findViewById(R.id.start_btn);
		mDeleteBtn = (Button)mView.findViewById(R.id.delete_btn);
        setListener();
	}
	private void setListener() {
		mPauseBtn.setOnClickListener(this);
		mStartBtn.setOnClickListener(this);
		mDeleteBtn.setOnClickListener(this);
		favRefreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
            @Override
            public void onRefresh() {
            	
            	// Without a network the handler gets message 2 instead of a reload; the pull indicator
            	// is closed either way.
            	if(!Utils.isNetworkConnected(mContext)){
					Message msg = handler.obtainMessage();
        			msg.what = 2;
        			msg.sendToTarget();
				}else{
					refreshData();
				}
            	favRefreshableView.finishRefreshing();
            }
        }, 100);
	}

	public int mEditModel =MODEL_DOWNLOAD;
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.pause_btn:
			pauseAll();
			break;
		case R.id.start_btn:
			startAll();
			break;
		case R.id.delete_btn:
			deleteAll();
			break;
		}
		
	}

	/**
	 * Only rows that currently have child views get the new label and background, but the pool
	 * receives the whole list, including items off screen.
	 */
	private void startAll() {
		for(int i=0;i<mListView.getChildCount();i++){
			TextView statusBtn = (TextView)mListView.getChildAt(i).findViewById(R.id.download_status_btn);
			statusBtn.setText("暂停");
			((Button)mListView.getChildAt(i).findViewById(R.id.download_status_btn)).setBackgroundResource(R.drawable.button07_bg);
		}
		DownLoadManagerPool.getInstance().startAllTask(mBookItemDownList);
	}
  
	/**
	 * Each item's state is written to local storage through updateDownloading before the pool
	 * pauses all the tasks.
	 */
	private void pauseAll() {
		for(int i=0;i<mBookItemDownList.size();i++){
			View child = mListView.getChildAt(i);
			// rows scrolled out of view have no child view
			if(child != null){
				TextView statusBtn = (TextView)child.findViewById(R.id.download_status_btn);
				statusBtn.setText("继续");
				((Button)child.findViewById(R.id.download_status_btn)).setBackgroundResource(R.drawable.button06_bg);
			}
			BookItem tempBookDown = mBookItemDownList.get(i);
			DownLoadFile.updateDownloading(mContext, tempBookDown);
		}
		DownLoadManagerPool.getInstance().pauseAllTask(mBookItemDownList);
	}
	
	/**
	 * Order matters: tasks are paused before the pool drops them. The list is then cleared in
	 * place and the adapter told, and only after that are the stored records deleted. With no
	 * adapter yet, only the pool and storage change.
	 */
	private void deleteAll() {
		DownLoadManagerPool.getInstance().pauseAllTask(mBookItemDownList);
		DownLoadManagerPool.getInstance().removeAllTask();
		mBookItemDownList.clear();
		if(mDownloadingListAdapter != null){
			mDownloadingListAdapter.setData(mBookItemDownList);
			mDownloadingListAdapter.notifyDataSetChanged();
		}
		DownLoadFile.deleteAllDownloadingFile(mContext);
	}
	
	/**
	 * The position argument is not used; the item is found by id, because earlier removals shift
	 * indexes. Its record moves from the downloading store to the downloaded store with its parent
	 * Book. That Book is null when the parent's detail fetch failed. The item then leaves the list
	 * and the pool. An unknown id changes nothing.
	 */
	@Override
	public void downloadFinish(int position, String id) {
		int postionById= getPostionById(id);
		if(postionById >= 0 && mBookItemDownList != null && mBookItemDownList.size()>postionById && mBookItemDownList.get(postionById)!=null){
			BookItem bookItemDown = mBookItemDownList.get(postionById);
			DownLoadFile.deleteDownloadingFile(mContext, bookItemDown.id);
			DownLoadFile.addBookItemDownLoaded(mContext, bookItemDown,mBookMap.get(bookItemDown.parentId));
			mBookItemDownList.remove(postionById);
			if(mDownloadingListAdapter != null){
				mDownloadingListAdapter.setData(mBookItemDownList);
				mDownloadingListAdapter.notifyDataSetChanged();
			}
			
			DownLoadManagerPool.removeTask(bookItemDown.id);
		}
	}

	/**
	 * Percent and progress are stored on the item itself, then the on-screen row is repainted. For
	 * example, item 7 with first visible position 5 is child 2.
	 */
	@Override
	public void onProgressChange(int position, String percent,int progress, String id) {
		int postionById= getPostionById(id);
		if(postionById >= 0 && mBookItemDownList != null && mBookItemDownList.size()>postionById && mBookItemDownList.get(postionById)!=null){
			BookItem bookItemDown = mBookItemDownList.get(postionById);
			bookItemDown.currentPercent = percent;
			bookItemDown.currentProgress = progress;
		}
		// The list's children are its visible rows. Also reached with postionById of -1;
		// getChildAt then returns null, so an unknown id or a row off screen stops here.
		int child = postionById - mListView.getFirstVisiblePosition();
		if(mListView.getChildAt(child)==null || mListView.getChildAt(child).findViewById(R.id.book_percent)==null){
			return;
		}
		TextView tv = (TextView)mListView.getChildAt(child).findViewById(R.id.book_percent);
		tv.setText(percent);
		((ProgressBar)mListView.getChildAt(child).findViewById(R.id.progress_bar)).setProgress(progress);
	}
	
   /**
    * A linear search that returns the index of the first item whose id equals the given one.
    */
   private int getPostionById(String id) {
		if(id == null || mBookItemDownList == null){
			return -1;
		}
		for(int i=0;i<mBookItemDownList.size();i++){
			BookItem bookItemDown = mBookItemDownList.get(i);
			if(id.equals(bookItemDown.id)){
				return i;
			}
		}
		return -1;
	}
   
    private MeijiaHandler handler;
	/**
	 * Sends exactly one message. It is message 1 with the list, which may be null, after fetching
	 * details for each parent not yet in mBookMap. The fetch uses the logged-in user's id, or an
	 * empty string. A failed detail fetch is only printed and the list still goes out. Any other
	 * exception turns the message into 2 with an error text.
	 */
	public void initData(){
		Message msg = handler.obtainMessage();
		try {
			msg.what = 1;
			List<BookItem> bookItemDownList = DownLoadFile.getBookItemDowningList(mContext);
			if(bookItemDownList != null){
				for(int i=0;i<bookItemDownList.size();i++){
					BookItem bookItemDown = bookItemDownList.get(i);
					if(bookItemDown != null && !mBookMap.containsKey(bookItemDown.parentId)){
						try {
							Book book =  ClientTools.getInstance().getBookDetail(bookItemDown.parentId,(Constants.user == null ? "" : Constants.user.userid));
							mBookMap.put(bookItemDown.parentId, book);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			msg.obj = bookItemDownList;
		} catch (Exception e) {
			e.printStackTrace();
			msg.what = 2;
			msg.obj = "服务器异常";
		}
		msg.sendToTarget();
	}
		
	/**
	 * A null object leaves the current list and adapter untouched. Otherwise the list field is
	 * replaced, so later removals and clears act on this list object.
	 */
	public void loadData(Object obj){
		if(obj != null){
			mBookItemDownList = (List<BookItem>) obj;
			mDownloadingListAdapter = new DownloadingListAdapter(mContext,mBookItemDownList,this);
			mListView.setAdapter(mDownloadingListAdapter);
		}
	}
	RefreshableView favRefreshableView;
	RunTaskThread runTaskThread;
	public ListView getListView() {
		return mListView;
	}

	public List<BookItem> getBookItemList() {
		return mBookItemDownList;
	}

	public View getView() {
		return mView;
	}
}
