/*
 * Checks the effects a place's page draws by changing the page's data or feeding it sensor, touch
 * and pager events, then reading views and private fields through AppDriver.field. setUp gives the
 * shadow SensorManager an accelerometer, saves one place beside the device's fix so the pager has
 * a page 1, and keeps the first page. weather rewrites the particle data of the page's current
 * hour and pushes the place back into the page. flashedWithin advances the main looper in 50 ms
 * slices and samples the thunder image between slices, so even a brief flash is seen.
 */
package com.cylano.solar;

import static com.cylano.solar.AppDriver.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.cylano.solar.background.AccelerometerManager;
import com.cylano.solar.background.Flake;
import com.cylano.solar.background.FlakeView;
import com.cylano.solar.custom.AnalogClock;
import com.cylano.solar.custom.ArrowDirectionLinearLayout;
import com.cylano.solar.custom.FixedSpeedScroller;
import com.cylano.solar.custom.NextDaysLayout;
import com.cylano.solar.dao.SharedPreffs;
import com.cylano.solar.fragments.BasePageFragment;
import com.cylano.solar.holders.AllHoursInDayForecast;
import com.cylano.solar.holders.CurrentLocation;
import com.cylano.solar.holders.Location;
import com.cylano.solar.holders.ParticleData;
import com.cylano.solar.holders.Settings;
import com.cylano.solar.ui.SolarActivity;
import com.cylano.solar.util.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.Instant;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Job 4: the page effects.
 */
@RunWith(RobolectricTestRunner.class)
public class PageEffectsTest {

	private SolarActivity solar;
	private BasePageFragment page;

	@Before
	public void setUp() throws Exception {
		AppDriver.reset();
		Context app = RuntimeEnvironment.getApplication();
		// The accelerometer is registered before the app starts; the tilt assertion later reaches
		// the app through sendSensorEventToListeners on this same manager.
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
				.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		// A saved place next to the device's fix, so the pager has a second place page, index 1,
		// besides the device's page and the search page the tests also visit.
		AppDriver.savePlaces("00000.1.03772");
		AppDriver.setDeviceLocation(48.86, 2.35);
		solar = AppDriver.start();
		page = AppDriver.page(solar, 0);
	}

	/** Gives the page's current hour the weather of that condition and icon. */
	private void weather(BasePageFragment page, String condition, String icon) {
		// The page's arguments hold its Location; indexOf finds the matching dataset entry by
		// equals, so the change is made to the object the activity keeps.
		Location place = solar.dataset.get(solar.dataset.indexOf(page.getArguments().getSerializable("location")));
		// The hour key is computed in the place's own time zone at the app's stored time, so the
		// particles land on the hour the page treats as now.
		Calendar now = Calendar.getInstance(TimeZone.getTimeZone(place.currentObservation.local_tz_long));
		now.setTimeInMillis(AppSettings.getInstance(solar).getTime());
		place.allHoursInDayForecast.getHourlyForecast(AllHoursInDayForecast.getChildKey(now)).particleData =
				new ParticleData(condition, icon);
		// Pushing the place back into the page is what makes the FlakeView and thunder react to
		// the new particles.
		page.updateLocation(place);
	}

	/** Runs the main looper for that long, in steps; tells whether the thunder image was shown. */
	private boolean flashedWithin(BasePageFragment page, long millis) {
		boolean flashed = false;
		// 50 ms steps mean 120 samples over 6000 ms; the OR keeps any sighting, so a flash shown
		// between two other states still counts.
		for (long t = 0; t < millis; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			flashed |= page.getView().findViewById(R.id.img_thunder).getVisibility() == View.VISIBLE;
		}
		return flashed;
	}

