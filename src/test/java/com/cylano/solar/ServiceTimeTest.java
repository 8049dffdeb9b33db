/*
 * Checks the time the splash screen stores in AppSettings for the pages to read. When online it is
 * the service time, when offline it is the time of the last fix, and when the service cannot be
 * reached the stored time is left as it was.
 */
package com.cylano.solar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.cylano.solar.ui.SplashActivity;
import com.cylano.solar.util.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Instant;

/**
 * Job 2: the service time, which the pages read.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceTimeTest {

	private Context app;

	@Before
	public void setUp() throws Exception {
		AppDriver.reset();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void onlineTheServiceTimeIsStored() throws Exception {
		final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Polls until a non-zero time has been stored by the splash screen's request.
		AppDriver.await(() -> AppSettings.getInstance(splash).getTime() != 0);
		long stored = AppSettings.getInstance(splash).getTime();
		// The stored time must lie within five seconds of now and be a whole number of seconds, so
		// its remainder modulo 1000 is zero.
		assertTrue("stored " + stored, Math.abs(stored - Instant.now().toEpochMilli()) < 5000);
		assertEquals(0, stored % 1000);
	}

	@Test
	public void offlineTheLastFixTimeIsStored() throws Exception {
		long fixTime = Instant.parse("2020-06-01T12:00:00Z").toEpochMilli();
		AppDriver.setDeviceLocation(48.86, 2.35, fixTime);
		// Taking the network away before the splash starts makes it fall back on the fix time
		// passed to setDeviceLocation.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals(fixTime, AppSettings.getInstance(splash).getTime());
	}

	@Test
	public void aServiceThatDoesNotAnswerLeavesTheStoredTime() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).create().get();
		AppSettings.getInstance(splash).setTime(1234);
		String services = System.getProperty("solar.services");
		// Points solar.services at a closed local port so the request fails; finally restores the
		// old value so later tests reach the usual services.
		System.setProperty("solar.services", "http://127.0.0.1:1");
		try {
			splash.setRealTime();
			// Gives the failing background request time to end before the main looper runs
			// whatever it queued.
			Thread.sleep(300);
			AppDriver.idle();
		} finally {
			System.setProperty("solar.services", services);
		}
		// The 1234 set beforehand is still there.
		assertEquals(1234, AppSettings.getInstance(splash).getTime());
	}
}
