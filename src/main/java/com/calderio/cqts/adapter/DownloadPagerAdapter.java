package com.calderio.cqts.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calderio.cqts.R;
import com.calderio.cqts.view.BookRecentView;
import com.calderio.cqts.view.DownloadedView;
import com.calderio.cqts.view.DownloadingView;

/**
 * Pager of the downloads tab: page 0 recent plays, page 1 downloaded books, page 2 downloads in
 * progress. The pages are the shared views' own; this adapter gives each its context and page view
 * once, then reuses that view.
 */
public class DownloadPagerAdapter extends PagerAdapter {
	private String[] mDatas;
	private Context mContext;

	View recentView;
	View downloadedView;
	View downloadingView;

	public DownloadPagerAdapter(String[] datas, Context context) {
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
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View userLayout = null;
		if (position == 0) {
			if (recentView == null) {
				recentView = inflater.inflate(R.layout.list_layout, view, false);
				BookRecentView.getInstance().setView(mContext, recentView);
				BookRecentView.getInstance().init();
			}
			userLayout = recentView;
		} else if (position == 1) {
			if (downloadedView == null) {
				downloadedView = inflater.inflate(R.layout.list_layout, view, false);
				DownloadedView.getInstance().setView(mContext, downloadedView);
				DownloadedView.getInstance().init();
			}
			userLayout = downloadedView;
		} else if (position == 2) {
			if (downloadingView == null) {
				downloadingView = inflater.inflate(R.layout.list_layout_downloading, view, false);
				DownloadingView.getInstance().setDownloadingView(mContext, downloadingView);
				DownloadingView.getInstance().init();
			}
			userLayout = downloadingView;
		}
		((ViewPager) view).addView(userLayout, 0);
		return userLayout;
	}
}
