/*
 * Builds the category page: a grid of categories under an advert scroller, inside a
 * pull-to-refresh view. It first draws the copy cached in shared preferences, and init then starts
 * a RunTaskThread with this view and its MeijiaHandler. initData fetches the category list and
 * posts it as message 1, or posts message 2 with an error text. loadData caches a result and
 * redraws it. setStyle keeps fenleilist in classfyList for clicks, then posts to handler2, which
 * resizes the grid to fit all its rows. A tapped category opens SortDetail1Activity when its
 * erjifenlei is "1", and SortDetail3Activity otherwise.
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
import android.widget.GridView;

import com.calderio.cqts.R;
import com.calderio.cqts.activity.SortDetail1Activity;
import com.calderio.cqts.activity.SortDetail3Activity;
import com.calderio.cqts.adapter.ClassfyAdapter;
import com.calderio.cqts.beans.Classfy;
import com.calderio.cqts.beans.ClassfyChannel;
import com.calderio.cqts.client.ClientTools;
import com.calderio.cqts.utils.Constants;
import com.calderio.cqts.utils.MeijiaHandler;
import com.calderio.cqts.utils.RunTaskThread;
import com.calderio.cqts.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class IndexSortView {
	/** 分类适配器 **/
	ClassfyAdapter classfyAdapter;
	
	public View mView;
	/** 上下文 **/
	private Context mContext;
	
	private RefreshableView indexRefreshableView2;
	private GridView classfyGridView;
	public ImageAutoScrollView classfySV;
	
	Gson gson = new Gson();
	
	MeijiaHandler handler;
	/**
	 * This is the same list the grid adapter shows, so a grid click index maps straight to its
	 * item.
	 */
	List<Classfy> classfyList;
	
	RunTaskThread runTaskThread;
	
	public IndexSortView(Context context, ViewGroup group){
		mContext = context;
		mView = LayoutInflater.from(context).inflate(R.layout.activity_index_sort, group, false);
		initView();
		setListener();
		loadLocalData();
	}
	
	public void init() {
		runTaskThread = new RunTaskThread(mContext, handler, this);
		runTaskThread.start();
	}

	/**
	 * 加载本地缓存信息
	 */
	private void loadLocalData() {
		Object obj = Utils.getSharedPreferencesData(mContext, Constants.CLASSFY_CACHE_INFO, String.class);
		if(obj != null){
			// TypeToken keeps the Classfy type argument so Gson builds Classfy items.
			ClassfyChannel<Classfy> cc = gson.fromJson(obj.toString(), new TypeToken<ClassfyChannel<Classfy>>(){}.getType());
			setStyle(cc);
		}
	}
	
	private void initView(){
		
		handler = new MeijiaHandler(mContext, this);
		
		indexRefreshableView2=(RefreshableView) mView.findViewById(R.id.indexRefreshableView2);
		
		classfyGridView=(GridView) mView.findViewById(R.id.classfyGridView);
		classfySV=(ImageAutoScrollView) mView.findViewById(R.id.classfySV);
	}
	
	/**
	 * 设置监听器
	 */
	private void setListener(){
		classfyGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
				// Clicks need a network; otherwise message 2 is posted and nothing opens.
				if(!Utils.isNetworkConnected(mContext)){
					Message msg = handler.obtainMessage();
					msg.what = 2;
					msg.sendToTarget();
				}else if(classfyList !=null && !classfyList.isEmpty()){
					// index comes from the grid, whose adapter was built on this same list.
					showClassfyDetailActivity(classfyList.get(index));
				}
			}
		});
		
		indexRefreshableView2.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
			@Override
			public void onRefresh() {
				if(!Utils.isNetworkConnected(mContext)){
					Message msg = handler.obtainMessage();
					msg.what = 2;
					msg.sendToTarget();
				}else{
					initData();
				}
				indexRefreshableView2.finishRefreshing();
			}
		}, 2);
	}
	
	/**
	 * 从服务器加载数据、并显示
	 */
	public void initData() {
		Message msg = handler.obtainMessage();
		try{
			msg.what = 1;
			msg.obj = ClientTools.getInstance().getClassfyList();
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
			ClassfyChannel<Classfy> cc = (ClassfyChannel<Classfy>) data;
			// The cache is written only for a non-null result, so a failed fetch keeps the
			// previous copy.
			Utils.saveSharedPreferences(mContext, Constants.CLASSFY_CACHE_INFO, gson.toJson(cc));
			setStyle(cc);
		}
	}
	
	/**
	 * 分类样式设置
	 * @param cc
	 */
	private void setStyle(ClassfyChannel<Classfy> cc){
		if(cc !=null){
			// Must be set before handler2 runs, because handler2 reads its size.
			classfyList = cc.fenleilist;
			classfyAdapter=new ClassfyAdapter(mContext, cc.fenleilist);
			classfyGridView.setAdapter(classfyAdapter);
			classfySV.initData(cc.guanggaolist);
			
			// The resize is posted instead of run inline, so it runs after the current message,
			// once the grid has had its turn to lay out the new children.
			Message msg = handler2.obtainMessage();
			msg.sendToTarget();
		}
	}
	
	/**
	 * A Handler built without a Looper binds to the thread that constructs this object.
	 */
	Handler handler2 = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Fails if fenleilist was null. Rows are size/3 rounded up: 7 items of height 100
			// give 3 rows, 300px.
			int size = classfyList.size();
			int singleHeight = 100;
			if(size > 0){
				// The first child's height is used for every row.
				singleHeight = classfyGridView.getChildAt(0).getHeight();
			}
			
			ViewGroup.LayoutParams params = classfyGridView.getLayoutParams();
			params.height = ((size + 2)/3) * singleHeight;
			
			classfyGridView.setLayoutParams(params);
		}
	};
	
	/**
	 * 展示 分类详细内容
	 * @param classfy 分类
	 */
	private void showClassfyDetailActivity(Classfy classfy) {
		
		if(!Utils.isNetworkConnected(mContext)){
			Message msg = handler.obtainMessage();
			msg.what = 2;
			msg.sendToTarget();
			return;
		}
		
		Intent intent = new Intent();
		// The constant is placed first in equals, so a null erjifenlei falls through to
		// SortDetail3Activity.
		if("1".equals(classfy.erjifenlei)){
			intent.setClass(mContext, SortDetail1Activity.class);
		}else{
			intent.setClass(mContext, SortDetail3Activity.class);
		}
		intent.putExtra("classfy", classfy);
		Utils.startActivity(mContext, intent);
	}
}
