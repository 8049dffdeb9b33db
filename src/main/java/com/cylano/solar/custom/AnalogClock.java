/*
 * Draws a minute hand and an hour hand bitmap over a dial background, each rotated about the
 * view's centre through its own Matrix. setTime turns both hands straight to a time; animateTo
 * starts one background thread per hand, and each thread rotates its hand in small steps.
 * bigCurrentAngle and smallCurrentAngle record the rotation already applied, and each move is
 * measured from them. When both threads finish without being cancelled, a shared ThumbSync fades
 * the view out on the UI thread and then calls the IOnClockIsHidden listener. The centre is only
 * set on the first draw, so a time given earlier is held in hour and minute and applied then.
 */
package com.cylano.solar.custom;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.cylano.solar.R;

import java.util.Calendar;

public class AnalogClock extends ImageView {

	private Bitmap bigThumb;
	private Bitmap smallThumb;
	private Paint paint;
	private Matrix bigMatrix;
	private Matrix smallMatrix;

	/**
	 * Degrees the hand is taken to stand at. setThumbs keeps it within 0–359, but the threads add
	 * to it, so it can leave that range.
	 */
	private float bigCurrentAngle;
	private float smallCurrentAngle;
	/**
	 * Number of increments a move is split into. With SLEEP at 25 ms, a move takes about 25 × 25 =
	 * 625 ms.
	 */
	private static float FRAME = 25;
	private PointF center;
	private static int SLEEP = 25;
	private int hour;
	private int minute;

	/**
	 * Volatile because the animation threads, the UI thread and the fade listener all read or
	 * write it.
	 */
	private volatile boolean isVisible = true;
	private BigAnimThread bigAnimThread;
	private SmallAnimThread smallAnimThread;

	private IOnClockIsHidden onClockIsHidden;

	public AnalogClock(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundResource(R.drawable.cadran);
		bigThumb = BitmapFactory.decodeResource(getResources(), R.drawable.limba_mare);
		smallThumb = BitmapFactory.decodeResource(getResources(), R.drawable.limba_mica);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);
		paint.setColor(Color.WHITE);

