/*
 * Shows one location's city, state or country, station id and a three-day forecast in views it
 * takes from the inherited rootView. It writes from the inherited location field. When that
 * location is a CurrentLocation, each resume registers a GPS callback. The callback
 * reverse-geocodes the stored coordinates and the new fix on a background thread. If the two
 * locality names differ, it overwrites the coordinates and fetches a new forecast on a second
 * thread. It then redraws the page on the UI thread. setAuxData writes into the views linkUI
 * finds, so it is only called after super.onCreateView or a location update.
 */
package com.cylano.solar.fragments;

import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylano.solar.R;
import com.cylano.solar.entity.WeatherIcons;
import com.cylano.solar.enums.EOnOff;
import com.cylano.solar.holders.CurrentLocation;
import com.cylano.solar.holders.Location;
import com.cylano.solar.holders.Settings;
import com.cylano.solar.service.ServiceManager;
import com.cylano.solar.ui.SolarActivity;
import com.cylano.solar.util.AppSettings;
import com.cylano.solar.util.CalendarUtils;
import com.cylano.solar.util.CoordsUtils;
import com.cylano.solar.util.CustomGeocoder;
import com.cylano.solar.util.Fonts;
import com.cylano.solar.util.IOnLocationFound;

import java.io.IOException;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class PageFragment extends BasePageFragment {

	private static final double INSIGNIFICANT_DISTANCE = 0.00005;
	/**
	 * Passed with UPDATE_DISTANCE to CoordsUtils.setup as the thresholds for GPS callbacks.
	 */
	private static final int UPDATE_TIME = 60000;
	private static final float UPDATE_DISTANCE = 1000;

	/**
	 * Same object as location when that is a CurrentLocation; the GPS callback writes its lat and
	 * lon directly.
	 */
	private CurrentLocation currentLocation;

	private TextView txt_city, txt_country;

	private TextView txt_station_id;
	private ImageView img_temp1, img_temp2, img_temp3;
	private TextView txt_day1, txt_day2, txt_day3;
	private TextView txt_temp1_high, txt_temp2_high, txt_temp3_high;
	private TextView txt_temp1_low, txt_temp2_low, txt_temp3_low;

	private CoordsUtils coordsUtils;

	private boolean gpsLocation;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		// Rechecked on every resume because updateLocation can swap location for one of another
		// kind.
		gpsLocation = location instanceof CurrentLocation;
		if (gpsLocation) {
			currentLocation = (CurrentLocation) location;
			initGpsListener();
		}
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		setAuxData();
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void updateLocation(Location location) {
		super.updateLocation(location);
		// The inherited location has just been replaced, so the city, forecast rows and station id
		// are rewritten from it.
		setAuxData();
	}

	@Override
	protected void linkUI() {
		super.linkUI();

		// Swaps fonts on every TextView under the next-days layout, including nested groups.
		setChildFont((ViewGroup) rootView.findViewById(R.id.lay_next_days));

		txt_city = (TextView) rootView.findViewById(R.id.txt_city);
		txt_city.setTypeface(Fonts.getInstance(getActivity()).getFuturistFixed());

		txt_country = (TextView) rootView.findViewById(R.id.txt_country);
		txt_country.setTypeface(Fonts.getInstance(getActivity()).getFuturistFixed());

		txt_station_id = (TextView) rootView.findViewById(R.id.txt_station_id);
		txt_station_id.setTypeface(Fonts.getInstance(getActivity()).getFuturistFixed());
		// The station id setting is read only here, so a change to it shows after the views are
		// linked again.
		if (Settings.getInstance(getActivity()).getStationID() == EOnOff.off)
			txt_station_id.setVisibility(View.GONE);
		else
			txt_station_id.setVisibility(View.VISIBLE);

		nextDaysLinkUi();
	}

	private void nextDaysLinkUi() {
		txt_day1 = (TextView) rootView.findViewById(R.id.txt_day1);
		txt_temp1_high = (TextView) rootView.findViewById(R.id.txt_temp1_high);
		txt_temp1_low = (TextView) rootView.findViewById(R.id.txt_temp1_low);
		img_temp1 = (ImageView) rootView.findViewById(R.id.img_temp1);

		txt_day2 = (TextView) rootView.findViewById(R.id.txt_day2);
		txt_temp2_high = (TextView) rootView.findViewById(R.id.txt_temp2_high);
		txt_temp2_low = (TextView) rootView.findViewById(R.id.txt_temp2_low);
		img_temp2 = (ImageView) rootView.findViewById(R.id.img_temp2);

		txt_day3 = (TextView) rootView.findViewById(R.id.txt_day3);
		txt_temp3_high = (TextView) rootView.findViewById(R.id.txt_temp3_high);
		txt_temp3_low = (TextView) rootView.findViewById(R.id.txt_temp3_low);
		img_temp3 = (ImageView) rootView.findViewById(R.id.img_temp3);
	}

	private void initGpsListener() {
		// The helper is fetched once, but setup runs with a new callback on every resume.
		if (coordsUtils == null)
			coordsUtils = CoordsUtils.getInstance(getActivity());

		coordsUtils.setup(UPDATE_TIME, UPDATE_DISTANCE, new IOnLocationFound() {

			@Override
			public void onFound(android.location.Location loc) {
				// The new fix is copied into locals so the background thread compares it with the
				// coordinates stored before this callback.
				double nLat = loc.getLatitude();
				double nLon = loc.getLongitude();

				// Geocoder.getFromLocation blocks, so both lookups run off the UI thread.
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							String curentLoc = new String();
							String locationName = new String();

							try {
								Geocoder g = new Geocoder(getActivity());
								// The stored coordinates are named first and the new fix second.
								// If either list is empty, its name stays the empty string.
								List<Address> currentAddresses = g.getFromLocation(currentLocation.lat, currentLocation.lon,
										1);
								if (currentAddresses != null && currentAddresses.size() > 0) {
									Address currentAddress = currentAddresses.get(0);
									curentLoc = currentAddress.getLocality();
								}
								List<Address> nameAddresses = g.getFromLocation(nLat, nLon, 1);
								if (nameAddresses != null && nameAddresses.size() > 0) {
									Address nameAddress = nameAddresses.get(0);
									locationName = nameAddress.getLocality();
								}
							} catch (IOException e) {
								// Any IOException from the platform geocoder re-runs both lookups
								// with CustomGeocoder, so the comparison below still uses two
								// names from the same source.
								CustomGeocoder customGeocoder = new CustomGeocoder();
								curentLoc = customGeocoder.getAddress(currentLocation.lat, currentLocation.lon);
								locationName = customGeocoder.getAddress(nLat, nLon);
							}
							Log.e("LocationListener", nLon + " " + nLat);

							// The position and forecast are replaced only when the locality name
							// changes. Movement within the same town, or two failed lookups that
							// both leave an empty string or no name, triggers no refresh.
							if (!TextUtils.equals(curentLoc, locationName)) {

								// The coordinates are written before refreshCurrentLocation so
								// that buildParamL sees the new position.
								currentLocation.lat = nLat;
								currentLocation.lon = nLon;

								new Thread(new Runnable() {

									@Override
									public void run() {
										try {
											refreshCurrentLocation();
											// If the fragment is detached, getActivity returns
											// null and the exception is swallowed by the outer
											// catch, so nothing is redrawn.
											getActivity().runOnUiThread(new Runnable() {

												@Override
												public void run() {
													// UI work is skipped for a page that is not visible.
													// Its data has still been refreshed.
													if (isVisible()) {
														try {
															// Each step has its own catch so that a missing time
															// zone or a failed bitmap does not stop the list and
															// text updates below.
															calendar.setTimeZone(TimeZone
																	.getTimeZone(location.currentObservation.local_tz_long));
														} catch (Exception e) {
														}
														try {
															bmp = createBitmap(calendar);
															img_background_gradient.setImageDrawable(bmp);
														} catch (Exception e) {
														}
														// Slot 0 of the activity's dataset is replaced with
														// the refreshed location before the list is
														// rearranged.
														try {
															((SolarActivity) getActivity()).dataset.set(0, currentLocation);
															((SolarActivity) getActivity()).rearangeObjects(true);
														} catch (Exception e) {
														}
														// setData(true) is inherited; setAuxData runs first
														// so the auxiliary texts match the new forecast.
														setAuxData();
														setData(true);
													}
												}
											});
										} catch (Exception e) {
										}
									}
								}).start();
							}
						} catch (Exception e) {
							Log.e("errors", "error", e);
						}
					}
				}).start();
			}
		});
	}

	/**
	 * All exceptions are printed, not rethrown, so the caller goes on to redraw with whatever data
	 * the location now holds.
	 */
	private void refreshCurrentLocation() {
		try {
			currentLocation.buildParamL();
			new ServiceManager().getForecast(currentLocation);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setAuxData() {
		// The station id is written only when the observation and its id exist. City and country
		// are written only when locationDetails exists.
		if (location != null) {
			if (location.currentObservation != null)
				if (location.currentObservation.station_id != null)
					txt_station_id.setText(location.currentObservation.station_id);
			if (location.locationDetails != null) {
				String country;
				txt_city.setText(location.displayLocation.city.toUpperCase());
				// A non-empty state name wins over the country. For example, a state of "Texas"
				// shows "TEXAS", while an empty state shows the country name in upper case.
				if (location.displayLocation.state_name != null && location.displayLocation.state_name.length() > 0)
					country = location.displayLocation.state_name.toUpperCase();
				else
					country = location.locationDetails.country_name.toUpperCase();
				txt_country.setText(country);
			}
			if (location.simpleForecast != null)
				setNextDaysData();
		}
	}

	/**
	 * The rows cover the three days after the time stored in AppSettings, not the device clock.
	 */
	private void setNextDaysData() {
		try {
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(AppSettings.getInstance(getActivity()).getTime());
			// Forecast entries are keyed by day of month as a string. If the stored time is 31
			// January, the rows look up "1", "2" and "3" (February).
			cal.add(Calendar.DAY_OF_MONTH, 1);
			txt_day1.setText(CalendarUtils.getDay(cal));
			// A missing key makes get return null and throws. The catch at the end then leaves
			// this row and every later row with their previous text.
			txt_temp1_high
					.setText(location.simpleForecast.forecastMap.get(cal.get(Calendar.DAY_OF_MONTH) + "").getHigh(
							Settings.getInstance(getActivity()).getTempType()));
			txt_temp1_low
					.setText(location.simpleForecast.forecastMap.get(cal.get(Calendar.DAY_OF_MONTH) + "").getLow(
							Settings.getInstance(getActivity()).getTempType()));
			// The icon code goes through WeatherIcons; a code it does not know also throws into
			// the same catch.
			img_temp1.setImageResource(WeatherIcons.getInstance().getIconResId(
					location.simpleForecast.forecastMap.get(cal.get(Calendar.DAY_OF_MONTH) + "").icon));
			cal.add(Calendar.DAY_OF_MONTH, 1);
			txt_day2.setText(CalendarUtils.getDay(cal));
			txt_temp2_high
					.setText(location.simpleForecast.forecastMap.get(cal.get(Calendar.DAY_OF_MONTH) + "").getHigh(
							Settings.getInstance(getActivity()).getTempType()));
			txt_temp2_low
					.setText(location.simpleForecast.forecastMap.get(cal.get(Calendar.DAY_OF_MONTH) + "").getLow(
							Settings.getInstance(getActivity()).getTempType()));
			img_temp2.setImageResource(WeatherIcons.getInstance().getIconResId(
					location.simpleForecast.forecastMap.get(cal.get(Calendar.DAY_OF_MONTH) + "").icon));
			cal.add(Calendar.DAY_OF_MONTH, 1);
			txt_day3.setText(CalendarUtils.getDay(cal));
			txt_temp3_high
					.setText(location.simpleForecast.forecastMap.get(cal.get(Calendar.DAY_OF_MONTH) + "").getHigh(
							Settings.getInstance(getActivity()).getTempType()));
			txt_temp3_low
					.setText(location.simpleForecast.forecastMap.get(cal.get(Calendar.DAY_OF_MONTH) + "").getLow(
							Settings.getInstance(getActivity()).getTempType()));
			img_temp3.setImageResource(WeatherIcons.getInstance().getIconResId(
					location.simpleForecast.forecastMap.get(cal.get(Calendar.DAY_OF_MONTH) + "").icon));
		} catch (Exception e) {
		}
	}

	/**
	 * Recurses into nested groups first. Bold text gets VerlagBold, and text with no typeface or
	 * the default typeface gets VerlagBook. Other typefaces are left as they are.
	 */
	public void setChildFont(ViewGroup vg) {
		for (int i = 0; i < vg.getChildCount(); i++) {
			View view = vg.getChildAt(i);
			if (view instanceof ViewGroup)
				setChildFont((ViewGroup) view);
			if (view instanceof TextView) {
				TextView textView = (TextView) view;
				if (textView.getTypeface() != null && textView.getTypeface().isBold())
					textView.setTypeface(Fonts.getInstance(getActivity()).getVerlagBold());
				if (textView.getTypeface() == null || textView.getTypeface().equals(Typeface.DEFAULT))
					textView.setTypeface(Fonts.getInstance(getActivity()).getVerlagBook());
			}
		}
	}
}
