/*
 * Runs InitialDataManager.getLocations on this background thread and then hands the result on in
 * one of two ways. Without a listener, it posts to the UI thread a start of SolarActivity and
 * finishes the calling activity. With a listener, it calls locationDetailsReady on this same
 * thread. cancel sets this thread's flag and passes the cancel on to the manager, and the flag is
 * checked after loading and again on the UI thread.
 */
package com.cylano.solar.managers;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.cylano.solar.holders.CurrentLocation;
import com.cylano.solar.holders.Location;
import com.cylano.solar.ui.SolarActivity;
import com.cylano.solar.util.CoordsUtils;

public class InitialDataThread extends Thread {

	private Activity activity;
	private CoordsUtils coordsUtils;
	private Location newLocation;
	private CurrentLocation currentLocation;
	private double declination;
	/**
	 * Written by cancel from another thread and read both here and on the UI thread, so it is
	 * volatile to keep the write visible to both.
	 */
	private volatile boolean cancel;
	private InitialDataManager initialDataManager;
	private InitialDataThreadListener mListener;

	public InitialDataThread(Activity activity, CoordsUtils coordsUtils,
			CurrentLocation currentLocation, Location newLocation,
			double declination) {

		this.activity = activity;
		this.coordsUtils = coordsUtils;
		this.newLocation = newLocation;
		this.currentLocation = currentLocation;
		this.declination = declination;
		// The manager may swap the current location for a cached one, so the listener path reads
		// it back with getCurrentLocation instead of using this field.
		initialDataManager = new InitialDataManager(activity, coordsUtils,
				currentLocation, newLocation);
	}

	public InitialDataThread(Activity activity, CoordsUtils coordsUtils,
			CurrentLocation currentLocation, Location newLocation,
			double declination, InitialDataThreadListener listener) {

		this.activity = activity;
		this.coordsUtils = coordsUtils;
		this.newLocation = newLocation;
		this.currentLocation = currentLocation;
		this.declination = declination;
		mListener = listener;
		initialDataManager = new InitialDataManager(activity, coordsUtils,
				currentLocation, newLocation);
	}

	@Override
	public void run() {
		// Looper.prepare throws if the thread already has a Looper, so run is meant to execute
		// once, as Thread.start does.
		Looper.prepare();

		try {
			initialDataManager.getLocations();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A cancel during loading stops here, so neither the activity is started nor the listener
		// called.
		if (cancel) {

			return;
		}

		if (mListener == null) {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Checked again because cancel can arrive between posting this Runnable and
					// its running on the UI thread.
					if (!cancel) {

						Intent intent = new Intent(activity,
								SolarActivity.class);
						// newLocationAdded is set whenever a location was passed in, and
						// declination is sent only together with a current location.
						if (newLocation != null) {
							intent.putExtra("newLocationAdded", true);
						}
						if (currentLocation != null) {
							intent.putExtra("currentLocation", currentLocation);
							intent.putExtra("declination", declination);
						}
						activity.startActivity(intent);
						activity.finish();
					}
				}
			});
		} else {
			// The listener is called on this background thread, not the UI thread, and gets the
			// possibly cached current location with its updated coordinates.
			mListener.locationDetailsReady(initialDataManager.getCurrentLocation());
		}
	}

	public void cancel() {

		cancel = true;
		if (initialDataManager != null) {

			initialDataManager.cancel();
		}
	}
	
	public interface InitialDataThreadListener {
		
		public void locationDetailsReady(CurrentLocation currentLocation);
	}
}
