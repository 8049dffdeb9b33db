package com.cylano.solar.util;

import com.cylano.solar.service.Request;
import com.cylano.solar.service.ServiceURL;

import org.json.JSONObject;

/**
 * Reverse geocoding through the weather service, for when the platform Geocoder is unavailable:
 * the service's lookup of "q/lat,lon" names the place's city.
 */
public class CustomGeocoder {

	/**
	 * Returns the city at these coordinates, or null when the service gives none.
	 */
	public String getAddress(double lat, double lon) {
		try {
			String response = new Request().GET(ServiceURL.buildForecastURL("q/" + lat + "," + lon));
			String city = new JSONObject(response).getJSONObject("location").optString("city");
			return city.length() > 0 ? city : null;
		} catch (Exception e) {
			return null;
		}
	}
}
