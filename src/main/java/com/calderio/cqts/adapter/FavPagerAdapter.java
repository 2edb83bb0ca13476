package com.calderio.cqts.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.calderio.cqts.view.FavoriteView;

/**
 * Pager of the favourites tab: page 0 the favourite books (FavoriteView type 1), page 1 the bought
 * books (type 2). Each page view is built and loaded once, then reused.
 */
public class FavPagerAdapter extends PagerAdapter {
	private String[] mDatas;
	private Context mContext;

	FavoriteView favoriteView;
	FavoriteView buyView;

	public FavPagerAdapter(String[] datas, Context context) {
		mDatas = datas;
		mContext = context;
	}

	@Override
	public int getCount() {
		return mDatas.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup view, int position) {
		View userLayout = null;
		if (position == 0) {
			if (favoriteView == null) {
				favoriteView = new FavoriteView(mContext, view, 1);
				favoriteView.init();
			}
			userLayout = favoriteView.mView;
		} else if (position == 1) {
			if (buyView == null) {
				buyView = new FavoriteView(mContext, view, 2);
				buyView.init();
			}
			userLayout = buyView.mView;
		}
		((ViewPager) view).addView(userLayout, 0);
		return userLayout;
	}
}
