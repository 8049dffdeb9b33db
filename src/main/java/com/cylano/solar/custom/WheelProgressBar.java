/*
 * Draws a bitmap spinner that turns in small steps on the message queue of the thread that built
 * it. Each constructor loads the bitmap through initialize, creates the Handler and then calls
 * setAngle, which advances the angle, requests a redraw and reposts itself every 10 ms while start
 * is true. onMeasure sizes the view to the bitmap, and onDraw rotates the bitmap around the centre
 * found there.
 */
package com.cylano.solar.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.hardware.SensorManager;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.cylano.solar.R;

public class WheelProgressBar extends View {

	public static SensorManager mySensorManager;
	public static float heading;
	public boolean sensorRunning = false;
	private Bitmap wheel;
	private Paint paint;
	Matrix matrix = new Matrix();
	boolean start = true;
	int degrees = 1;

	int width;
	int height;

	float wheelAngle;

	public Handler handler;

	public WheelProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
		// The Handler must exist before setAngle runs, because setAngle posts its next tick
		// through it.
		handler = new Handler();
		setAngle();
	}

	public WheelProgressBar(Context context) {
		super(context);
		initialize(context);
		handler = new Handler();
		this.setVisibility(View.VISIBLE);
		setAngle();
	}

	/**
	 * The wheel turns while it is in a window: start is cleared when it is taken out, and set
	 * again when it is put back.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (!start) {
			start = true;
			setAngle();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		start = false;
		// Dropping the queued tick means no setAngle runs after the view has left the window.
		handler.removeCallbacksAndMessages(null);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
	}

	public void initialize(Context context) {
		wheel = BitmapFactory.decodeResource(context.getResources(), R.drawable.splash_spinner);
		paint = new Paint();
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The measure specs are ignored: the view is always exactly the bitmap's size, and width
		// and height double as the rotation pivot in onDraw.
		width = this.wheel.getWidth();
		height = this.wheel.getHeight();
		setMeasuredDimension(width, height);
	}

	@Override
	public void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		matrix.reset();
		matrix.preRotate(wheelAngle, (width / 2), (height / 2));
		canvas.drawBitmap(wheel, matrix, paint);
	}

	public void setAngle() {
		// The angle advances 5 degrees per tick: degrees starts at 1, so the constructor's call
		// draws at 6 and the next at 11, roughly 500 degrees per second at the 10 ms delay.
		degrees += 5;
		wheelAngle = degrees;
		invalidate();
		if (start) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					setAngle();
				}
			}, 10);
		}

	}

}
