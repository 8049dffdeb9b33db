/*
 * A LinearLayout that works as a sliding panel by scrolling its own content vertically. A scrollY
 * equal to the panel height means hidden, and 0 means fully shown. The panel height is the
 * measured height of the lay_weather child. The first non-zero measurement that differs from the
 * screen height fixes it and scrolls the panel out of sight. nscrollBy then moves the panel to
 * follow a finger's y position, clamped to both ends.
 */
package com.cylano.solar.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.cylano.solar.R;

public class NextDaysLayout extends LinearLayout {

	private int last = 0;
	private int height;
	private boolean firstHide = true;
	private int screenHeight;
	private View lay_weather;

	public NextDaysLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// The full screen height. A child measured at exactly this height is not taken as the
		// panel height.
		screenHeight = display.getHeight();
	}

	
	
	@Override
	protected void onDraw(Canvas canvas) {
		System.out.println("draw");
		super.onDraw(canvas);
	}

	/**
	 * Lets the next nscrollBy measure its change from 0.
	 */
	public void setLastToZero() {
		last = 0;
	}
	
	public void nscrollBy(int x, int y) {
		
		
		// last - (last - y) equals y. At or beyond height the panel is fully shown, below 0 it is
		// hidden, and otherwise it moves by the change since the last call. For example, last 100
		// and y 120 call scrollBy(0, -20), which lowers scrollY by 20.
		int position = last - (last - y);
		if (position >= height) {
			scrollTo(0, 0);
			last = y;
		} else if (position < 0) {
			scrollTo(0, height);
			last = y;
		} else {
			super.scrollBy(x, last - y);
			last = y;
		}

	}

	// first time hide screen!
	private void firstHide(int height) {
		// The height is taken only once, and later measurements do not change it.
		if (firstHide) {
			this.height = height;
			scrollTo(0, height);
			firstHide = false;
		}
	}

	public void hide() {
		scrollTo(0, height);
	}

	/**
	 * Unlike isVisible, this also returns true when the panel rests exactly at the hidden
	 * position.
	 */
	public boolean isStillVisible() {
		return (getScrollY() <= height);
	}

	public boolean isVisible() {
		return (getScrollY() < height);
	}

	
	
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		// The child is looked up once and then reused.
		if (lay_weather == null)
			lay_weather = findViewById(R.id.lay_weather);
			
		if (lay_weather != null) {
			int height = lay_weather.getMeasuredHeight();
			
			// Skips the 0 seen before layout and a height equal to the whole screen.
			if (height > 0)
				if (height != screenHeight) {
				firstHide(height);
				}
		}
	}
}
