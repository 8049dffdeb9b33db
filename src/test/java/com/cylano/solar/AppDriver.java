package com.cylano.solar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.cylano.solar.dao.LocationDao;
import com.cylano.solar.fragments.BasePageFragment;
import com.cylano.solar.fragments.SearchFragment;
import com.cylano.solar.holders.Location;
import com.cylano.solar.ui.SolarActivity;
import com.cylano.solar.ui.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;

import java.lang.reflect.Field;
import java.time.Instant;
import java.util.function.BooleanSupplier;

import weatherservice.WeatherService;

/**
 * Drives the app as a user starts it, against the weather service replacement: the device's
 * location, SplashActivity loading, and SolarActivity started from the intent that it sends.
 */
public class AppDriver {

	private static WeatherService service;

	/**
	 * Starts the service replacement once and clears what the app keeps in static fields, which
	 * outlive an activity in the test's process just as in the app's.
	 */
	public static void reset() throws Exception {
		if (service == null) {
			service = WeatherService.start();
			System.setProperty("solar.services", service.url());
		}
		clear("com.cylano.solar.dao.LocationDao", "instance");
		clear("com.cylano.solar.holders.Settings", "instance");
		clear("com.cylano.solar.util.AppSettings", "instance");
		clear("com.cylano.solar.util.CoordsUtils", "instance");
		clear("com.cylano.solar.util.Fonts", "instance");
		clear("com.cylano.solar.background.AccelerometerManager", "instance");
		clear("com.cylano.solar.fragments.SearchFragment", "TAG");
		Field count = Class.forName("com.cylano.solar.ui.BaseActivity").getDeclaredField("mActivityCount");
		count.setAccessible(true);
		count.setInt(null, 0);
	}

	private static void clear(String className, String field) throws Exception {
		Field f = Class.forName(className).getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
	}

	/**
	 * The value of an object's own field, private or not.
	 */
	public static Object field(Object object, String name) throws Exception {
		Field f = object.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(object);
	}

	/**
	 * Saves places by their zmw, as a search would have, and starts afresh so that they are read
	 * from the cache.
	 */
	public static void savePlaces(String... zmws) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		for (String zmw : zmws) {
			Location place = new Location();
			place.l = "/q/zmw:" + zmw;
			LocationDao.getinstance().getCachedLocations(app).add(place);
		}
		LocationDao.getinstance().cacheLocations(app);
		reset();
	}

	/**
	 * Shows the search page, after the places' pages.
	 */
	public static void openSearchPage(SolarActivity activity) throws InterruptedException {
		activity.view_pager.setCurrentItem(activity.dataset.size());
		idle();
	}

	public static void setDeviceLocation(double lat, double lon) {
		setDeviceLocation(lat, lon, Instant.now().toEpochMilli());
	}

	/**
	 * A fix at these coordinates, taken at that time, is the device's last known location.
	 */
	public static void setDeviceLocation(double lat, double lon, long time) {
		ShadowLocationManager manager = shadowOf((LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE));
		manager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		manager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		android.location.Location fix = new android.location.Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		fix.setTime(time);
		manager.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
	}

	/**
	 * Runs the main looper until the activity has started another, while the app's own threads
	 * work; returns that intent.
	 */
	public static Intent awaitStartedActivity(Activity activity) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent intent = shadowOf(activity).getNextStartedActivity();
			if (intent != null)
				return intent;
			Thread.sleep(20);
		}
		throw new AssertionError("no activity was started");
	}

	/**
	 * Starts the app through SplashActivity with the given intent and returns the main screen.
	 */
	public static SolarActivity start(Intent splashIntent) throws InterruptedException {
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, splashIntent).setup();
		Intent intent = awaitStartedActivity(splash.get());
		splash.pause().stop().destroy();
		SolarActivity solar = Robolectric.buildActivity(SolarActivity.class, intent).setup().get();
		idle();
		return solar;
	}

	public static SolarActivity start() throws InterruptedException {
		return start(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
	}

	/**
	 * Lets the app's threads post back and the main looper run what they posted.
	 */
	public static void idle() throws InterruptedException {
		for (int i = 0; i < 10; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Types the query on the search page, waits for the results and picks the first one; returns
	 * the intent that the pick starts.
	 */
	public static Intent pickSearchResult(SolarActivity activity, String query) throws InterruptedException {
		openSearchPage(activity);
		View search = searchPage(activity).getView();
		((EditText) search.findViewById(R.id.edt_search)).setText(query);
		final ListView list = (ListView) search.findViewById(R.id.lv_suggestions);
		await(() -> list.getAdapter().getCount() > 0);
		shadowOf(list).performItemClick(0);
		return awaitStartedActivity(activity);
	}

	public static SearchFragment searchPage(SolarActivity activity) {
		return (SearchFragment) activity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + activity.dataset.size());
	}

	/**
	 * Idles until the condition holds, for ten seconds at the most.
	 */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
			idle();
	}

	public static BasePageFragment page(SolarActivity activity, int position) {
		return (BasePageFragment) activity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + position);
	}

	public static String text(BasePageFragment page, int id) {
		return ((android.widget.TextView) page.getView().findViewById(id)).getText().toString();
	}

	public static boolean shown(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}
}
