package com.calderio.cqts.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pager of BookDetailActivity: page 0 the comment screen's decor view, page 1 the chapter screen's,
 * both handed in by setChildView.
 */
public class BookDetailPagerAdapter extends PagerAdapter {
	private String[] mDatas;
	private View mView1;
	private View mView2;

	public BookDetailPagerAdapter(String[] datas, Context context) {
		mDatas = datas;
	}

	public void setChildView(View view1, View view2) {
		mView1 = view1;
		mView2 = view2;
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
	public Object instantiateItem(ViewGroup container, int position) {
		View userLayout = position == 0 ? mView1 : mView2;
		((ViewPager) container).addView(userLayout, 0);
		return userLayout;
	}
}
