/*
 * Draws an arrow bitmap rotated to point from the device's stored CurrentLocation towards a target
 * set with setLocation. Each orientation-sensor event stores the heading, works out the device's
 * bearing to the target, and calls setAngle with the bearing minus the heading and the
 * declination. setAngle triggers a redraw, and onDraw rotates the bitmap about its centre. The
 * second constructor or reopenSensor registers the sensor listener, and closeSensor or the view
 * becoming GONE unregisters it. The view always measures to the bitmap's size.
 */
package com.cylano.solar.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.util.AttributeSet;
import android.view.View;

import com.cylano.solar.R;
import com.cylano.solar.holders.CurrentLocation;

import java.util.List;

public class ArrowDirectionLinearLayout extends View implements SensorEventListener {

	/**
	 * Static, so the manager and the last heading received are shared by every instance.
	 */
	public static SensorManager mySensorManager;
	public boolean sensorRunning = false;

	float arrowAngle;
	Matrix matrix = new Matrix();
	boolean red = false;
	public static float heading;
	private Context context;

	/**
	 * This constructor registers no sensor and sets no CurrentLocation. Sensor events then never
	 * turn the arrow until reopenSensor is called and a location is supplied.
	 */
	public ArrowDirectionLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// An arrow inflated from a layout gets its context and its size from the bitmap as well.
		this.context = context;
		arrowBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.mylocation_up);
		width = arrowBitmap.getWidth();
		height = arrowBitmap.getHeight();
		initialize(context);
	}

	public ArrowDirectionLinearLayout(Context con, CurrentLocation currentLocation, double declination) {
		super(con);
		arrowBitmap = BitmapFactory.decodeResource(con.getResources(), R.drawable.mylocation_up);

		width = arrowBitmap.getWidth();
		height = arrowBitmap.getHeight();

		context = con;
		this.currentLocation = currentLocation;
		this.declination = declination;

		initialize(con);

		if (!sensorRunning) {
			mySensorManager = (SensorManager) con.getSystemService(Context.SENSOR_SERVICE);
			// Uses the first orientation sensor the device lists. With none, nothing is registered
			// and sensorRunning stays false.
			List<Sensor> mySensors = mySensorManager.getSensorList(Sensor.TYPE_ORIENTATION);
			if (mySensors.size() > 0) {
				mySensorManager.registerListener(this, mySensors.get(0), SensorManager.SENSOR_DELAY_FASTEST);
				sensorRunning = true;
			} else {
				sensorRunning = false;
			}
		}
	}

	public boolean isTablet(Context con) {
		return getResources().getBoolean(R.bool.isTablet);
	}

	public void setLocation(Double lat, Double lon) {
		this.lat = lat;
		this.lon = lon;
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		if (visibility == View.GONE) {
			closeSensor();
		}
		super.onVisibilityChanged(changedView, visibility);
	}

	/**
	 * Methode to close sensor
	 */
	public void closeSensor() {
		if (sensorRunning) {
			mySensorManager.unregisterListener(this);
		}
	}

	/**
	 * Registers this view again, with the context saved by the constructor, for example after
	 * closeSensor.
	 */
	public void reopenSensor() {
		mySensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		List<Sensor> mySensors = mySensorManager.getSensorList(Sensor.TYPE_ORIENTATION);
		if (mySensors.size() > 0) {
			mySensorManager.registerListener(this, mySensors.get(0), SensorManager.SENSOR_DELAY_FASTEST);
			sensorRunning = true;
		} else {
			sensorRunning = false;
		}
	}

	private Bitmap arrowBitmap;
	private Paint paint;
	int width = 0;
	int height = 0;

	public void initialize(Context context) {
		paint = new Paint();
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Ignores the parent's measure specs and takes the bitmap's width and height.
		setMeasuredDimension(width, height);
	}

	@SuppressLint("DrawAllocation")
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		matrix.reset();
		// Rotates about the middle of the bitmap, so the arrow turns in place.
		matrix.preRotate(arrowAngle, width / 2.f, height / 2.f);

		try {
			if (arrowBitmap != null)
				canvas.drawBitmap(arrowBitmap, matrix, paint);
			else {
				// Decodes the arrow again if it is missing, and updates the size used for the
				// pivot.
				arrowBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.mylocation_up);

				width = arrowBitmap.getWidth();
				height = arrowBitmap.getHeight();

				canvas.drawBitmap(arrowBitmap, matrix, paint);
			}

		} catch (Exception e) {
		}
	}

	public void setAngle(float f) {
		arrowAngle = f;
		// Java's % keeps the sign, so both signs are covered through abs. For example, -200 gives
		// 200, which sets red, and 300 does not.
		if (Math.abs(f % 360) > 90 && Math.abs(f % 360) < 270)
			red = true;
		else
			red = false;

		invalidate();
	}

	double lat;
	double lon;

	private CurrentLocation currentLocation;
	private double declination;

	public void onSensorChanged(SensorEvent event) {
		try {
			// values[0] is the azimuth in degrees.
			heading = event.values[0];
			Location dest = new Location("AA");
			dest.setLatitude(lat);
			dest.setLongitude(lon);

			if (currentLocation != null && dest != null) {
				Location device = new Location("AB");
				device.setLatitude(currentLocation.lat);
				device.setLongitude(currentLocation.lon);

				// The bearing from the device to the place set with setLocation. The sensor's
				// heading is magnetic; the declination turns it to true north.
				float myBearing = device.bearingTo(dest);
				// For example, a bearing of 90, a heading of 30 and a declination of 5 give an
				// arrow angle of 55.
				setAngle(myBearing - heading - (float) declination);
			}

		} catch (Exception e) {
		}
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
