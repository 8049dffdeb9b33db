/*
 * Drives the tile grid that SolarActivity shows when back is pressed on the pages, with two saved
 * places plus the device placed in Paris, so there are three tiles. Touches are built as
 * MotionEvents at tile centres computed from the grid width. A long press is made by idling the
 * main looper past the long-press timeout. Reordering and deletion are checked in the live
 * dataset, on the rebuilt pages, and in the list LocationDao reads after a reset.
 */
package com.cylano.solar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.cylano.solar.custom.PureTextView;
import com.cylano.solar.dao.LocationDao;
import com.cylano.solar.holders.Location;
import com.cylano.solar.ui.SolarActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;

/**
 * Job 8: the tile view.
 */
@RunWith(RobolectricTestRunner.class)
public class TileViewTest {

	private SolarActivity solar;

	@Before
	public void setUp() throws Exception {
		AppDriver.reset();
		AppDriver.savePlaces("00000.1.03772", "00000.1.16242");
		AppDriver.setDeviceLocation(48.86, 2.35);
		solar = AppDriver.start();
		// Back on the pages switches to the tile grid instead of finishing; a second back, tested
		// below, finishes the activity.
		solar.onBackPressed();
		AppDriver.idle();
	}

	/**
	 * Joins the display cities with spaces so an order can be compared as one string, e.g. "Paris
	 * Rome London".
	 */
	private String cities(ArrayList<Location> places) {
		StringBuilder cities = new StringBuilder();
		for (Location place : places)
			cities.append(place.displayLocation.city).append(' ');
		return cities.toString().trim();
	}

	private void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now, so no time passes between these events; a long
		// press needs the looper idled separately.
		solar.draggablegridview.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** The middle of tile i: two to a row. */
	private float[] tile(int i) {
		// Tiles are taken as squares half the grid width wide, two to a row. For a 480-pixel grid,
		// tile 3 is centred at (360, 360) and tile 2 at (120, 360).
		float size = solar.draggablegridview.getWidth() / 2f;
		return new float[] { (i % 2 + 0.5f) * size, (i / 2 + 0.5f) * size };
	}

	private void pressAndHold(int i) {
		touch(MotionEvent.ACTION_DOWN, tile(i)[0], tile(i)[1]);
		// Advancing the main looper 50 ms past the long-press timeout lets the pending long-press
		// run; callers then see the done button shown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50));
	}

	private ArrayList<Location> cachedAtNextStart() throws Exception {
		AppDriver.reset();
		// The reset stands for a new start, so the list read here is what the next launch would
		// load; solar only serves as the Context.
		return LocationDao.getinstance().getCachedLocations(solar);
	}

	@Test
	public void backShowsATilePerPlaceAndBackOnTheTilesLeaves() {
		assertTrue(AppDriver.shown(solar, R.id.draggablegridview));
		assertTrue(AppDriver.shown(solar, R.id.rl_options));
		assertFalse(AppDriver.shown(solar, R.id.view_pager));
		// Three tiles, in the order Paris, London, Rome: the device place comes first, then the
		// two saved places.
		assertEquals(3, solar.draggablegridview.getChildCount());
		assertEquals("Rome", ((PureTextView) solar.draggablegridview.getChildAt(2).findViewById(R.id.img_background))
				.getText());
		solar.onBackPressed();
		assertTrue(solar.isFinishing());
	}

	@Test
	public void tappingATileShowsItsPage() {
		touch(MotionEvent.ACTION_DOWN, tile(2)[0], tile(2)[1]);
		touch(MotionEvent.ACTION_UP, tile(2)[0], tile(2)[1]);
		assertTrue(AppDriver.shown(solar, R.id.view_pager));
		assertFalse(AppDriver.shown(solar, R.id.draggablegridview));
		assertEquals(2, solar.view_pager.getCurrentItem());
	}

	@Test
	public void dragAndDropReordersThePlacesAndTheOrderIsKept() throws Exception {
		pressAndHold(1);
		assertTrue(AppDriver.shown(solar, R.id.btn_done));
		touch(MotionEvent.ACTION_MOVE, tile(2)[0], tile(2)[1]);
		touch(MotionEvent.ACTION_UP, tile(2)[0], tile(2)[1]);
		// Dropping tile 1 (London) on tile 2 moves it behind Rome. The pages follow once the
		// looper idles, so page 1 then shows ROME.
		assertEquals("Paris Rome London", cities(solar.dataset));
		AppDriver.idle();
		assertEquals("ROME", AppDriver.text(AppDriver.page(solar, 1), R.id.txt_city));
		assertEquals("Paris Rome London", cities(cachedAtNextStart()));
	}

	@Test
	public void theDevicePlaceStaysFirst() throws Exception {
		// Dragging Rome onto tile 0 leaves the order unchanged, because the device place keeps
		// position 0.
		pressAndHold(2);
		touch(MotionEvent.ACTION_MOVE, tile(0)[0], tile(0)[1]);
		touch(MotionEvent.ACTION_UP, tile(0)[0], tile(0)[1]);
		assertEquals("Paris London Rome", cities(solar.dataset));
	}

	@Test
	public void deleteRemovesAPlaceAndTheDeletionIsKept() throws Exception {
		pressAndHold(1);
		// The delete button is clicked while the long press above has editing on.
		solar.draggablegridview.getChildAt(1).findViewById(R.id.btn_delete).performClick();
		AppDriver.idle();
		assertEquals("Paris Rome", cities(solar.dataset));
		assertEquals(2, solar.draggablegridview.getChildCount());
		assertEquals("ROME", AppDriver.text(AppDriver.page(solar, 1), R.id.txt_city));
		assertEquals("Paris Rome", cities(cachedAtNextStart()));
	}

	@Test
	public void doneEndsEditing() {
		pressAndHold(1);
		solar.findViewById(R.id.btn_done).performClick();
		assertFalse(AppDriver.shown(solar, R.id.btn_done));
		assertFalse(solar.draggablegridview.getChildAt(1).findViewById(R.id.btn_delete).isShown());
	}

	@Test
	public void addNewOpensTheSearchPageAndItsCloseReturnsToTheTiles() throws Exception {
		solar.findViewById(R.id.btn_add_new).performClick();
		AppDriver.idle();
		assertTrue(AppDriver.shown(solar, R.id.view_pager));
		// Item 3 follows the three places, so it is the search page, and it opens with the soft
		// keyboard up.
		assertEquals(3, solar.view_pager.getCurrentItem());
		assertTrue(shadowOf((android.view.inputmethod.InputMethodManager) solar
				.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());

		// Closing a search page opened from the tiles goes back to the tiles, not to a place page.
		AppDriver.searchPage(solar).getView().findViewById(R.id.btn_close).performClick();
		assertTrue(AppDriver.shown(solar, R.id.draggablegridview));
		assertTrue(AppDriver.shown(solar, R.id.rl_options));
		assertFalse(AppDriver.shown(solar, R.id.view_pager));
	}
}
