/*
 * Draws a download's progress as a ring in a square anchored at the view's top-left corner.
 * Colours, width, text size, max and style come from layout attributes, with fixed defaults.
 * setProgress clamps the value and asks for a redraw, and onDraw derives the sweep angle and the
 * percentage from progress and max.
 */
package com.calderio.cqts.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.calderio.cqts.R;

/**
 * Round progress of a chapter download: a ring in roundColor, the part done drawn over it in
 * roundProgressColor (an arc for style STROKE, a sector for FILL), and the percentage in the
 * middle when textIsDisplayable.
 */
public class RoundProgressView extends View {
	public static final int STROKE = 0;
	public static final int FILL = 1;

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();
	private int roundColor;
	private int roundProgressColor;
	private float roundWidth;
	private int textColor;
	private float textSize;
	private int max;
	private boolean textIsDisplayable;
	private int style;
	private int progress;

	public RoundProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressView);
		roundColor = a.getColor(R.styleable.RoundProgressView_roundColor, Color.LTGRAY);
		roundProgressColor = a.getColor(R.styleable.RoundProgressView_roundProgressColor, Color.RED);
		roundWidth = a.getDimension(R.styleable.RoundProgressView_roundWidth, 3);
		textColor = a.getColor(R.styleable.RoundProgressView_textColor, Color.RED);
		textSize = a.getDimension(R.styleable.RoundProgressView_textSize, 10);
		max = a.getInteger(R.styleable.RoundProgressView_max, 100);
		textIsDisplayable = a.getBoolean(R.styleable.RoundProgressView_textIsDisplayable, true);
		style = a.getInt(R.styleable.RoundProgressView_style, STROKE);
		// The TypedArray is given back once every attribute has been read; it is not used after
		// this.
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The centre is half the shorter side, used for both x and y; a 100×60 view gives a centre
		// of 30.
		float centre = Math.min(getWidth(), getHeight()) / 2f;
		// Half the stroke is taken off so the ring's outer edge meets the square: a width of 3 and
		// a centre of 30 give a radius of 28.5.
		float radius = centre - roundWidth / 2;
		paint.setStrokeWidth(roundWidth);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(roundColor);
		canvas.drawCircle(centre, centre, radius, paint);

		paint.setColor(roundProgressColor);
		oval.set(centre - radius, centre - radius, centre + radius, centre + radius);
		// A progress of 25 out of 100 gives 90°; a max of 0 gives 0, which avoids dividing by
		// zero.
		float sweep = max > 0 ? 360f * progress / max : 0;
		if (style == FILL) {
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			// Starting at -90° begins at twelve o'clock, and useCenter true closes the arc into a
			// sector.
			canvas.drawArc(oval, -90, sweep, true, paint);
		} else {
			canvas.drawArc(oval, -90, sweep, false, paint);
		}

		// Integer division truncates, so 2 out of 3 shows 66.
		int percent = max > 0 ? progress * 100 / max : 0;
		if (textIsDisplayable && style == STROKE && percent > 0) {
			// A stroke width of 0 and the FILL style keep the ring's stroke from outlining the
			// glyphs.
			paint.setStrokeWidth(0);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(textColor);
			paint.setTextSize(textSize);
			String text = percent + "%";
			canvas.drawText(text, centre - paint.measureText(text) / 2, centre + textSize / 2 - 2, paint);
		}
	}

	/**
	 * May be called from the download thread; the view redraws on the main thread.
	 */
	public synchronized void setProgress(int progress) {
		// The value is clamped to 0..max, so 120 with a max of 100 becomes 100. postInvalidate
		// lets a non-main thread request the redraw.
		this.progress = Math.max(0, Math.min(progress, max));
		postInvalidate();
	}
}
