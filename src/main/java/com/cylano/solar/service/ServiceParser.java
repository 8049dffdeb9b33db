/*
 * Turns JSON text from the service into Location data. parseSearchLocationsResponse builds a
 * filtered list of new locations. parseForecastResponse fills an existing Location in place, and
 * parseZmw reads only the location's l into a CurrentLocation. Malformed JSON throws to the
 * caller.
 */
package com.cylano.solar.service;

import com.cylano.solar.holders.AllHoursInDayForecast;
import com.cylano.solar.holders.CurrentLocation;
import com.cylano.solar.holders.CurrentObservation;
import com.cylano.solar.holders.DisplayLocation;
import com.cylano.solar.holders.Location;
import com.cylano.solar.holders.LocationDetails;
import com.cylano.solar.holders.MoonPhase;
import com.cylano.solar.holders.SimpleForecast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceParser {

	/**
	 * A null response, or one without results, gives an empty list.
	 */
	public ArrayList<Location> parseSearchLocationsResponse(String response)
			throws Exception {

		ArrayList<Location> locations = new ArrayList<Location>();

		if (response != null) {

			JSONObject root = new JSONObject(response);
			JSONArray rootArray = root.optJSONArray("RESULTS");

			for (int i = 0; rootArray != null && i < rootArray.length(); i++) {
				// An entry is skipped when its tz contains MISSING in any letter case, or its type
				// contains country. For example, tz "missing" upper-cases to "MISSING" and is
				// dropped.
				JSONObject jsonObject = rootArray.getJSONObject(i);

				// do not add if it is not valid
				if (jsonObject == null || jsonObject.optString("tz", "").toUpperCase().contains("MISSING")
						|| jsonObject.optString("type", "").contains("country")) {

					continue;
				}

				// An entry is also dropped when the l read by the Location constructor is null or
				// empty, since forecast URLs are built from l.
				Location location = new Location(jsonObject);

				// do not add if it is not valid
				if (location.l == null || location.l.length() == 0) {

					continue;
				}

				locations.add(location);

			}

		}

		return locations;
	}

	public void parseForecastResponse(Location location, String response)
			throws Exception {

		if (response != null) {

			JSONObject root = new JSONObject(response);

			JSONObject locationJsonObject = root.optJSONObject("location");

			if (locationJsonObject != null) {

				// Each section replaces its field only when the reply has it, so a missing section
				// leaves the earlier value, for example cached data, in place.
				location.locationDetails = new LocationDetails(
						locationJsonObject);
			}

			JSONObject current_observation = root
					.optJSONObject("current_observation");
			if (current_observation != null) {

				location.currentObservation = new CurrentObservation(
						current_observation);

				JSONObject display_location = current_observation
						.optJSONObject("display_location");
				if (display_location != null) {
					// displayLocation is read from inside current_observation, so it changes only
					// when that object is present.
					location.displayLocation = new DisplayLocation(
							display_location);

				}

			}

			JSONArray hourly_forecast = root.optJSONArray("hourly_forecast");
			if (hourly_forecast != null) {

				// This is built after currentObservation, so the hourly forecast gets this reply's
				// observation, or the earlier one if the reply had none.
				location.allHoursInDayForecast = new AllHoursInDayForecast(
						hourly_forecast, location.currentObservation);
			}

			JSONObject forecast = root.optJSONObject("forecast");
			if (forecast != null) {

				JSONObject simpleforecast = forecast
						.optJSONObject("simpleforecast");
				if (simpleforecast != null) {

					location.simpleForecast = new SimpleForecast(simpleforecast);
				}
			}

			JSONObject moon_phase = root.optJSONObject("moon_phase");
			if (moon_phase != null) {

				location.moonPhase = new MoonPhase(moon_phase);
			}

		}
	}

	public void parseZmw(CurrentLocation currentLocation, String response) throws Exception {
		
		System.out.println();
		
		JSONObject root = new JSONObject(response);

		JSONObject locationJsonObject = root.optJSONObject("location");

		// A reply without a location leaves currentLocation.l as it was. optString gives an empty
		// string for a missing key, so a missing l leaves currentLocation.l empty.
		String l = locationJsonObject == null ? null : locationJsonObject.optString("l");
		if(l != null)
			currentLocation.l = l;
	}
}