		bigMatrix = new Matrix();
		smallMatrix = new Matrix();

	}

	@Override
	protected void onDraw(Canvas canvas) {

		// The measured size is known only once layout has run, so the centre is fixed here on the
		// first draw. Each hand is moved so that its bottom middle sits on the centre. For
		// example, a 400×400 view and a 20×150 hand give a translation of (190, 50), which puts
		// the hand's base at (200, 200). Rotating about the centre then pivots each hand at its
		// base.
		if (center == null) {
			center = new PointF(getMeasuredWidth() / 2, getMeasuredHeight() / 2);
			bigMatrix.reset();
			smallMatrix.reset();
			bigMatrix.postTranslate(center.x - (bigThumb.getWidth() / 2f), center.y - bigThumb.getHeight());
			smallMatrix.postTranslate(center.x - (smallThumb.getWidth() / 2f), center.y - smallThumb.getHeight());

			// Applies the hour and minute that setTime stored before the view was drawn.
			setThumbs();
		}

		canvas.drawBitmap(bigThumb, bigMatrix, paint);
		canvas.drawBitmap(smallThumb, smallMatrix, paint);
		// Covers the pivot with a circle whose radius is half the minute hand's width.
		canvas.drawCircle(center.x, center.y, bigThumb.getWidth() / 2f, paint);

	}

	private void setThumbs() {
		if (center != null) {
			// Uses integer arithmetic: minute 45 gives 45 × 360 / 60 = 270 degrees.
			float bigNewAngle = minute * 360 / 60;
			// Counts the hour hand in minutes over 12 hours. For 3:30, (3 × 60 + 30) × 360 / 720 =
			// 105. Integer division drops fractions, so 0:01 gives 0.
			float smallNewAngle = (hour * 60 + minute) * 360 / 720;
			float bigStep = bigNewAngle - bigCurrentAngle;
			float smallStep = smallNewAngle - smallCurrentAngle;

			bigCurrentAngle = bigNewAngle;
			smallCurrentAngle = smallNewAngle;

			// A negative step gets 360 added, so the hand always turns forward. Going from 300 to
			// 30 gives -270, which becomes +90.
			if (bigStep < 0)
				bigStep += 360;

			if (smallStep < 0)
				smallStep += 360;

			// The step is split into four equal rotations that add up to the whole step.
			// invalidate only schedules a redraw.
			int nrsteps = 4;
			for (int i = 0; i < nrsteps; i++) {
				bigMatrix.postRotate(bigStep / nrsteps, center.x, center.y);
				smallMatrix.postRotate(smallStep / nrsteps, center.x, center.y);
				System.out.println(smallStep);
				invalidate();
			}

		}
	}

	/**
	 * Calendar.HOUR is the 12-hour value, 0–11. If the view has not been drawn yet, setThumbs does
	 * nothing and the first onDraw applies the time.
	 */
	public void setTime(Calendar calendar) {
		show();
		hour = calendar.get(Calendar.HOUR);
		minute = calendar.get(Calendar.MINUTE);
		setThumbs();

	}

	/**
	 * Does nothing while hidden. Running threads are cancelled first, and both new threads share a
	 * new ThumbSync, so the fade waits for the later of the two.
	 */
	public void animateTo(Calendar calendar) {
		if (isVisible) {
			cancelThreads();

			ThumbSync sync = new ThumbSync();

			bigAnimThread = new BigAnimThread(calendar, sync);
			bigAnimThread.start();

			smallAnimThread = new SmallAnimThread(calendar, sync);
			smallAnimThread.start();

		}
	}

	/**
	 * A cancelled thread stops after its current sleep. Its cancel also marks the old ThumbSync as
	 * cancelled, so that animation never fades the view.
	 */
	public void cancelThreads() {
		if (bigAnimThread != null && bigAnimThread.isAlive()) {
			bigAnimThread.cancel();
		}

		if (smallAnimThread != null && smallAnimThread.isAlive()) {
			smallAnimThread.cancel();
		}
	}

	/**
	 * A zero-length alpha animation with fillAfter sets the view back to fully opaque. It runs
	 * only when the view is hidden.
	 */
	private void show() {
		if (!isVisible) {
			Animation animation = new AlphaAnimation(0.0f, 1.0f);
			animation.setDuration(0);
			animation.setFillAfter(true);
			startAnimation(animation);
			isVisible = true;
		}
	}

	/**
	 * Hides at once, both through setAlpha and through a zero-length fade that stays applied.
	 * Unlike hide(long), it runs even when the view is already hidden.
	 */
	public void hide() {
		setAlpha(0);
		Animation animation = new AlphaAnimation(1.0f, 0.0f);
		animation.setDuration(0);
		animation.setFillAfter(true);
		startAnimation(animation);
		isVisible = false;
	}

	/**
	 * Fades out over the given duration in milliseconds, only if the view is visible.
	 */
	public void hide(long duration) {
		if (isVisible) {
			Animation animation = new AlphaAnimation(1.0f, 0.0f);
			animation.setDuration(duration);
			animation.setFillAfter(true);
			startAnimation(animation);
			isVisible = false;
		}
	}

	public boolean isVisible() {
		return isVisible;
	}

	class BigAnimThread extends Thread {

		private float bigAngleRate;
		private float bigAngle;
		private boolean cancel;
		private ThumbSync sync;

		public BigAnimThread(Calendar calendar, ThumbSync sync) {
			this.sync = sync;
			int minute = calendar.get(Calendar.MINUTE);
			bigAngle = minute * 360 / 60;

			// The current angle grows past 360 as the hand goes round, so the difference is taken
			// within one turn first.
			bigAngle = (bigAngle - bigCurrentAngle) % 360;

			// Normalises the difference to the shortest turn, within about ±180 degrees. From 350
			// to 10 the raw -340 becomes +20, and from 710 to 10 too.
			if (bigAngle > 0)
				bigAngle = bigAngle > 180 ? bigAngle - 360 : bigAngle;
			else
				bigAngle = bigAngle < -180 ? bigAngle + 360 : bigAngle;

			// Degrees added each frame. For example, a turn of +20 gives 20 / 25 = 0.8 degrees per
			// frame.
			bigAngleRate = bigAngle / FRAME;
		}

		public void run() {
			// Runs until the remaining angle rounds to zero, about FRAME iterations. If the turn
			// is under half a degree, the loop never runs, and the sync is still told the hand has
			// finished.
			while (Math.round(bigAngle) != 0) {

				try {
					sleep(SLEEP);
				} catch (InterruptedException e) {
				}

				// Checked after the sleep, so a cancelled thread makes no further rotation. An
				// interrupt only cuts the sleep short.
				if (cancel)
					break;

				try {
					bigMatrix.postRotate(bigAngleRate, center.x, center.y);
					bigCurrentAngle += bigAngleRate;
					bigAngle -= bigAngleRate;
				} catch (Exception e) {
				}

				// The matrix is changed on this background thread, so the redraw is requested with
				// postInvalidate.
				postInvalidate();
			}

			// Only a run that was not cancelled reports to the sync, so a replaced animation never
			// starts the fade.
			if (!cancel)
				sync.onThreadFinished(true);
		}

		public void cancel() {
			this.cancel = true;
			sync.cancel();
		}
	}

	class SmallAnimThread extends Thread {
		private float smallAngleRate;
		private float smallAngle;
		private boolean cancel;
		private ThumbSync sync;

		public SmallAnimThread(Calendar calendar, ThumbSync sync) {
			this.sync = sync;

			int hour = calendar.get(Calendar.HOUR);
			int minute = calendar.get(Calendar.MINUTE);
			// For example, 3:30 gives 105 degrees. The steps below match BigAnimThread's
			// shortest-turn normalisation and rate per frame.
			smallAngle = (hour * 60 + minute) * 360 / 720;

			smallAngle = (smallAngle - smallCurrentAngle) % 360;

			if (smallAngle > 0)
				smallAngle = smallAngle > 180 ? smallAngle - 360 : smallAngle;
			else
				smallAngle = smallAngle < -180 ? smallAngle + 360 : smallAngle;

			smallAngleRate = smallAngle / FRAME;

		}

		public void run() {

			while (Math.round(smallAngle) != 0) {
				try {
					sleep(SLEEP);
				} catch (InterruptedException e) {
				}

				if (cancel)
					break;

				try {
					smallMatrix.postRotate(smallAngleRate, center.x, center.y);
					smallCurrentAngle += smallAngleRate;
					smallAngle -= smallAngleRate;
				} catch (Exception e) {
				}
				postInvalidate();
			}

			if (!cancel)
				sync.onThreadFinished(false);

		}

		public void cancel() {
			cancel = true;
			sync.cancel();
		}

	}

	/**
	 * Gathers the end of both hand threads and starts the fade when the second one reports.
	 */
	class ThumbSync {
		volatile private boolean bigThumbFinished;
		volatile private boolean smallThumbFinished;
		volatile private boolean cancel;

		/**
		 * Checks the other hand's flag before setting its own. onThreadFinished is synchronized,
		 * so only the second of the two callers sees the other flag set and calls hide.
		 */
		private void onBigThumbAnimFinished() {
			if (smallThumbFinished) {
				hide();
			}
			bigThumbFinished = true;
		}

		private void onSmallThumbAnimFinished() {
			if (bigThumbFinished) {
				hide();
			}
			smallThumbFinished = true;
		}

		public synchronized void onThreadFinished(boolean bigThumb) {
			if (bigThumb)
				onBigThumbAnimFinished();
			else
				onSmallThumbAnimFinished();
		}

		/**
		 * Builds a 500 ms fade-out and posts it to the UI thread, because it is called from an
		 * animation thread. The view's context must be an Activity for the cast below to work.
		 */
		synchronized public void hide() {
			if (!cancel && isVisible) {
				final Animation animation = new AlphaAnimation(1.0f, 0.0f);
				animation.setDuration(500);
				animation.setFillAfter(true);
				animation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// Runs after the fade ends. The listener is told only at this point, once
						// the view is fully transparent.
						isVisible = false;
						if (onClockIsHidden != null)
							onClockIsHidden.onHidden();
					}
				});

				((Activity) getContext()).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Checks isVisible again on the UI thread and clears it before starting,
						// so a second post does not start a second fade.
						if (isVisible) {
							isVisible = false;
							startAnimation(animation);
						}
					}
				});
			}
		}

		/**
		 * Only blocks the fade. Each thread checks its own flag to stop turning.
		 */
		public void cancel() {
			System.out.println("cancel");
			cancel = true;
		}
	}

	public void setOnClockIsHiddenListner(IOnClockIsHidden onClockIsHidden) {
		this.onClockIsHidden = onClockIsHidden;
	}

	public interface IOnClockIsHidden {
		public void onHidden();
	}
}
