/*
 * Checks the settings panel and the share dialogs opened from it. setUp starts the app, calls
 * onBackPressed once and clicks the settings button to open the panel. SocialAuthAdapter.posted is
 * a static record of posts, cleared first so each test sees only its own posts. Settings made in
 * the panel are read back through the Settings singleton after a reset and through a fresh start.
 */
package com.cylano.solar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.EditText;

import com.cylano.solar.enums.EOnOff;
import com.cylano.solar.enums.ETempType;
import com.cylano.solar.holders.Location;
import com.cylano.solar.holders.Settings;
import com.cylano.solar.ui.SolarActivity;

import org.brickred.socialauth.android.SocialAuthAdapter;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 9 and 10: the settings panel, and sharing from it.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndShareTest {

	private SolarActivity solar;

	@Before
	public void setUp() throws Exception {
		AppDriver.reset();
		SocialAuthAdapter.posted.clear();
		AppDriver.setDeviceLocation(48.86, 2.35);
		solar = AppDriver.start();
		solar.onBackPressed();
		solar.findViewById(R.id.btn_settings).performClick();
	}

	private CheckBox box(SolarActivity activity, int id) {
		return (CheckBox) activity.findViewById(id);
	}

	@Test
	public void eachSettingIsKeptAndThePagesShowIt() throws Exception {
		assertTrue(AppDriver.shown(solar, R.id.rl_settings));
		// Units start checked; after one click the restart reads C and shows the box unchecked, so
		// the checked default is not C.
		assertTrue(box(solar, R.id.chb_units).isChecked());

		// Toggles all four boxes once each.
		box(solar, R.id.chb_units).performClick();
		box(solar, R.id.chb_feels_like).performClick();
		box(solar, R.id.chb_station_id).performClick();
		box(solar, R.id.chb_vibrations).performClick();
		AppDriver.idle();
		Location paris = solar.dataset.get(0);
		// With feels-like on, the temperature text is the feels-like Celsius value followed by a
		// degree sign.
		assertEquals(paris.currentObservation.feelslike_c + "\u00b0",
				AppDriver.text(AppDriver.page(solar, 0), R.id.txt_temperature));
		// Turning station id on makes its text visible on the page.
		assertEquals(android.view.View.VISIBLE,
				AppDriver.page(solar, 0).getView().findViewById(R.id.txt_station_id).getVisibility());

		// After reset, the Settings singleton reads back all four choices, and a new start shows
		// them in its boxes.
		AppDriver.reset();
		Settings settings = Settings.getInstance(solar);
		assertEquals(ETempType.C, settings.getTempType());
		assertEquals(EOnOff.on, settings.getFeelsLike());
		assertEquals(EOnOff.on, settings.getStationID());
		assertTrue(settings.getVibrations());
		SolarActivity next = AppDriver.start();
		assertFalse(box(next, R.id.chb_units).isChecked());
		assertTrue(box(next, R.id.chb_vibrations).isChecked());
	}

	@Test
	public void theSettingsButtonClosesThePanelAgain() {
		// A second click on the same button hides the panel again.
		solar.findViewById(R.id.btn_settings).performClick();
		assertFalse(AppDriver.shown(solar, R.id.rl_settings));
	}

	@Test
	public void shareAuthorizesAndPostsTheEditedText() throws Exception {
		// The Facebook button opens a dialog with that title; share posts the edited text with a
		// "facebook: " prefix, toasts "Message posted" and dismisses the dialog.
		solar.findViewById(R.id.imgbtn_facebook).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Facebook Share", shadowOf(dialog).getTitle().toString());
		((EditText) dialog.findViewById(R.id.edittext_sharemessage)).setText("Clear in Paris");
		dialog.findViewById(R.id.btn_share).performClick();
		assertEquals("facebook: Clear in Paris", SocialAuthAdapter.posted.get(0));
		assertEquals("Message posted", ShadowToast.getTextOfLatestToast());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void twitterSharesThroughTwitterAndCancelPostsNothing() throws Exception {
		solar.findViewById(R.id.imgbtn_twitter).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Twitter Share", shadowOf(dialog).getTitle().toString());
		// Cancel dismisses the dialog and posts nothing.
		dialog.findViewById(R.id.btn_cancel).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(SocialAuthAdapter.posted.isEmpty());

		solar.findViewById(R.id.imgbtn_twitter).performClick();
		// Sharing without editing still posts, with a "twitter: " prefix before the dialog's text.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_share).performClick();
		assertTrue(SocialAuthAdapter.posted.get(0).startsWith("twitter: "));
	}
}
