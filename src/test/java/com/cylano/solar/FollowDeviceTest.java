/*
 * Drives a simulated location fix into the running app and checks how the device's page reacts.
 * The device's page is the first entry of the activity's dataset. Each test starts from a clean
 * app whose fix is at 48.86, 2.35 and whose geocoder shadow throws, so town names cannot come from
 * the device geocoder. moveTo hands a new fix to the shadow LocationManager, then idles the app
 * repeatedly so any reload it sets off can finish before the assertions read the page, the dataset
 * or the cache.
 */
package com.cylano.solar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;

import com.cylano.solar.dao.LocationDao;
import com.cylano.solar.holders.CurrentLocation;
import com.cylano.solar.holders.Location;
import com.cylano.solar.ui.SolarActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Instant;

/**
 * Job 6: the device's page follows the device to another town.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceGeocoder.class)
public class FollowDeviceTest {

	/**
	 * The activity under test, started in setUp; a test that needs a different starting fix
	 * reassigns it after its own start.
	 */
	private SolarActivity solar;

	@Before
	public void setUp() throws Exception {
		// The DeviceGeocoder fields are static and outlive a test, so they are reset here along
		// with the app; with unavailable true every getFromLocation call throws IOException.
		AppDriver.reset();
		DeviceGeocoder.locality = null;
		DeviceGeocoder.unavailable = true;
		AppDriver.setDeviceLocation(48.86, 2.35);
		solar = AppDriver.start();
	}

	/** The device reports a fix there; the app is given two seconds to follow. */
	private void moveTo(double lat, double lon) throws InterruptedException {
		// A network-provider fix stamped with the current wall-clock time.
		android.location.Location fix = new android.location.Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		fix.setTime(Instant.now().toEpochMilli());
		shadowOf((LocationManager) solar.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// Ten idle rounds rather than one, so work queued by one round still gets a chance to run
		// in a later one.
		for (int i = 0; i < 10; i++)
			AppDriver.idle();
	}

	@Test
	public void aFixInAnotherTownRefreshesTheDevicePage() throws Exception {
		moveTo(51.50, -0.12);
		// The null check covers the moment the page is not yet there while the app rebuilds it.
		AppDriver.await(() -> AppDriver.page(solar, 0) != null
				&& "LONDON".equals(AppDriver.text(AppDriver.page(solar, 0), R.id.txt_city)));
		CurrentLocation device = (CurrentLocation) solar.dataset.get(0);
		assertEquals(51.50, device.lat, 0.001);
		assertEquals("London", device.locationDetails.city);
		assertEquals("LONDON", AppDriver.text(AppDriver.page(solar, 0), R.id.txt_city));

		// After reset, the cache read back must hold the new town too, which shows it was stored
		// and not only shown.
		AppDriver.reset();
		assertEquals("London", LocationDao.getinstance().getCachedLocations(solar).get(0).locationDetails.city);
	}

	@Test
	public void aFixInATownAfterOneOutsideAnyRefreshesTheDevicePage() throws Exception {
		// Restarts from 0, -30, a point for which StartAndLoadTest shows CustomGeocoder naming no
		// town, so the second fix leads from no town into one.
		AppDriver.reset();
		AppDriver.setDeviceLocation(0, -30);
		solar = AppDriver.start();
		moveTo(51.50, -0.12);
		AppDriver.await(() -> AppDriver.page(solar, 0) != null
				&& "LONDON".equals(AppDriver.text(AppDriver.page(solar, 0), R.id.txt_city)));
		assertEquals("LONDON", AppDriver.text(AppDriver.page(solar, 0), R.id.txt_city));
	}

	@Test
	public void aFixInTheSameTownChangesNothing() throws Exception {
		// 48.87, 2.36 lies within about a hundredth of a degree of the start fix; the same object,
		// its old latitude and its unchanged request_time all show that no reload took place.
		Location before = solar.dataset.get(0);
		long requested = before.request_time;
		moveTo(48.87, 2.36);
		assertSame(before, solar.dataset.get(0));
		assertEquals(48.86, ((CurrentLocation) before).lat, 0.001);
		assertEquals(requested, before.request_time);
	}
}
