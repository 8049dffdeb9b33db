/*
 * Base activity for the app's screens, handling analytics, location, stored time and magnetic
 * declination. A static count of resumed activities makes location setup run only when it reaches
 * 1, and each pause removes the listener again. Analytics sessions open in onStart and close in
 * onStop, where onStart also refreshes the stored time. Time is taken from a service or the
 * network calendar and stored in AppSettings; getRealTime reads it back. onFound copies each
 * location fix into currentLocation and recomputes declination.
 */
package com.cylano.solar.ui;

import android.hardware.GeomagneticField;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.cylano.solar.holders.CurrentLocation;
import com.cylano.solar.service.ServiceManager;
import com.cylano.solar.util.AppSettings;
import com.cylano.solar.util.CalendarUtils;
import com.cylano.solar.util.CoordsUtils;
import com.cylano.solar.util.HockeyApp;
import com.cylano.solar.util.IOnLocationFound;
import com.cylano.solar.util.InternetConnection;

import java.util.Calendar;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;

public class BaseActivity extends FragmentActivity implements IOnLocationFound {

	public double declination;
	
	public CurrentLocation currentLocation;

	/**
	 * Static, so shared by every BaseActivity instance; raised in onResume and lowered in onPause.
	 */
	protected static int mActivityCount = 0;
	protected boolean mbIsResumed = false;
	
	/**
	 * Static and reassigned from CoordsUtils.getInstance in every onCreate; subclasses read it in
	 * their own lifecycle methods.
	 */
	protected static CoordsUtils mCoordsUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mCoordsUtils = CoordsUtils.getInstance(this);
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		setRealTime();
		EasyTracker.getInstance().activityStart(this);
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");

	}

	@Override
	protected void onResume() {
		try {
			CrashManager.register(this, HockeyApp.APP_ID, new CrashManagerListener() {
			    @Override
			    public Boolean onCrashesFound() {
			        return true;
			    }
			});
		} catch (Exception e) {
		}
		
		// Counted before the check below, so a second activity resuming while another is still
		// resumed sees 2 and skips setup.
		mActivityCount++;
		
		super.onResume();
		
		mbIsResumed = true;
		
		// location updates are set up only for the first resumed activity
		if(mCoordsUtils != null && mActivityCount == 1) {
			mCoordsUtils.setup(this);
		}
	}

	@Override
	protected void onPause() {
		
		mbIsResumed = false;
		mActivityCount--;
		super.onPause();
		// Runs on every pause, so setup must run again once a later onResume brings the count back
		// to 1.
		mCoordsUtils.removeListener();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
		
		FlurryAgent.onEndSession(this);
	}

	/**
	 * With a connection, the time comes from ServiceManager.getTime on a new thread and is stored
	 * on the UI thread; a reply that does not parse as a long is dropped, keeping the earlier
	 * stored time. Without one, the network calendar time is stored at once.
	 */
	public void setRealTime() {
		if (InternetConnection.CheckInternetStatus(this)) {
			Thread t = new Thread(new Runnable() {

				@Override
				public void run() {
					final String time = ServiceManager.getTime();
					BaseActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								AppSettings.getInstance(BaseActivity.this).setTime(Long.parseLong(time));
							} catch (Exception e) {
							}
						}
					});

				}
			});
			t.start();
		} else {
			Calendar c = CalendarUtils.getNetworkTime(this);
			AppSettings.getInstance(BaseActivity.this).setTime(c.getTimeInMillis());
		}
	}

	/**
	 * Can return the previous stored time while the thread started by setRealTime is still
	 * running.
	 */
	public Calendar getRealTime() {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(AppSettings.getInstance(this).getTime());
		return c;

	}

	@Override
	public void onFound(Location location) {
		currentLocation.lat = location.getLatitude();
		currentLocation.lon = location.getLongitude();
		currentLocation.isMyLocation = true;
		// Declination is in degrees, positive east of true north, using the fix's altitude and the
		// device clock.
		GeomagneticField geoField = new GeomagneticField((float) location.getLatitude(), (float) location.getLongitude(),
				(float) location.getAltitude(), System.currentTimeMillis());
		declination = geoField.getDeclination();

	}

}
