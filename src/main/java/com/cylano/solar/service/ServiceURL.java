/*
 * Builds the request URLs as plain strings from fixed parts. onServiceHost can redirect them to
 * another host through a system property.
 */
package com.cylano.solar.service;

public class ServiceURL {

	private static String BASE_URL = "http://api.wunderground.com/api/";
	private static String Wunderground_API_KEY = "YOUR_API_KEY/";
	private static String TYPE_SUFIX = ".json";
	private static String METHOD_PWS = "pws:1/";
	private static String METHOD_CONDITIONS = "conditions/";
	private static String METHOD_GEOLOOKUP = "geolookup/";
	private static String METHOD_HOURLY = "hourly/forecast/astronomy/";

	// autocomplete url for search locations
	private static String AUTOCOMPLETE_URL = "http://autocomplete.wunderground.com/aq";
	/**
	 * The query value is placed between these two parts. For example, query "x" gives the
	 * autocomplete URL followed by ?query=x&format=JSON.
	 */
	private static String AUTOCOMPLETE_QUERY_PARAM = "?query=";
	private static String AUTOCOMPLETE_FORMAT_PARAM = "&format=JSON";
	private static final String GET_SHARE_IMAGE_URL = "http://solar.example/placeview/create-place-view.php?query=";
	
	public static String buildSearchLocationsURL(String query) {

		StringBuilder builder = new StringBuilder(AUTOCOMPLETE_URL)
				.append(AUTOCOMPLETE_QUERY_PARAM).append(query)
				.append(AUTOCOMPLETE_FORMAT_PARAM);

		return onServiceHost(builder.toString());
	}

	public static String buildForecastURL(String l) {

		StringBuilder builder = new StringBuilder(BASE_URL);
		// After the key, a single request chains geolookup, conditions, hourly, forecast and
		// astronomy, then pws:1, l and .json. For example, l "abc" ends the URL with
		// pws:1/abc.json.
		builder.append(Wunderground_API_KEY).append(METHOD_GEOLOOKUP)
				.append(METHOD_CONDITIONS).append(METHOD_HOURLY).append(METHOD_PWS).append(l).append(TYPE_SUFIX);

		return onServiceHost(builder.toString());
	}
	
	/**
	 * The system property solar.services, when set (e.g. "http://127.0.0.1:8080"), takes the place
	 * of the url's scheme and host, so that the calls reach that server instead.
	 */
	public static String onServiceHost(String url) {
		String host = System.getProperty("solar.services");
		return host == null ? url : url.replaceFirst("^http://[^/]+", host);
	}

	public static String buildGetShareImageURL(String zmw) {

		// Unlike the other builders, this one does not pass through onServiceHost, so the
		// solar.services property does not redirect it.
		StringBuilder builder = new StringBuilder(GET_SHARE_IMAGE_URL);
		builder.append(zmw);

		return builder.toString();
	}
}
