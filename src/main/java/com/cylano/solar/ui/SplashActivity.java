/*
 * Splash screen that decides when initial data loading may begin. On start it warns if there is no
 * internet, and its Ok button then runs the GPS check. With a connection the GPS check runs at
 * once. If GPS is off, a dialog fragment offers the location settings, but only the first time.
 * Otherwise an InitialDataThread is built from the location holder, an optional location passed in
 * the intent and the current declination. The thread is started from onResume or from the dialog
 * callbacks, and onPause cancels it.
 */
package com.cylano.solar.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.widget.TextView;

import com.cylano.solar.R;
import com.cylano.solar.dao.SharedPreffs;
import com.cylano.solar.holders.CurrentLocation;
import com.cylano.solar.holders.Location;
import com.cylano.solar.managers.InitialDataThread;
import com.cylano.solar.util.Fonts;
import com.cylano.solar.util.InternetConnection;

public class SplashActivity extends BaseActivity {

	private InitialDataThread initialDataThread;

	private TextView txt_beta_preview;

	private Location newLocation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.splash_activity);
		super.onCreate(savedInstanceState);
		// Must be assigned before any location fix reaches BaseActivity.onFound, which writes into
		// this object.
		currentLocation = new CurrentLocation();
		linkUI();
		setAction();
		
		// Stays null unless the caller passed a location, and is handed to the loader either way.
		if(getIntent().hasExtra("newLocation")) {
			newLocation = (Location) getIntent().getExtras().getSerializable("newLocation");
		}
		

	}

	public void linkUI() {
		txt_beta_preview = (TextView) findViewById(R.id.txt_beta_preview);
		txt_beta_preview.setTypeface(Fonts.getInstance(this).getFuturistFixed());
	}

	public void setAction() {

	}

	@Override
	protected void onStart() {
		super.onStart();

		if (!InternetConnection.CheckInternetStatus(this)) {
			showInternetNotAvailable();
		} else {
			boolean gpsEnabled = mCoordsUtils.isGpsEnabled();
			
			if(!gpsEnabled) {
				new EnableGpsDialogFragment(this).show(getSupportFragmentManager(), "enableGpsDialog");
			} else {
				// Only builds the thread; onResume, which follows onStart, starts it.
				initData();
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// A Thread can be started only once, so an unstarted or finished one is replaced by a
			// fresh one before starting; any exception from this is ignored.
			if (initialDataThread != null && !initialDataThread.isAlive()) {
				initData();
				initialDataThread.start();

			}

		} catch (Exception e) {

		}
	}

	@Override
	protected void onPause() {
		if (initialDataThread != null) {
			// Stops loading when the screen leaves the foreground; the next onResume builds and
			// starts a new thread.
			initialDataThread.cancel();
		}
		super.onPause();
	}

	public void initData() {

		// declination is a double passed by value, so a later fix in onFound does not change what
		// this thread received.
		initialDataThread = new InitialDataThread(SplashActivity.this, mCoordsUtils, currentLocation, newLocation, declination);

	}

	public void showInternetNotAvailable() {
		AlertDialog.Builder ab = new AlertDialog.Builder(SplashActivity.this);
		ab.setTitle(getString(R.string.warning)).setMessage(getString(R.string.app_requiers_internet)).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				boolean gpsEnabled = mCoordsUtils.isGpsEnabled();
				if(!gpsEnabled) {
					new EnableGpsDialogFragment(SplashActivity.this).show(getSupportFragmentManager(), "enableGpsDialog");
				} else {
					initData();
					if (initialDataThread != null && !initialDataThread.isAlive()) {
						initialDataThread.start();
					}
				}				
				dialog.cancel();
			}
		});

		AlertDialog alert = ab.create();
		alert.show();
	}
	
	/**
	 * Static, so that the fragment manager can make it anew when the activity is recreated; it
	 * then works with the activity that it is attached to.
	 */
	public static class EnableGpsDialogFragment extends DialogFragment {

		/**
		 * Null when the fragment manager recreates the fragment through the no-argument
		 * constructor; the No handler uses getActivity instead.
		 */
		private SplashActivity splash;

		public EnableGpsDialogFragment() {
		}

		EnableGpsDialogFragment(SplashActivity splash) {
			this.splash = splash;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			return new AlertDialog.Builder(getActivity())
			.setTitle("Enable GPS")
			.setMessage("Solar works better with GPS enabled. Would you like to turn it on?")
			.setPositiveButton("Enable GPS",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent settingsIntent = new Intent(
									Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							// Loading is not started here; on return onStart repeats the GPS check
							// and builds the thread, which onResume then starts.
							startActivity(settingsIntent);
						}
					}
					)
					.setNegativeButton("No",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									SplashActivity activity = (SplashActivity) getActivity();
									dismiss();
									activity.initData();
									activity.initialDataThread.start();
								}
							}
					)
					.create();
		}
		
		// the dialog is shown only once; afterwards loading starts right away
		@Override
		public void show(FragmentManager manager, String tag) {
			// The first call stores the flag and shows the dialog; every later call skips it and
			// starts loading through splash.
			if(!SharedPreffs.getFirstGpsDialog(splash)) {
				SharedPreffs.setFirstGpsDialog(splash);
				super.show(manager, tag);
			} else {
				splash.initData();
				splash.initialDataThread.start();
			}		
		}

	}

}
