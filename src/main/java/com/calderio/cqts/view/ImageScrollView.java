/*
 * Shows a swipeable strip of advert images built from a list of GuangGao entries, with a row of
 * dot characters beneath that marks the current page. initData rebuilds both lists in step, adding
 * one ImageView and one dot for each entry that has a non-blank photo, so an image and its dot
 * share an index. The adapter serves pages from imageViews, and the page listener recolours dots
 * by the same position. Tapping an image opens BookDetailActivity for that entry's id. Reaching
 * the last page calls a no-argument setStartBtnShow method on the context by reflection.
 */
package com.calderio.cqts.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calderio.cqts.R;
import com.calderio.cqts.TingshuApplication;
import com.calderio.cqts.activity.BookDetailActivity;
import com.calderio.cqts.beans.Book;
import com.calderio.cqts.beans.GuangGao;
import com.calderio.cqts.utils.Constants;
import com.calderio.cqts.utils.Utils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ImageScrollView extends LinearLayout{
	private Context context;
	
	private View view;
	private ViewPager viewPager;
	private LinearLayout dotPanel;
	
	private int defaultColor=Color.parseColor("#FFFFFF");
	private int selectedColor=Color.parseColor("#E1524A");
	
	/**
	 * Both lists are replaced on each initData call. Before the first call they are null, and the
	 * adapter reports zero pages.
	 */
	private List<ImageView> imageViews;
	private List<TextView> dots;
	
	
	public ImageScrollView(Context context) {
		this(context,null);
	}

	public ImageScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		initView();
		setListener();
	}
	
	/**
	 * The constructor runs this before setListener, which needs viewPager to be set.
	 */
	public void initView() {
		LayoutInflater layout =  (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view=layout.inflate(R.layout.view_imagescroll, this, true);
		
		dotPanel=(LinearLayout) view.findViewById(R.id.dotPanel);
		viewPager = (ViewPager) view.findViewById(R.id.vp);
	}
	
	public void initData(List<GuangGao> imgList){
		imageViews = new ArrayList<ImageView>();
		dots=new ArrayList<TextView>();
		
		initImageView(imgList);
		viewPager.setAdapter(new MyAdapter());
		// The pager is back on page 0: a new listener starts from the first dot too.
		setListener();
	}
	
	public void setListener() {
		viewPager.setOnPageChangeListener(new MyPageChangeListener());
	}
	
	/**
	 * Entries that are null or have a blank photo are skipped, so the page count can be smaller
	 * than imgList. For example, three entries whose middle photo is blank give two pages, at
	 * indexes 0 and 1, with two dots.
	 */
	private void initImageView(List<GuangGao> imgList) {
		viewPager.removeAllViews();
		dotPanel.removeAllViews();
		
		if(imgList==null || imgList.isEmpty()){
			return;
		}
		
		for(int i=0;i<imgList.size();i++){
			// Declared final so the click listener below captures this entry and opens its id.
			final GuangGao tmp=imgList.get(i);
			
			if(tmp==null||tmp.photo==null||tmp.photo.trim().length()==0){
				continue;
			}
			
			ImageView imageView = new ImageView(context);
			// The image URL is the upload base constant followed by the entry's photo path.
			TingshuApplication.mImageLoader.loadImage(Constants.DEFAULT_FILEUPLOAD_URL+tmp.photo, imageView, true);
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					showBookDetailActivity(tmp.id);
				}
			});
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageViews.add(imageView);
		
			TextView dotView=new TextView(context);
			dotView.setText("\u25cf");
			dotView.setTextColor(defaultColor);
			dotView.setTextSize(20);
			
			dotPanel.addView(dotView);
			dots.add(dotView);
		}
		
		// every entry may have been skipped for lacking a photo
		if(!dots.isEmpty()){
			dots.get(0).setTextColor(selectedColor);
		}
	}

	private class MyAdapter extends PagerAdapter{

		@Override
		public int getCount() {
			// A view that has not received data yet shows no pages.
			return (imageViews==null?0:imageViews.size());
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// Pages are the prebuilt ImageViews themselves, so isViewFromObject can compare
			// identity.
			if(imageViews==null || imageViews.isEmpty()){
				return null;
			}
			((ViewPager) container).addView(imageViews.get(position));
			return imageViews.get(position);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void finishUpdate(View container) {
		}
		
	}
	
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener{
		/**
		 * Index of the highlighted dot. It starts at 0, which matches the dot coloured red in
		 * initImageView.
		 */
		private int oldPosition=0;;
		
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// Un-highlights the previous dot before highlighting the new one. For example, moving
			// from page 0 to page 1 turns dot 0 white and dot 1 red.
			dots.get(oldPosition).setTextColor(defaultColor);
			dots.get(position).setTextColor(selectedColor);
			oldPosition = position;
			
			// Fires only on the last page, for example position 2 of three images.
			if(position == (imageViews.size()-1)){
				try {
					// getMethod finds only public methods. A context without setStartBtnShow
					// throws NoSuchMethodException, which the catch below prints, so paging
					// carries on.
					Method m = context.getClass().getMethod("setStartBtnShow");
					if(m!=null){
						m.invoke(context);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 展示 书本详细信息
	 * @param id 书本id
	 */
	private void showBookDetailActivity(String id) {
		// The Book carries only the id, and the comment flag goes with it to the detail screen.
		Intent intent = new Intent();
		Book book = new Book();
		book.id = id;
		intent.setClass(context, BookDetailActivity.class);
		intent.putExtra("book", book);
		intent.putExtra(BookDetailActivity.FLAG_DETAIL, BookDetailActivity.FLAG_COMMENT);
		Utils.startActivity(context, intent);
	}
}
