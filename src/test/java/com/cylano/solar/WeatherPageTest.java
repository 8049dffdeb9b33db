/*
 * Tests the first page, which is Paris from the device location, against the data the app parsed
 * for it. It covers the time, date and names from the stored clock in the place's zone, the
 * condition and temperature chosen by the settings, the next three days, the station id setting,
 * the gradient colours, and a fetch that fails. setUp starts the activity and keeps page 0 and
 * dataset entry 0. Tests change the settings or the stored time and call setData(false) to redraw
 * the page.
 */
package com.cylano.solar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.cylano.solar.backgroundgradient.GradientBackground;
import com.cylano.solar.enums.EOnOff;
import com.cylano.solar.enums.ETempType;
import com.cylano.solar.fragments.BasePageFragment;
import com.cylano.solar.holders.AllHoursInDayForecast;
import com.cylano.solar.holders.ForecastDay;
import com.cylano.solar.holders.Location;
import com.cylano.solar.holders.Settings;
import com.cylano.solar.service.ServiceParser;
import com.cylano.solar.ui.SolarActivity;
import com.cylano.solar.util.AppSettings;
import com.cylano.solar.util.CalendarUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Instant;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Job 3: a weather page per place.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherPageTest {

	private SolarActivity solar;
	private BasePageFragment page;
	private Location paris;

	@Before
	public void setUp() throws Exception {
		AppDriver.reset();
		AppDriver.setDeviceLocation(48.86, 2.35);
		solar = AppDriver.start();
		page = AppDriver.page(solar, 0);
		paris = solar.dataset.get(0);
	}

	@Test
	public void thePageShowsThePlaceAtTheStoredTimeInItsZone() {
		// 18:30 UTC on 4 July is 20:30 in Paris under summer time (UTC+2), so the page shows 8=30
		// with PM.
		AppSettings.getInstance(solar).setTime(Instant.parse("2026-07-04T18:30:00Z").toEpochMilli());
		page.setData(false);
		assertEquals("8=30", AppDriver.text(page, R.id.txt_time));
		assertEquals("PM", AppDriver.text(page, R.id.txt_ampm));
		assertEquals("JULY 4", AppDriver.text(page, R.id.txt_date));
		assertEquals("PARIS", AppDriver.text(page, R.id.txt_city));
		assertEquals("FRANCE", AppDriver.text(page, R.id.txt_country));
		// The gradient must be set on the image as a BitmapDrawable.
		assertTrue(((ImageView) page.getView().findViewById(R.id.img_background_gradient)).getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void theConditionAndTemperatureAreTheHoursAsTheSettingsSay() {
		Settings settings = Settings.getInstance(solar);
		// The first check expects the plain Celsius reading with a degree sign; the second, in
		// Fahrenheit with feels-like on, expects feelslike_f.
		settings.setTempType(ETempType.C);
		page.setData(false);
		assertEquals(paris.currentObservation.weather.toUpperCase(), AppDriver.text(page, R.id.txt_status));
		assertEquals(paris.currentObservation.temp_c + "\u00b0", AppDriver.text(page, R.id.txt_temperature));

		settings.setTempType(ETempType.F);
		settings.setFeelsLike(EOnOff.on);
		page.setData(false);
		assertEquals(paris.currentObservation.feelslike_f + "\u00b0", AppDriver.text(page, R.id.txt_temperature));

		// the colours of the hour are kept with its forecast, and so cached
		Calendar now = Calendar.getInstance(TimeZone.getTimeZone(paris.currentObservation.local_tz_long));
		now.setTimeInMillis(AppSettings.getInstance(solar).getTime());
		now.set(Calendar.MINUTE, 0);
		assertNotNull(paris.allHoursInDayForecast.getHourlyForecast(AllHoursInDayForecast.getChildKey(now)).colors);
	}

	@Test
	public void aCloudyNightIsDarkerThanACloudyDay() {
		Calendar night = Calendar.getInstance(TimeZone.getTimeZone(paris.currentObservation.local_tz_long));
		// Picks the next 02:00 in Paris: today if the hour is still before 2, otherwise tomorrow.
		// The clone then gives 13:00 on the same day.
		night.add(Calendar.DAY_OF_MONTH, night.get(Calendar.HOUR_OF_DAY) < 2 ? 0 : 1);
		night.set(Calendar.HOUR_OF_DAY, 2);
		night.set(Calendar.MINUTE, 0);
		Calendar day = (Calendar) night.clone();
		day.set(Calendar.HOUR_OF_DAY, 13);
		// Setting sky to 100 on both hours leaves the time of day as the only difference, so
		// gradient colour 4 must have blue under 50 at night and over 100 at midday.
		paris.allHoursInDayForecast.getHourlyForecast(AllHoursInDayForecast.getChildKey(night)).sky = 100;
		paris.allHoursInDayForecast.getHourlyForecast(AllHoursInDayForecast.getChildKey(day)).sky = 100;
		GradientBackground background = new GradientBackground(solar, paris);
		assertTrue(background.getColors(night)[4].blue < 50);
		assertTrue(background.getColors(day)[4].blue > 100);
	}

	@Test
	public void anHourBeyondTheForecastShowsTheCurrentObservation() {
		// Five days ahead is past the parsed hours, so the page falls back to the current
		// observation's condition.
		AppSettings.getInstance(solar).setTime(Instant.now().plusSeconds(5 * 24 * 3600).toEpochMilli());
		page.setData(false);
		assertEquals(paris.currentObservation.weather.toUpperCase(), AppDriver.text(page, R.id.txt_status));
	}

	@Test
	public void theNextThreeDaysFollowTheStoredDay() {
		// This Calendar uses the default zone, not Paris's; each of the three days is one more day
		// added to the stored time.
		Calendar day = Calendar.getInstance();
		day.setTimeInMillis(AppSettings.getInstance(solar).getTime());
		int[][] ids = { { R.id.txt_day1, R.id.txt_temp1_high, R.id.txt_temp1_low },
				{ R.id.txt_day2, R.id.txt_temp2_high, R.id.txt_temp2_low },
				{ R.id.txt_day3, R.id.txt_temp3_high, R.id.txt_temp3_low } };
		for (int[] next : ids) {
			day.add(Calendar.DAY_OF_MONTH, 1);
			// forecastMap is keyed by the day of the month as a string, e.g. "5" for the 5th. The
			// highs and lows are compared in Fahrenheit.
			ForecastDay forecast = paris.simpleForecast.forecastMap.get(day.get(Calendar.DAY_OF_MONTH) + "");
			assertEquals(CalendarUtils.getDay(day), AppDriver.text(page, next[0]));
			assertEquals(forecast.getHigh(ETempType.F), AppDriver.text(page, next[1]));
			assertEquals(forecast.getLow(ETempType.F), AppDriver.text(page, next[2]));
		}
	}

	@Test
	public void theStationIdIsShownWhenThatSettingIsOn() throws Exception {
		assertEquals(View.GONE, page.getView().findViewById(R.id.txt_station_id).getVisibility());
		Settings.getInstance(solar).setStationID(EOnOff.on);
		// The pages are rebuilt with rearangeObjects(false), so the test reads page 0 again
		// instead of using the one kept from setUp.
		solar.rearangeObjects(false);
		AppDriver.idle();
		BasePageFragment redrawn = AppDriver.page(solar, 0);
		assertEquals(View.VISIBLE, redrawn.getView().findViewById(R.id.txt_station_id).getVisibility());
		assertEquals(paris.currentObservation.station_id, AppDriver.text(redrawn, R.id.txt_station_id));
	}

	@Test
	public void aFailedFetchKeepsWhatThePlaceHad() throws Exception {
		Object details = paris.locationDetails;
		// The test parses both a null body and an error response; neither may replace the place's
		// details, and the forecast must stay.
		new ServiceParser().parseForecastResponse(paris, null);
		new ServiceParser().parseForecastResponse(paris, "{\"response\":{\"error\":\"not found\"}}");
		assertEquals(details, paris.locationDetails);
		assertNotNull(paris.simpleForecast);
	}

	@Test
	public void twelveHourTimesAndDates() {
		// getTime takes the 24-hour flag, then the minute, then the hour. In twelve-hour form hour
		// 0 shows as 12 and 13 as 1, while the 24-hour form keeps 13.
		assertEquals("12=07", CalendarUtils.getTime(false, 7, 0));
		assertEquals("12=30", CalendarUtils.getTime(false, 30, 12));
		assertEquals("1=05", CalendarUtils.getTime(false, 5, 13));
		assertEquals("13=05", CalendarUtils.getTime(true, 5, 13));
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		c.setTimeInMillis(Instant.parse("2026-03-05T10:00:00Z").toEpochMilli());
		// 5 March 2026 in UTC is a Thursday; getDay gives the day as three capital letters.
		assertEquals("MARCH 5", CalendarUtils.getDate(c));
		assertEquals("THU", CalendarUtils.getDay(c));
	}
}
