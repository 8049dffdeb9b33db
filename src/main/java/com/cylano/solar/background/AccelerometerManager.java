/*
 * Turns the accelerometer's x-axis reading into a horizontal drift value held on a shared
 * singleton. The value updates only while the listener is registered, between onResume and
 * onPause.
 */
package com.cylano.solar.background;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class AccelerometerManager {

    private static AccelerometerManager instance;

    /**
     * Latest drift value, minus 1.7 times the x acceleration; it stays 0 until the first event
     * arrives.
     */
    public float angle;

    private SensorManager mSensorManager;
    private Sensor mAccelerometer;

    private AccelerometerManager(Context context) {
        mSensorManager = (SensorManager) context
                .getSystemService(Context.SENSOR_SERVICE);
        mAccelerometer = mSensorManager
                .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    /**
     * The context passed on later calls is ignored once the instance exists.
     */
    public static AccelerometerManager getInstance(Context context) {
        if (instance == null) {
            instance = new AccelerometerManager(context);
        }
        return instance;
    }

    private final SensorEventListener callback = new SensorEventListener() {

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER)
                return;

            float ax = event.values[0];

            // Example: an x reading of 2.0 gives -3.4, so tilting one way drifts flakes the other
            // way.
            angle = -ax * 1.7f;
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    public void onResume() {
        mSensorManager.registerListener(callback, mAccelerometer,
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void onPause() {
        mSensorManager.unregisterListener(callback);
    }
}
