/*
 * Feeds a ViewPager up to three pages, built from IndexRecommendView, IndexSortView and
 * IndexRankingView for positions 0, 1 and 2. Each page view is created on its first instantiation,
 * kept in a field and reused afterwards. Its scrolling child (indexISV, classfySV or rankingSV)
 * gets onStart each time the page is added and onStop each time it is removed. The isLoad flag
 * decides whether a newly created page view runs init at once.
 */
package com.calderio.cqts.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.calderio.cqts.view.IndexRankingView;
import com.calderio.cqts.view.IndexRecommendView;
import com.calderio.cqts.view.IndexSortView;

public class IndexPagerAdapter extends PagerAdapter {
	private String[] mDatas;
	private Context mContext;
	/**
	 * Read only when a page view is first created; changing it later with setLoad does not init
	 * views already built.
	 */
	private boolean isLoad = true;

	public IndexPagerAdapter(String[] datas, Context context, boolean isLoad) {
		mDatas = datas;
		mContext = context;
		this.isLoad = isLoad;
	}

	IndexRecommendView indexRecommendView;
	IndexSortView indexSortView;
	IndexRankingView indexRankingView;

	@Override
	public int getCount() {
		// The page count is the length of the title array, while instantiateItem builds views only
		// for positions 0, 1 and 2.
		return mDatas.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the key, so the view must equal that
		// object.
		return view.equals(object);
	}

	/**
	 * Stops the banner of the page being removed; instantiateItem starts it again.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		/** 广播停止接口 */
		if (position == 0 && indexRecommendView != null)
			indexRecommendView.indexISV.onStop();
		if (position == 1 && indexSortView != null)
			indexSortView.classfySV.onStop();
		if (position == 2 && indexRankingView != null)
			indexRankingView.rankingSV.onStop();
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public void finishUpdate(View container) {

	}

	@Override
	public Object instantiateItem(final ViewGroup view, final int position) {
		View userLayout = null;
		if (mDatas != null) {

			// 推荐内容布局
			if (position == 0) {
				// Created once and cached, so swiping back reuses the same view and its loaded
				// data; only onStart runs again.
				if (indexRecommendView == null) {
					indexRecommendView = new IndexRecommendView(mContext, view);
					if (isLoad)
						indexRecommendView.init();
				}
				/** 广播初始化接口 */
				indexRecommendView.indexISV.onStart();
				userLayout = indexRecommendView.mView;

			}
			// 分类内容布局
			else if (position == 1) {
				if (indexSortView == null) {
					indexSortView = new IndexSortView(mContext, view);
					if (isLoad)
						indexSortView.init();
				}
				/** 广播初始化接口 */
				indexSortView.classfySV.onStart();
				userLayout = indexSortView.mView;
			}
			// 排行内容布局
			else if (position == 2) {
				if (indexRankingView == null) {
					indexRankingView = new IndexRankingView(mContext, view);
					if (isLoad)
						indexRankingView.init();
				}
				/** 广播初始化接口 */
				indexRankingView.rankingSV.onStart();
				userLayout = indexRankingView.mView;
			}
		}
		((ViewPager) view).addView(userLayout, 0);
		return userLayout;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {

	}

	@Override
	public Parcelable saveState() {
		// No state is saved and restoreState ignores its input, so the cached page views are the
		// only state kept.
		return null;
	}

	@Override
	public void startUpdate(View container) {

	}

	public boolean isLoad() {
		return isLoad;
	}

	public void setLoad(boolean isLoad) {
		this.isLoad = isLoad;
	}
}
