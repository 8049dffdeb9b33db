/*
 * A ViewPager that, while its stored position is 11, watches for a leftward horizontal drag. The
 * drag must move more than 10 px left with under 10 px of vertical change between events. It then
 * shows a single dialog and turns paging off. Pressing Ok turns paging back on and scrolls back to
 * page 11. onTouchEvent and onInterceptTouchEvent run the same check, and the caller must keep
 * position current through setPosition.
 */
package com.cylano.solar.custom;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {

	private Context context;
	/**
	 * Set only through setPosition. It does not follow the pager's current item by itself.
	 */
	private int position;

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int i) {
		this.position = i;
	}

	float lastX = 0;
	float lastY = 0;
	public boolean isPagingEnabled = true;
	private boolean isMessageShowing = false;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = false;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			result = super.onTouchEvent(event);
			break;

		case MotionEvent.ACTION_MOVE:
			if (position == 11) {
				// lastX minus x is positive when the finger moves left. For example, lastX 200 and
				// x 185 give 15, which is over 10.
				if (((lastX - event.getX()) > 10) && (Math.abs(lastY - event.getY()) < 10)) {
					showMessage(
							"You can save maximum of 12 places. Press and hold in tile view to edit.");
					isPagingEnabled = false;
				}
			}
			lastX = event.getX();
			lastY = event.getY();
		// ACTION_MOVE has no break and falls into default, so a move is still passed to the pager
		// while paging is enabled.
		default:
			lastX = event.getX();
			if (isPagingEnabled)
				result = super.onTouchEvent(event);
			break;
		}

		return result;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		boolean result = false;

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:

				lastX = event.getX();
				lastY = event.getY();
				result = super.onInterceptTouchEvent(event);
				break;

			case MotionEvent.ACTION_MOVE:
				if (position == 11) {
					if (((lastX - event.getX()) > 10) && (Math.abs(lastY - event.getY()) < 10)) {
						showMessage("You can save maximum of 12 places. Press and hold in tile view to edit.");
						isPagingEnabled = false;
					}
				}
				lastX = event.getX();
				lastY = event.getY();
			default:

				lastX = event.getX();
				lastY = event.getY();
				if (isPagingEnabled)
					result = super.onInterceptTouchEvent(event);
				break;
		}

		return result;
	}

	public void setPagingEnabled(boolean b) {
		isPagingEnabled = b;
	}

	public void showMessage(String message) {
		// isMessageShowing stops repeated move events from stacking dialogs.
		if (!isMessageShowing) {
			isPagingEnabled = false;
			isMessageShowing = true;

			AlertDialog.Builder ab = new AlertDialog.Builder(context);

			ab.setMessage(message).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					isMessageShowing = false;
					isPagingEnabled = true;
					// Returns to page 11 and re-enables paging only when Ok is pressed.
					setCurrentItem(11, true);
					dialog.cancel();
				}
			});

			AlertDialog alert = ab.create();
			// A tap outside the dialog does not dismiss it, so paging is not left off by that tap.
			alert.setCanceledOnTouchOutside(false);
			alert.show();
		}
	}

}
