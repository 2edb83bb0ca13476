package com.calderio.cqts.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.calderio.cqts.beans.Classfy;
import com.calderio.cqts.view.NewBookView;

/**
 * Pager of SortDetail3Activity: page 0 the category's new books (typevalue "1"), page 1 its hot
 * books (typevalue "2"). Each page view is built and loaded once, then reused.
 */
public class NewHotPagerAdapter extends PagerAdapter {
	private String[] mDatas;
	private Context mContext;
	private Classfy mClassfy;

	NewBookView newBookView;
	NewBookView hotBookView;

	public NewHotPagerAdapter(String[] datas, Context context, Classfy classfy) {
		mDatas = datas;
		mContext = context;
		mClassfy = classfy;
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
			if (newBookView == null) {
				newBookView = new NewBookView(mContext, view, mClassfy, "1");
				newBookView.init();
			}
			userLayout = newBookView.mView;
		} else if (position == 1) {
			if (hotBookView == null) {
				hotBookView = new NewBookView(mContext, view, mClassfy, "2");
				hotBookView.init();
			}
			userLayout = hotBookView.mView;
		}
		((ViewPager) view).addView(userLayout, 0);
		return userLayout;
	}
}
