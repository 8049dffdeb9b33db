package com.cylano.solar.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * File that represents the rotative button
 */
public class RotativeButton extends Button {

	/**
	 * Paint flags are set once here because onDraw reuses the same Paint for every frame.
	 */
	private Paint paint;
	private Bitmap bitmap;
	private float degrees;

	private RotateThread rotateThread;

	private IOnAnimFinished onAnimFinished;

	private static final float MAX_DEGREES = 45;

	public RotativeButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setFilterBitmap(true);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		Matrix matrix = new Matrix();
		// Rotation pivots on the bitmap's centre. setBitmap must have run before the first draw,
		// because bitmap is used here unchecked.
		matrix.postRotate(degrees, bitmap.getWidth() / 2,
				bitmap.getHeight() / 2);
		canvas.drawBitmap(bitmap, matrix, paint);
	}

	/**
	 * This method will change the bitmap drawn by the rotative button
	 * 
	 * @param id
	 *            : the id for the drawable
	 */
	public void setBitmap(int id) {
		// The view is resized to exactly the image's width and height, replacing any layout params
		// it already had.
		bitmap = BitmapFactory.decodeResource(getContext().getResources(), id);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
		setLayoutParams(lp);
	}

	/**
	 * This method will set the state of the button (it will set the rotation
	 * degrees)
	 * 
	 * @param state
	 *            : state of the button
	 */
	public void setState(EButtonState state) {
		// PLUS means 0 degrees and every other state means 45. Nothing is invalidated here, so the
		// new angle shows on the next draw.
		if (state == EButtonState.PLUS) {
			this.degrees = 0;
		} else {
			this.degrees = MAX_DEGREES;
		}
	}

	/**
	 * This method will create an animation swapping from x to + and from + to x
	 */
	public void animSwitch(long delay) {
		// Only one rotation runs at a time. A call made while a thread is still alive is ignored,
		// not queued.
		if (this.rotateThread == null || !this.rotateThread.isAlive()) {
			this.rotateThread = new RotateThread(delay);
			this.rotateThread.start();
		}
	}
	
	/**
	 * This method will create an animation swapping from x to + and from + to x
	 */
	public void animSwitch() {
		animSwitch(0);
	}

	/**
	 * This method will set an event to be fired if needed (OPTIONAL)
	 * 
	 * @param onAnimFinished
	 */
	public void setOnAnimFinishedListener(IOnAnimFinished onAnimFinished) {
		this.onAnimFinished = onAnimFinished;
	}

	public enum EButtonState {
		X, PLUS;
	}

	/**
	 * This class will create the animation for the button rotation
	 */
	class RotateThread extends Thread {

		public RotateThread(long delay) {
			this.delay = delay;
		}
		
		long delay;
		
		float step = 1;

		float limit;

		@Override
		public void run() {
			try {
				// An interrupted sleep is ignored and the animation runs anyway.
				Thread.sleep(delay);
			} catch (InterruptedException ex) {
			}
			// At 45 degrees it turns back towards 0; otherwise it turns towards 45. At 1 degree
			// every 5 ms, a full swing is 45 steps, about 225 ms after the delay.
			if (degrees == MAX_DEGREES) {
				step = step * -1;
				limit = 0;
			} else {
				limit = MAX_DEGREES;
			}
			while (degrees != (limit)) {
				degrees += step;
				// postInvalidate is used because this runs off the UI thread.
				postInvalidate();
				try {
					Thread.sleep(5);
				} catch (InterruptedException ex) {
				}
			}
			// The listener is called on this background thread, not the UI thread.
			if (onAnimFinished != null)
				onAnimFinished.onAnimFinished();
		}
	}

	/**
	 * This class will create an interface for the callback if anim finished
	 */
	public interface IOnAnimFinished {
		public void onAnimFinished();
	}

}
