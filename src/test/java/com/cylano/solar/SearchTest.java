/*
 * Checks the search page: typing fills the suggestions list, picking a result either adds a new
 * place or moves to a saved one, and closing empties the page. Each test starts the app with only
 * the device's fix at 48.86, 2.35. suggestions and type look the page up again through
 * AppDriver.searchPage each time they run. type sets the field's text and idles once so the page
 * can react. The last test calls ServiceParser directly to check which raw results are dropped.
 */
package com.cylano.solar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.cylano.solar.adapters.SearchLocationsAdapter;
import com.cylano.solar.dao.LocationDao;
import com.cylano.solar.holders.Location;
import com.cylano.solar.service.ServiceParser;
import com.cylano.solar.ui.SolarActivity;
import com.cylano.solar.ui.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/**
 * Job 7: search and add a place.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	private SolarActivity solar;

	@Before
	public void setUp() throws Exception {
		AppDriver.reset();
		AppDriver.setDeviceLocation(48.86, 2.35);
		solar = AppDriver.start();
	}

	private ListView suggestions() {
		return (ListView) AppDriver.searchPage(solar).getView().findViewById(R.id.lv_suggestions);
	}

	private void type(String text) throws InterruptedException {
		((EditText) AppDriver.searchPage(solar).getView().findViewById(R.id.edt_search)).setText(text);
		AppDriver.idle();
	}

	@Test
	public void aNewPlaceIsAddedAfterTheSavedOnesAndOpensOnItsPage() throws Exception {
		// Picking a new result restarts the app through SplashActivity and finishes this activity.
		Intent restart = AppDriver.pickSearchResult(solar, "Tok");
		assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
		assertTrue(solar.isFinishing());

		// The restarted app holds the device's place plus the new one at index 1, and opens on
		// that page.
		SolarActivity next = AppDriver.start(restart);
		assertEquals(2, next.dataset.size());
		assertEquals("Tokyo", next.dataset.get(1).displayLocation.city);
		assertEquals(1, next.view_pager.getCurrentItem());
		assertEquals("TOKYO", AppDriver.text(AppDriver.page(next, 1), R.id.txt_city));

		// After reset, the cache read back also holds the new place second, after the saved one.
		AppDriver.reset();
		ArrayList<Location> cached = LocationDao.getinstance().getCachedLocations(next);
		assertEquals("Tokyo", cached.get(1).locationDetails.city);
	}

	@Test
	public void aSavedPlaceMovesThePagerToItsPage() throws Exception {
		AppDriver.openSearchPage(solar);
		// Paris is the device's own town, so its single suggestion is already saved. Picking it
		// pages to 0, keeps the dataset at one entry and starts no activity.
		type("Paris");
		AppDriver.await(() -> suggestions().getAdapter().getCount() > 0);
		assertEquals(1, suggestions().getAdapter().getCount());
		shadowOf(suggestions()).performItemClick(0);
		AppDriver.idle();
		assertEquals(0, solar.view_pager.getCurrentItem());
		assertEquals(1, solar.dataset.size());
		assertNull(shadowOf(solar).getNextStartedActivity());
	}

	@Test
	public void anEmptyFieldStartsNoSearchAndKeepsTheList() throws Exception {
		AppDriver.openSearchPage(solar);
		type("Lon");
		AppDriver.await(() -> suggestions().getAdapter().getCount() > 0);
		assertEquals("London, United Kingdom", ((Location) suggestions().getAdapter().getItem(0)).name);
		// Clearing the field keeps the one London result that "Lon" gave; it neither empties the
		// list nor searches again.
		type("");
		assertEquals(1, suggestions().getAdapter().getCount());
	}

	@Test
	public void offlineTypingStartsNoSearch() throws Exception {
		AppDriver.openSearchPage(solar);
		// No active network means the app is offline before typing; the list stays empty and the
		// loading spinner stays invisible.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(
				Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		type("Lon");
		assertEquals(0, suggestions().getAdapter().getCount());
		assertEquals(View.INVISIBLE, AppDriver.searchPage(solar).getView().findViewById(R.id.pb_loading_data)
				.getVisibility());
	}

	@Test
	public void aResultWithoutAQueryIsUnavailable() throws Exception {
		AppDriver.openSearchPage(solar);
		// A Location with only a name and no query link, added to the adapter by hand; picking it
		// shows the unavailable toast and starts nothing.
		Location noQuery = new Location();
		noQuery.name = "Atlantis";
		((SearchLocationsAdapter) suggestions().getAdapter()).add(noQuery);
		shadowOf(suggestions()).performItemClick(0);
		assertEquals("Location unavailable!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(solar).getNextStartedActivity());
	}

	@Test
	public void theCloseButtonGoesBackToTheLastPlacesPage() throws Exception {
		AppDriver.openSearchPage(solar);
		AppDriver.searchPage(solar).getView().findViewById(R.id.btn_close).performClick();
		AppDriver.idle();
		assertEquals(0, solar.view_pager.getCurrentItem());
	}

	@Test
	public void closingClearsTheListedResultsAndStopsTheRunningSearch() throws Exception {
		AppDriver.openSearchPage(solar);
		View close = AppDriver.searchPage(solar).getView().findViewById(R.id.btn_close);
		type("Lon");
		AppDriver.await(() -> suggestions().getAdapter().getCount() > 0);
		close.performClick();
		// Reads the count from the ListView itself, right after close, with no idling in between.
		assertEquals(0, suggestions().getCount());

		AppDriver.openSearchPage(solar);
		((EditText) AppDriver.searchPage(solar).getView().findViewById(R.id.edt_search)).setText("Par");
		close.performClick();
		for (int i = 0; i < 10; i++)
			AppDriver.idle();
		assertEquals(0, suggestions().getAdapter().getCount());
		assertEquals(View.INVISIBLE, AppDriver.searchPage(solar).getView().findViewById(R.id.pb_loading_data)
				.getVisibility());
	}

	@Test
	public void resultsWithoutAQueryOrForACountryAreLeftOut() throws Exception {
		// Only Lyon of the four results survives. The country, the city whose tz is MISSING and
		// the one lacking an l field are dropped. A null response yields an empty list rather than
		// an exception.
		ArrayList<Location> results = new ServiceParser().parseSearchLocationsResponse("{\"RESULTS\":["
				+ "{\"name\":\"France\",\"type\":\"country\",\"tz\":\"Europe/Paris\",\"l\":\"/q/zmw:1\"},"
				+ "{\"name\":\"Nowhere\",\"type\":\"city\",\"tz\":\"MISSING\",\"l\":\"/q/zmw:2\"},"
				+ "{\"name\":\"Atlantis\",\"type\":\"city\",\"tz\":\"Europe/Paris\"},"
				+ "{\"name\":\"Lyon\",\"type\":\"city\",\"tz\":\"Europe/Paris\",\"l\":\"/q/zmw:3\"}]}");
		assertEquals(1, results.size());
		assertEquals("Lyon", results.get(0).name);
		assertEquals(0, new ServiceParser().parseSearchLocationsResponse(null).size());
	}
}