	@Test
	public void rainAndSnowComeFromTheHoursParticlesAndDriftWithTheTilt() throws Exception {
		FlakeView flakes = (FlakeView) page.getView().findViewById(R.id.flake_view);
		weather(page, "Light Rain", "rain");
		// Light Rain starts with 75 drops drawn with the first raindrop image.
		assertEquals(75, ((List<?>) field(flakes, "flakes")).size());
		assertEquals(R.drawable.raindrop1, field(flakes, "resId"));
		// less rain marks the surplus drops, and more again only as many as are still too many
		weather(page, "Rain", "rain");
		weather(page, "Chance of Rain", "rain");
		weather(page, "Light Rain", "rain");
		// Counts every flagged drop in the whole list; after Rain, Chance of Rain and Light Rain
		// again, exactly 75 are marked.
		int leaving = 0;
		for (Object drop : (List<?>) field(flakes, "flakes"))
			leaving += ((Flake) drop).markToBeRemoved ? 1 : 0;
		assertEquals(75, leaving);
		weather(page, "Snow", "snow");
		assertEquals(R.drawable.snow1, field(flakes, "resId"));

		SensorManager sensors = (SensorManager) solar.getSystemService(Context.SENSOR_SERVICE);
		// A reading of x 2, y 0, z 9 must leave the singleton's angle at -3.4, within a
		// thousandth.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] { 2, 0, 9 })
				.build());
		assertEquals(-3.4f, AccelerometerManager.getInstance(solar).angle, 0.001f);
	}

	@Test
	public void thunderFlashesAndVibratesOnlyOnTheShownPage() throws Exception {
		// Vibrations are switched on before the storm arrives, so the first flash vibrates as
		// well; the shadow Vibrator records its length of 300 ms.
		Settings.getInstance(solar).setVibrations(true);
		weather(page, "Thunderstorm", "tstorms");
		assertTrue(flashedWithin(page, 6000));
		Vibrator vibrator = (Vibrator) solar.getSystemService(Context.VIBRATOR_SERVICE);
		assertEquals(300, shadowOf(vibrator).getMilliseconds());

		// Moving to page 1 must set the page's isThunderPaused flag.
		solar.view_pager.setCurrentItem(1);
		assertTrue(page.isThunderPaused);
		flashedWithin(page, 200); // a flash under way ends
		// After the flash already under way has ended, six more seconds pass with no flash on a
		// page that is no longer shown.
		assertFalse(flashedWithin(page, 6000));
	}

	@Test
	public void withVibrationsOffThunderOnlyFlashes() throws Exception {
		// Vibrations are left as reset leaves them, so flashes appear while the shadow Vibrator
		// records 0 ms.
		weather(page, "Thunderstorm", "tstorms");
		assertTrue(flashedWithin(page, 6000));
		assertEquals(0, shadowOf((Vibrator) solar.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
	}

	@Test
	public void theClockShowsThePagesTime() throws Exception {
		// Stores a time of 18:30 UTC; the hour field then reads 8, not 6, so the clock shifted it
		// into the page place's zone and holds it on a 12-hour dial.
		AppSettings.getInstance(solar).setTime(Instant.parse("2026-07-04T18:30:00Z").toEpochMilli());
		// setData(false) redraws the page from the stored time without a reload.
		page.setData(false);
		AnalogClock clock = (AnalogClock) page.getView().findViewById(R.id.analog_clock);
		assertEquals(8, field(clock, "hour"));
		assertEquals(30, field(clock, "minute"));
	}

	@Test
	public void theClocksMinuteHandTakesTheShortWayRoundHourAfterHour() throws Exception {
		AnalogClock clock = (AnalogClock) page.getView().findViewById(R.id.analog_clock);
		clock.draw(new Canvas(Bitmap.createBitmap(clock.getWidth(), clock.getHeight(), Bitmap.Config.ARGB_8888)));
		Calendar time = Calendar.getInstance();
		time.set(Calendar.MINUTE, 58);
		clock.setTime(time);
		float turned = 0;
		// The steps go 58 to 2, 2 to 30, 30 to 58 and 58 to 2, and only the last turn is kept.
		// Going from 58 past the hour to 2 is 4 minutes, 4 × 6 = 24 degrees forward, not a
		// 336-degree turn back.
		for (int minute : new int[] { 2, 30, 58, 2 }) {
			float before = (float) field(clock, "bigCurrentAngle");
			time.set(Calendar.MINUTE, minute);
			clock.animateTo(time);
			((Thread) field(clock, "bigAnimThread")).join(5000);
			turned = (float) field(clock, "bigCurrentAngle") - before;
		}
		assertEquals(24, turned, 1);
	}

	@Test
	public void aVerticalDragOpensTheNextDaysAndSwipingClosesThem() throws Exception {
		NextDaysLayout panel = (NextDaysLayout) page.getView().findViewById(R.id.lay_next_days);
		// The panel starts with a positive scrollY, the offset that keeps it hidden.
		int hidden = panel.getScrollY();
		assertTrue(hidden > 0);
		long now = SystemClock.uptimeMillis();
		View root = page.getView().findViewById(R.id.rl_all);
		// A 60-pixel downward drag, from y 100 to y 160, on the page's root must lower scrollY by
		// exactly 60.
		root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 160, 100, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 160, 160, 0));
		assertEquals(hidden - 60, panel.getScrollY());

		// A leftward swipe on the pager, from x 250 through 240, 220 and on down to 120 at
		// increasing event times, must put the panel back at its hidden offset.
		solar.view_pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_DOWN, 250, 300, 0));
		for (int x = 240; x > 100; x -= 20)
			solar.view_pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 400 - x, MotionEvent.ACTION_MOVE, x, 300, 0));
		assertEquals(hidden, panel.getScrollY());
	}

	@Test
	public void theDevicePageHasTheArrowToItsPlaceTurnedByTheDeclination() throws Exception {
		LinearLayout arrowHolder = (LinearLayout) page.getView().findViewById(R.id.ll_mylocation);
		ArrowDirectionLinearLayout arrow = (ArrowDirectionLinearLayout) arrowHolder.getChildAt(0);
		// The arrow's own CurrentLocation is moved a little south-west of the place, so the
		// bearing can be checked against Location.bearingTo.
		CurrentLocation device = (CurrentLocation) field(arrow, "currentLocation");
		device.lat = 48.80;
		device.lon = 2.30;
		// An orientation event with azimuth 10 degrees.
		arrow.onSensorChanged(SensorEventBuilder.newBuilder()
				.setSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION)).setValues(new float[] { 10, 0, 0 })
				.build());
		// Paris lies to the north-east of the device
		android.location.Location from = new android.location.Location("device");
		from.setLatitude(48.80);
		from.setLongitude(2.30);
		android.location.Location paris = new android.location.Location("place");
		paris.setLatitude(48.86);
		paris.setLongitude(2.35);
		float bearing = from.bearingTo(paris);
		assertTrue(bearing > 20 && bearing < 40);
		// arrowAngle equals the bearing less the azimuth less the activity's declination; a
		// bearing of 30, for example, gives 20 minus the declination.
		assertEquals(bearing - 10 - (float) solar.declination, (float) field(arrow, "arrowAngle"), 0.001f);
		// A non-zero declination shows that the subtraction really takes place.
		assertTrue(solar.declination != 0);
		// Page 1 is a saved place, and its holder has no arrow at all.
		assertEquals(0, ((LinearLayout) AppDriver.page(solar, 1).getView().findViewById(R.id.ll_mylocation))
				.getChildCount());
	}

	@Test
	public void theFirstRunHintsLeadThroughOneSwipeToTheSearchPage() throws Exception {
		ImageView hint = (ImageView) page.getView().findViewById(R.id.img_tutorial);
		// The first-run hint starts visible, showing popup_1.
		assertTrue(hint.getVisibility() == View.VISIBLE);
		assertEquals(R.drawable.popup_1, shadowOf(hint.getDrawable()).getCreatedFromResId());
		// Index 2 is the search page, where the hint shows popup_5.
		solar.view_pager.setCurrentItem(2);
		AppDriver.idle();
		assertEquals(R.drawable.popup_5, shadowOf(hint.getDrawable()).getCreatedFromResId());
		// Going back to page 0 hides the hint, and getTutorialOcured still reads false afterwards.
		solar.view_pager.setCurrentItem(0);
		AppDriver.idle();
		assertEquals(View.GONE, hint.getVisibility());
		assertFalse(SharedPreffs.getTutorialOcured(solar));
	}

	@Test
	public void thePagerScrollsAtTheFixedSpeed() throws Exception {
		// ViewPager keeps its scroller in the private field mScroller, so reflection reads it to
		// check that it is a FixedSpeedScroller and that a smooth move to page 1 takes the
		// duration set in the view_pager_duration string resource.
		Field mScroller = ViewPager.class.getDeclaredField("mScroller");
		mScroller.setAccessible(true);
		Scroller scroller = (Scroller) mScroller.get(solar.view_pager);
		assertTrue(scroller instanceof FixedSpeedScroller);
		solar.view_pager.setCurrentItem(1, true);
		assertEquals(Integer.parseInt(solar.getString(R.string.view_pager_duration)), scroller.getDuration());
	}
}
