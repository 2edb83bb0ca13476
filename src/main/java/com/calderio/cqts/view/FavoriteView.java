/*
 * Shows a paged list of books from the server: favorites for type 1 and purchases otherwise, with
 * a JSON copy kept in shared preferences. The constructor inflates the layout, wires item clicks
 * and pull-to-refresh, and shows the cached list at once. init resets paging and starts a
 * RunTaskThread with a MeijiaHandler. initData fetches the next page and posts it as message 1.
 * loadData appends that page, updates the empty hint, passes the data and next page to the list
 * view, and writes the whole list back to the cache.
 */
package com.calderio.cqts.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.calderio.cqts.R;
import com.calderio.cqts.activity.BookDetailActivity;
import com.calderio.cqts.adapter.FavoriteListAdapter;
import com.calderio.cqts.beans.Book;
import com.calderio.cqts.beans.ResultData;
import com.calderio.cqts.client.ClientTools;
import com.calderio.cqts.utils.Constants;
import com.calderio.cqts.utils.MeijiaHandler;
import com.calderio.cqts.utils.RunTaskThread;
import com.calderio.cqts.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class FavoriteView {
	private Context mContext;
	public View mView;
	private CommonListView mListView;
	private TextView mResultHint;
	RefreshableView favRefreshableView;
	MeijiaHandler handler;
	FavoriteListAdapter favoriteListAdapter;
	RunTaskThread runTaskThread;

	ResultData<Book> resultData;
	Book book;
	/**
	 * 1 means favorites and 2 means purchases. Any other value reads and writes no cache, sets no
	 * hint text and fetches purchases.
	 */
	int type = 1;
	
	public FavoriteView(Context context,ViewGroup root,int type){
		mContext = context;
		mView = LayoutInflater.from(context).inflate(R.layout.list_layout_download, root,false);
		this.type = type;
		initView();
		setListener();
		loadLocalData();
	}
	
	  /**
	   * Clearing resultData makes the next fetch start at page 1. Clearing the adapter makes
	   * loadData build a new adapter instead of appending.
	   */
	  public void init(){
		    resultData = null;
		    favoriteListAdapter = null;
			runTaskThread = new RunTaskThread(mContext, handler,this);
	        runTaskThread.start();
	}
	
	/**
	 * The cached list goes into a local adapter, not favoriteListAdapter. Item clicks check
	 * favoriteListAdapter, so they open nothing until the first loadData replaces this adapter.
	 */
	private void loadLocalData(){
		Object tmp = null;
		if(type == 1){
			tmp = Utils.getSharedPreferencesData(mContext, Constants.FAVORITE_CACHE_INFO, String.class);
		} else if(type == 2){
			tmp = Utils.getSharedPreferencesData(mContext, Constants.BUY_CACHE_INFO, String.class);
		}
		
		if(tmp != null){
			List<Book> datas = gson.fromJson(tmp.toString(), new TypeToken<List<Book>>(){}.getType());
			if(datas != null){
				FavoriteListAdapter adapter = new FavoriteListAdapter(mContext,this,type);
				adapter.mDatas = datas;
				mListView.setAdapter(adapter);
			}
		}
	}
	
	Gson gson = new Gson();
	private void initView() {
		handler = new MeijiaHandler(mContext,this);
		mListView = (CommonListView)mView.findViewById(R.id.List_view);
		mResultHint = (TextView)mView.findViewById(R.id.result_hint);
		favRefreshableView = (RefreshableView)mView.findViewById(R.id.favRefreshableView);
	}
	public void setListener() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Without a network only message 2 is sent; otherwise the clicked position indexes
				// the loaded data.
				if(!Utils.isNetworkConnected(mContext)){
					Message msg = handler.obtainMessage();
        			msg.what = 2;
        			msg.sendToTarget();
				}else{
					if(favoriteListAdapter != null && favoriteListAdapter.mDatas != null && !favoriteListAdapter.mDatas.isEmpty()){
						showBookDetailActivity(favoriteListAdapter.mDatas.get(position));
					}
				}
			}
		});
		favRefreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
            @Override
            public void onRefresh() {
            	if(!Utils.isNetworkConnected(mContext)){
					Message msg = handler.obtainMessage();
        			msg.what = 2;
        			msg.sendToTarget();
				}else{
					init();
				}
            	favRefreshableView.finishRefreshing();
            }
        }, 100);
	}
	
	/**
	 * Pages follow resultData.nextPage: with no result yet it asks for page 1, and after a result
	 * with nextPage 2 it asks for page 2. Once nextPage is -1 it returns without sending any
	 * message. A failure sends message 2 with an error text.
	 */
	public void initData(){
		Message msg = handler.obtainMessage();
		try {
			msg.what = 1;
			if(resultData != null){
				if(resultData.nextPage==-1){
					return;
				}
			}
			if(type == 1){
				msg.obj = ClientTools.getInstance().getMyFavoriteList((Constants.user == null ? "" : Constants.user.userid),(resultData != null ? resultData.nextPage : 1));
			}else{
				msg.obj = ClientTools.getInstance().getMyBookList((Constants.user == null ? "" : Constants.user.userid),(resultData != null ? resultData.nextPage : 1));
			}
		} catch (Exception e) {
			e.printStackTrace();
			msg.what = 2;
			msg.obj = "服务器异常";
		}
		msg.sendToTarget();
	}
		
	public void loadData(Object obj){
		if(obj != null && ((ResultData<Book>) obj).list != null && ((ResultData<Book>) obj).list.size() != 0){
			mResultHint.setVisibility(View.GONE);
		} else{
			mResultHint.setVisibility(View.VISIBLE);
			if(type == 1){
				mResultHint.setText("尚未收藏书籍，您可以到“听书”频道中挑选您喜欢的作品。");
			} else if(type ==2){
				mResultHint.setText("您尚未购买过书籍，可以到“听书”频道中挑选您喜欢的作品哦。");
			}
		}
		// A null result counts as an empty last page.
		resultData =  obj != null ? ((ResultData<Book>) obj) : new ResultData<Book>();
		// The first page's list becomes the adapter's data and later pages are appended to it, so
		// it holds every page loaded since init.
		if(favoriteListAdapter == null){
			favoriteListAdapter = new FavoriteListAdapter(mContext,this,type);
			favoriteListAdapter.mDatas = resultData.list;
			mListView.setAdapter(favoriteListAdapter);
		}else if(resultData.list != null){
			favoriteListAdapter.mDatas.addAll(resultData.list);
			favoriteListAdapter.notifyDataSetChanged();
		}
		mListView.setContext(favoriteListAdapter.mDatas,handler,this,resultData.nextPage);
		
		// The whole accumulated list is stored, so the next construction shows all pages loaded so
		// far.
		if(type == 1){
			Utils.saveSharedPreferences(mContext, Constants.FAVORITE_CACHE_INFO, gson.toJson(favoriteListAdapter.mDatas));
		}else if(type == 2){
			Utils.saveSharedPreferences(mContext, Constants.BUY_CACHE_INFO, gson.toJson(favoriteListAdapter.mDatas));
		}
	}
	
	
	/**
	 * Sizes the list view to 140 pixels plus 140 per item; for example, 3 items give 560.
	 */
	Handler handler2 = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(favoriteListAdapter.mDatas !=null){
		        int count = favoriteListAdapter.mDatas.size();
				int height = 70*2;
				for(int i=0;i<count;i++){
					   height += 70*2;
				}
					    
				ViewGroup.LayoutParams lp = mListView.getLayoutParams();
				if(lp==null){
					lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,height);
				}else{
					lp.height = height;
				}
				mListView.setLayoutParams(lp); 
			}
		};
	};
	
	/**
	 * Passes the Book itself as the "book" extra, with FLAG_COMMENT under FLAG_DETAIL.
	 */
	private void showBookDetailActivity(Book book) {
		Intent intent = new Intent();
		intent.setClass(mContext, BookDetailActivity.class);
		intent.putExtra("book", book);
		intent.putExtra(BookDetailActivity.FLAG_DETAIL, BookDetailActivity.FLAG_COMMENT);
		Utils.startActivity(mContext, intent);
	}

}
