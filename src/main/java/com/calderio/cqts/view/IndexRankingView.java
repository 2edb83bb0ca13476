/*
 * Builds the ranking page: an advert scroller on top and one ChannelItemView per channel below,
 * all inside a pull-to-refresh view. The constructor first draws the copy cached in shared
 * preferences. init then starts a RunTaskThread with this view and its MeijiaHandler. initData
 * fetches the ranking channel list and posts it as message 1, or posts message 2 with an error
 * text. loadData caches a result as JSON and redraws it through setStyle.
 */
package com.calderio.cqts.view;

import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.calderio.cqts.R;
import com.calderio.cqts.beans.Channel;
import com.calderio.cqts.beans.ClassfyChannel;
import com.calderio.cqts.client.ClientTools;
import com.calderio.cqts.utils.Constants;
import com.calderio.cqts.utils.MeijiaHandler;
import com.calderio.cqts.utils.RunTaskThread;
import com.calderio.cqts.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class IndexRankingView {

	/** 本视图窗口 **/
	public View mView;
	/** 上下文 **/
	private Context mContext;
	
	private RefreshableView indexRefreshableView3;
	private LinearLayout rankingPanel;
	public ImageAutoScrollView rankingSV;
	
	Gson gson = new Gson();
	
	MeijiaHandler handler;
	
	RunTaskThread runTaskThread;
	
	public IndexRankingView(Context context, ViewGroup group){
		mContext = context;
		mView = LayoutInflater.from(context).inflate(R.layout.activity_index_ranking, group, false);
		initView();
		loadLocalData();
	}
	
	public void init() {
		// handler is created in initView, which the constructor runs, so it is set before this
		// point.
		runTaskThread = new RunTaskThread(mContext, handler, this);
		runTaskThread.start();
	}

	/**
	 * 加载本地缓存信息
	 */
	private void loadLocalData() {
		// Reads the cached JSON string. Nothing is drawn when no cache exists.
		Object obj = Utils.getSharedPreferencesData(mContext, Constants.CHANNEL_CACHE_INFO, String.class);
		if(obj != null){
			// TypeToken keeps the Channel type argument, so Gson builds Channel items and not
			// generic maps.
			ClassfyChannel<Channel> cc = gson.fromJson(obj.toString(), new TypeToken<ClassfyChannel<Channel>>(){}.getType());
			setStyle(cc);
		}
	}
	
	private void initView(){
		
		handler = new MeijiaHandler(mContext, this);
		
		indexRefreshableView3=(RefreshableView) mView.findViewById(R.id.indexRefreshableView3);
		
		rankingPanel=(LinearLayout) mView.findViewById(R.id.rankingPanel);
		rankingSV=(ImageAutoScrollView) mView.findViewById(R.id.rankingSV);
		
		indexRefreshableView3.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
			@Override
			public void onRefresh() {
				// Without a network this only posts message 2 and does not fetch; refreshing stops
				// either way.
				if(!Utils.isNetworkConnected(mContext)){
					Message msg = handler.obtainMessage();
					msg.what = 2;
					msg.sendToTarget();
				}else{
					initData();
				}
				indexRefreshableView3.finishRefreshing();
			}
		}, 3);
	}
	
	/**
	 * 从服务器加载数据、并显示
	 */
	public void initData() {
		Message msg = handler.obtainMessage();
		try{
			msg.what = 1;
			// The fetch runs on whichever thread calls initData. Any exception it throws turns the
			// message into message 2.
			msg.obj = ClientTools.getInstance().getRankingClassfyChannelList();
		}catch(Exception e){
			e.printStackTrace();
			msg.what = 2;
			msg.obj = "服务器异常";
		}
		
		msg.sendToTarget();
	}

	/**
	 * 缓存数据，并显示
	 * @param data 数据
	 */
	@SuppressWarnings("unchecked")
	public void loadData(Object data) {
		if(data != null){
			ClassfyChannel<Channel> cc = (ClassfyChannel<Channel>) data;
			// The cache is overwritten only when a non-null result arrives, so a failed fetch
			// leaves the last stored copy in place.
			Utils.saveSharedPreferences(mContext, Constants.CHANNEL_CACHE_INFO, gson.toJson(cc));
			setStyle(cc);
		}
	}
	
	/**
	 * 排行榜样式设置
	 * @param cc
	 */
	private void setStyle(ClassfyChannel<Channel> cc){
		if(cc !=null){
			rankingSV.initData(cc.guanggaolist);
			// Cleared before rows are added, so each call replaces the rows instead of stacking
			// them.
			rankingPanel.removeAllViews();
			
			if(cc.fenleilist !=null && !cc.fenleilist.isEmpty()){
				for(int i=0;i<cc.fenleilist.size();i++){
					Channel channel = cc.fenleilist.get(i);
					
					ChannelItemView itemView=new ChannelItemView(mContext);
					itemView.initData(channel);
					// Only the last row gets 40 pixels of bottom padding.
					if(i==cc.fenleilist.size()-1){
						itemView.setPadding(0, 0, 0, 40);
					}
					
					rankingPanel.addView(itemView);
				}
			}
		}
	}
}
