/*
 * A Scroller that ignores every duration it is given and always scrolls for a fixed time, read
 * from the view_pager_duration string resource. If that string is not a whole number, it falls
 * back to 100 ms. Its three constructors match Scroller's and read the duration the same way.
 */
package com.cylano.solar.custom;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.cylano.solar.R;

public class FixedSpeedScroller extends Scroller {

	/**
	 * Scroll time in milliseconds.
	 */
	private int mDuration = 100;

	public FixedSpeedScroller(Context context) {
		super(context);

		try {
			// For example, "300" gives 300 ms, while a non-numeric value throws
			// NumberFormatException and leaves 100.
			mDuration = Integer.parseInt(context.getResources().getString(R.string.view_pager_duration));
		} catch (NumberFormatException e) {
			mDuration = 100;
		}
	}

	public FixedSpeedScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
		try {
			mDuration = Integer.parseInt(context.getResources().getString(R.string.view_pager_duration));
		} catch (NumberFormatException e) {
			mDuration = 100;
		}
	}

	public FixedSpeedScroller(Context context, Interpolator interpolator, boolean flywheel) {
		super(context, interpolator, flywheel);
		try {
			mDuration = Integer.parseInt(context.getResources().getString(R.string.view_pager_duration));
		} catch (NumberFormatException e) {
			mDuration = 100;
		}
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		// Ignore received duration, use fixed one instead
		super.startScroll(startX, startY, dx, dy, mDuration);
	}

	/**
	 * Without this override, the four-argument form would use Scroller's default duration.
	 */
	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		// Ignore received duration, use fixed one instead
		super.startScroll(startX, startY, dx, dy, mDuration);
	}
}
