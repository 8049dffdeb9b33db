/*
 * Checks that the pager page last shown comes back on the next start, that the search page after
 * the places is not remembered as that page, and that swiping past the twelfth place shows a limit
 * message which blocks paging until it is dismissed. setUp resets the driver before each test, and
 * each test then saves the first few ids of ZMWS and starts SolarActivity.
 */
package com.cylano.solar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.cylano.solar.ui.SolarActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Job 5: swipe between places.
 */
@RunWith(RobolectricTestRunner.class)
public class SwipeTest {

	/**
	 * Twelve place ids. The limit test saves all of them and the other tests save a prefix; pages
	 * are matched by "/q/zmw:" plus one of these ids.
	 */
	private static final String[] ZMWS = { "00000.1.15420", "00000.1.15120", "00000.1.07150", "00000.1.03772",
			"00000.1.10384", "00000.1.16242", "00000.1.04030", "00000.1.27612", "00000.1.62366", "00000.1.47662",
			"00000.1.94768", "10001.1.99999" };

	@Before
	public void setUp() throws Exception {
		AppDriver.reset();
	}

	private void savePlaces(int count) throws Exception {
		// Arrays.copyOf keeps the first count ids. A count above 12 would pad the array with
		// nulls.
		AppDriver.savePlaces(java.util.Arrays.copyOf(ZMWS, count));
	}

	@Test
	public void theLastPageShownIsShownAtTheNextStart() throws Exception {
		savePlaces(3);
		SolarActivity solar = AppDriver.start();
		assertEquals(0, solar.view_pager.getCurrentItem());
		solar.view_pager.setCurrentItem(2);
		AppDriver.idle();

		// Resetting and starting again stands for a new launch, so the item 2 asserted below has
		// to come from what the first activity stored.
		AppDriver.reset();
		SolarActivity next = AppDriver.start();
		assertEquals(2, next.view_pager.getCurrentItem());
		assertEquals("/q/zmw:" + ZMWS[2], next.dataset.get(2).l);
	}

	@Test
	public void theSearchPageIsNotKeptAsTheLastPage() throws Exception {
		savePlaces(2);
		SolarActivity solar = AppDriver.start();
		// With two saved places, item 2 is the search page that follows them; the next start is
		// expected on item 1, the last place.
		solar.view_pager.setCurrentItem(1);
		solar.view_pager.setCurrentItem(2);
		AppDriver.idle();

		AppDriver.reset();
		assertEquals(1, AppDriver.start().view_pager.getCurrentItem());
	}

	@Test
	public void swipingOnFromTheTwelfthPlaceExplainsTheLimit() throws Exception {
		savePlaces(12);
		SolarActivity solar = AppDriver.start();
		solar.view_pager.setCurrentItem(11);
		AppDriver.idle();

		long now = SystemClock.uptimeMillis();
		// A down at x=200 followed by a move to x=150 is a 50-pixel drag to the left, toward the
		// next page. From item 11 with twelve places, that swipe goes past the limit.
		solar.view_pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 200, 0));
		solar.view_pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 150, 202, 0));
		AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(org.robolectric.Shadows.shadowOf(message).getMessage().toString()
				.startsWith("You can save maximum of 12 places."));
		assertFalse(solar.view_pager.isPagingEnabled);

		// Pressing OK must turn paging back on and leave the pager on item 11 instead of moving
		// on.
		message.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.idle();
		assertTrue(solar.view_pager.isPagingEnabled);
		assertEquals(11, solar.view_pager.getCurrentItem());
	}
}
