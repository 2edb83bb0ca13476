package com.calderio.cqts.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Scroll view holding a web page and the comment list below it, which the screen sizes to its
 * rows so that both scroll as one page.
 */
public class WebScrollView extends ScrollView {

	/**
	 * This constructor lets the view be inflated from a layout; it behaves as a plain ScrollView.
	 */
	public WebScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
