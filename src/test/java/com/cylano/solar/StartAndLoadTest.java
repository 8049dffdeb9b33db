/*
 * Checks the start-up path from the splash screen into SolarActivity: loading the device's place
 * and the saved places, caching them, naming the device's town, and the offline and GPS-off
 * dialogs. DeviceGeocoder shadows the platform Geocoder here. setUp clears its static locality and
 * makes it available, and a test changes either field before it starts the app. startOffline
 * accepts the no-internet warning, waits for the intent the splash screen starts and builds
 * SolarActivity from it. Reading the cache after AppDriver.reset is how the tests see what a later
 * process would load.
 */
package com.cylano.solar;

import static com.cylano.solar.AppDriver.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;

import com.cylano.solar.dao.LocationDao;
import com.cylano.solar.holders.CurrentLocation;
import com.cylano.solar.holders.Location;
import com.cylano.solar.ui.SolarActivity;
import com.cylano.solar.ui.SplashActivity;
import com.cylano.solar.util.CustomGeocoder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Job 1: start and load.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceGeocoder.class)
public class StartAndLoadTest {

	private Context app;

	@Before
	public void setUp() throws Exception {
		AppDriver.reset();
		DeviceGeocoder.locality = null;
		DeviceGeocoder.unavailable = false;
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void startLoadsTheDevicePlaceThenTheSavedOnesAndCachesThem() throws Exception {
		// One saved place plus a fix gives two entries, with the device's place first.
		AppDriver.savePlaces("00000.1.47662");
		AppDriver.setDeviceLocation(48.86, 2.35);
		SolarActivity solar = AppDriver.start();

		assertEquals(2, solar.dataset.size());
		CurrentLocation device = (CurrentLocation) solar.dataset.get(0);
		assertEquals("/q/zmw:00000.1.07150", device.l);
		// The intent that started the activity carries the device location and a declination.
		assertEquals(48.86, ((CurrentLocation) solar.getIntent().getSerializableExtra("currentLocation")).lat, 0.001);
		assertTrue(solar.getIntent().hasExtra("declination"));
		assertEquals("PARIS", AppDriver.text(AppDriver.page(solar, 0), R.id.txt_city));
		assertEquals("Tokyo", solar.dataset.get(1).displayLocation.city);

		// what a new process reads back
		AppDriver.reset();
		// Both entries come back in the order they were shown.
		ArrayList<Location> cached = LocationDao.getinstance().getCachedLocations(app);
		assertEquals(2, cached.size());
		assertEquals("Paris", cached.get(0).locationDetails.city);
		assertEquals("Tokyo", cached.get(1).locationDetails.city);
		// the cache is the app's own, which newer platforms also allow
		app.getApplicationInfo().targetSdkVersion = 24;
		// Writing again with a target SDK of 24 must not throw.
		LocationDao.getinstance().cacheLocations(app);
	}

	@Test
	public void theSplashScreensSpinnerAndLoadersStopWhenItIsDone() throws Exception {
		AppDriver.setDeviceLocation(48.86, 2.35);
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		// The spinning wheel is the first child of the root view inside the content frame.
		View wheel = ((ViewGroup) ((ViewGroup) splash.get().findViewById(android.R.id.content)).getChildAt(0))
				.getChildAt(0);
		// Reaches the loader pool through the splash screen's private initialDataThread and its
		// initialDataManager.
		Object manager = field(field(splash.get(), "initialDataThread"), "initialDataManager");
		AppDriver.awaitStartedActivity(splash.get());
		// Once the next activity has started, the pool must terminate within five seconds.
		assertTrue(((ExecutorService) field(manager, "pool")).awaitTermination(5, TimeUnit.SECONDS));

		// After destroy, a second of looper time must leave the wheel's degrees where they were,
		// so it has stopped turning.
		splash.pause().stop().destroy();
		Object angle = field(wheel, "degrees");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(angle, field(wheel, "degrees"));
	}

	@Test
	public void theDeviceGeocoderNamesTheDevicePlaceWithoutItsDiacritics() throws Exception {
		// The geocoder's locality has a diacritic; the page shows the name upper-cased with the
		// diacritic dropped.
		DeviceGeocoder.locality = "Bucure\u0219ti";
		AppDriver.setDeviceLocation(44.43, 26.10);
		SolarActivity solar = AppDriver.start();
		assertEquals("BUCURESTI", AppDriver.text(AppDriver.page(solar, 0), R.id.txt_city));
	}

	@Test
	public void withoutTheDeviceGeocoderTheServiceNamesTheCity() throws Exception {
		// With the device geocoder throwing, CustomGeocoder still names the city. For 0, -30 it
		// returns null, which FollowDeviceTest uses as a point outside any town.
		DeviceGeocoder.unavailable = true;
		AppDriver.setDeviceLocation(48.80, 2.30);
		SolarActivity solar = AppDriver.start();
		assertEquals("Paris", solar.dataset.get(0).locationDetails.city);
		assertEquals("Paris", new CustomGeocoder().getAddress(48.80, 2.30));
		assertNull(new CustomGeocoder().getAddress(0, -30));
	}

	@Test
	public void withoutAFixTheDevicePageIsLeftOut() throws Exception {
		// GPS is enabled but no fix is set here, so the dataset holds only the saved place, and
		// its page comes first.
		AppDriver.savePlaces("00000.1.03772");
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		SolarActivity solar = AppDriver.start();
		assertEquals(1, solar.dataset.size());
		assertFalse(solar.dataset.get(0) instanceof CurrentLocation);
		assertEquals("LONDON", AppDriver.text(AppDriver.page(solar, 0), R.id.txt_city));
	}

	@Test
	public void offlineTheWarningsOkOpensTheMainScreenWithTheCachedPlaces() throws Exception {
		ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The original network info is kept so the test can go online again later.
		NetworkInfo network = manager.getActiveNetworkInfo();
		ShadowConnectivityManager connectivity = shadowOf(manager);
		connectivity.setActiveNetworkInfo(null);

		// a first start: the device's place has a fix and nothing else yet
		AppDriver.setDeviceLocation(35.68, 139.69);
		// An offline first start gives only the device's entry and one tile in the grid.
		SolarActivity first = startOffline();
		assertEquals(1, first.dataset.size());
		assertTrue(first.dataset.get(0) instanceof CurrentLocation);
		assertEquals(1, first.draggablegridview.getChildCount());

		// Back online, a normal start names the device's town on its page.
		connectivity.setActiveNetworkInfo(network);
		AppDriver.reset();
		assertEquals("TOKYO", AppDriver.text(AppDriver.page(AppDriver.start(), 0), R.id.txt_city));

		AppDriver.reset();
		connectivity.setActiveNetworkInfo(null);
		// Offline once more, the cache holds one place, named from the earlier online start.
		startOffline();
		ArrayList<Location> places = LocationDao.getinstance().getCachedLocations(app);
		assertEquals(1, places.size());
		assertEquals("Tokyo", places.get(0).locationDetails.city);
	}

	private SolarActivity startOffline() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.app_requiers_internet), shadowOf(warning).getMessage().toString());
		// Accepting the warning is what lets the splash screen go on to SolarActivity.
		warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		Intent intent = AppDriver.awaitStartedActivity(splash);
		assertEquals(SolarActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(SolarActivity.class, intent).setup().get();
	}

	@Test
	public void withGpsOffTheDialogIsShownOnceAndNoLoadsAnyway() throws Exception {
		// With GPS off, the splash screen shows a dialog titled Enable GPS; its negative button
		// still leads to SolarActivity.
		AppDriver.setDeviceLocation(48.86, 2.35);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, false);

		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		AppDriver.idle();
		AlertDialog gps = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Enable GPS", shadowOf(gps).getTitle().toString());
		gps.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(SolarActivity.class.getName(), AppDriver.awaitStartedActivity(splash).getComponent().getClassName());

		// the next start loads at once
		ShadowAlertDialog.reset();
		SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
		AppDriver.awaitStartedActivity(again);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void theGpsDialogIsMadeAnewWithARecreatedSplashScreen() throws Exception {
		AppDriver.setDeviceLocation(48.86, 2.35);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		AppDriver.idle();
		// Recreate the splash while the GPS dialog is up; the new activity's fragment manager
		// holds it under the tag enableGpsDialog, and its negative button still starts
		// SolarActivity.
		splash.recreate();
		AppDriver.idle();
		DialogFragment gps = (DialogFragment) splash.get().getSupportFragmentManager().findFragmentByTag("enableGpsDialog");
		((AlertDialog) gps.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(SolarActivity.class.getName(), AppDriver.awaitStartedActivity(splash.get()).getComponent().getClassName());
	}
}
