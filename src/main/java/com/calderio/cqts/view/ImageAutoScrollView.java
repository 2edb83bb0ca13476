/*
 * A banner that pages through ad images in a ViewPager, with a row of dots, and advances on its
 * own every 2.5 seconds. initData builds one ImageView and one dot for each entry with a non-blank
 * photo, and tapping an image opens the book detail for that entry's id. onStart schedules
 * ScrollTask on a single-thread executor. The task advances currentItem and posts to a Handler, so
 * setCurrentItem runs on the thread that built the view. The page listener keeps currentItem and
 * the highlighted dot in step with manual swipes, and onStop ends the scrolling.
 */
package com.calderio.cqts.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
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

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ImageAutoScrollView extends LinearLayout {  
	private View view;  
	private ViewPager viewPager;  
	private LinearLayout dotPanel;  
	/**
	 * Index of the page shown or next to show; it is written both by the scroll task on the
	 * executor thread and by the page listener.
	 */
	private int currentItem = 0;  
	private ScheduledExecutorService scheduledExecutorService;  
	private List<ImageView> imageViews;  
	private List<TextView> dots;  
	private int defaultColor = Color.LTGRAY;  
	private int selectedColor = Color.GREEN;  
	private Context context;  

	public ImageAutoScrollView(Context context) {  
		this(context, null);  
	}  

	/**
	 * initView must run before setListener, because the listener is set on the pager that initView
	 * looks up.
	 */
	public ImageAutoScrollView(Context context, AttributeSet attrs) {  
		super(context, attrs);  
		this.context = context;  
		initView();  
		setListener();  
	}  
	public void initView() {  
		view = ((LayoutInflater) getContext().getSystemService(  
	            Context.LAYOUT_INFLATER_SERVICE)).inflate(  
	            R.layout.view_imagescroll, this, true);  
		dotPanel = (LinearLayout) view.findViewById(R.id.dotPanel);  
		viewPager = (ViewPager) view.findViewById(R.id.vp);  
	}  

	/**
	 * Each call builds new image and dot lists, so pages and dots from an earlier call are
	 * dropped.
	 */
	public void initData(List<GuangGao> imgList) {  
		imageViews = new ArrayList<ImageView>();  
		dots = new ArrayList<TextView>();  
		initImageView(imgList);
		viewPager.setAdapter(new MyAdapter());  
		// The pager is back on page 0: a new listener starts from the first dot too.
		setListener();
	}  

	public void setListener() {  
		viewPager.setOnPageChangeListener(new MyPageChangeListener());  
	}  

	private void initImageView(List<GuangGao> imgList) {
		 viewPager.removeAllViews();
		 dotPanel.removeAllViews();
	    // With no entries, both the pager and the dot panel stay empty and the adapter reports 0
	    // pages.
	    if (imgList == null || imgList.isEmpty()) {
	            return ;
	    }
	    int i = 0;  
	      
	    // Pages and dots stay aligned by index because both are added for the same kept entry: 5
	    // entries with one blank photo give 4 pages and 4 dots.
	    for(i=0;i<imgList.size();i++){
	    	final GuangGao tmp = imgList.get(i);
	    	// skip entries without a picture
	    	if(tmp==null||tmp.photo==null||tmp.photo.trim().length()==0){
	    		continue;
	    	}
	    	ImageView imageView = new ImageView(context);  
	    	imageView.setImageResource(R.drawable.default_img);
			TingshuApplication.mImageLoader.loadImage((Constants.DEFAULT_FILEUPLOAD_URL+tmp.photo), imageView,true);
			imageView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					showBookDetailActivity(tmp.id);
				}
			});
	    	imageView.setScaleType(ImageView.ScaleType.FIT_XY);
	        imageViews.add(imageView);  
	          
	        TextView dotView = new TextView(context);  
	        dotView.setText("●");  
	        dotView.setTextColor(defaultColor);  
	        dotView.setTextSize(20);  
	        dotPanel.addView(dotView);  
	        dots.add(dotView);  
	    	
	    	
	    }
	    // A new adapter starts on page 0, so the first dot starts highlighted.
	    if(!dots.isEmpty()){
	    	dots.get(0).setTextColor(selectedColor); 
	    }
   
	}  

	/**
	 * A new executor is made only when there is none or the old one was shut down. Each call adds
	 * a repeating task whose first tick comes 2.5 seconds later.
	 */
	public void onStart() {  
		if(scheduledExecutorService == null || scheduledExecutorService.isShutdown()){
			scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();  
		}
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 2500,  
				2500, TimeUnit.MILLISECONDS);  
	}  

	/**
	 * After shutdown the executor runs no further repeats, and the next onStart creates a new one.
	 */
	public void onStop() {  
		if(scheduledExecutorService != null && !scheduledExecutorService.isShutdown()){
			scheduledExecutorService.shutdown();  
		}
	}  
  
	/**
	 * Pages are the prebuilt ImageViews. instantiateItem adds the one at the position to the pager
	 * and returns it as the page key, destroyItem removes it, and isViewFromObject compares by
	 * identity. No state is saved or restored.
	 */
	private class MyAdapter extends PagerAdapter {  
		@Override  
		public int getCount() {  
			return (imageViews == null ? 0 : imageViews.size());  
		}  

		@Override  
		public Object instantiateItem(View container, int position) {
			if (imageViews!= null && !imageViews.isEmpty()) {
				((ViewPager) container).addView(imageViews.get(position));
				return imageViews.get(position);
			}
			return null;
		}  

		@Override  
		public void destroyItem(View container, int position, Object object) {  
			((ViewPager) container).removeView((View) object);  
		}  

		@Override  
		public boolean isViewFromObject(View view, Object object) {  
			return view == object;  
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

	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {  
		int oldPosition = 0;  

		@Override  
		public void onPageScrollStateChanged(int state) {  
		}  

		@Override  
		public void onPageScrolled(int position, float positionOffset,  
				int positionOffsetPixels) {  
		}  

		@Override  
		public void onPageSelected(int position) {  
			// Storing the position lets auto-scroll continue from a page the user swiped to, and
			// oldPosition marks which dot to reset next time.
			currentItem = position;  
			dots.get(oldPosition).setTextColor(defaultColor);  
			dots.get(position).setTextColor(selectedColor);  
			oldPosition = position;  
		}  
	}  

	/**
	 * Runs on the executor thread and never touches the pager directly; it locks on viewPager only
	 * while advancing currentItem.
	 */
	private class ScrollTask implements Runnable {  

		@Override
		public void run() {  
			synchronized (viewPager) {  
				// Wraps to the first page; with 3 images the order is 1, 2, 0. With no images (yet)
				// the tick does nothing, so the repeats go on and scroll once images come.
				if (imageViews == null || imageViews.isEmpty()) {
					return;
				}
				currentItem = (currentItem + 1) % imageViews.size();  
				// The empty message only wakes the handler, which reads currentItem when it runs.
				handler.obtainMessage().sendToTarget();  
			}  
		}  
	}  
  
	private Handler handler = new Handler() {  
		@Override
		public void handleMessage(Message msg) {
			viewPager.setCurrentItem(currentItem);
		};  
	};  
	
	/**
	 * The detail screen receives a Book with only its id filled in.
	 */
	private void showBookDetailActivity(String id) {
		Intent intent = new Intent();
		Book book = new Book();
		book.id = id;
		intent.setClass(context, BookDetailActivity.class);
		intent.putExtra("book", book);
		intent.putExtra(BookDetailActivity.FLAG_DETAIL, BookDetailActivity.FLAG_COMMENT);
		Utils.startActivity(context, intent);
	}

}
