/*
 * Copies a location details JSON object's fields as strings, using optString so absent keys do not
 * throw. lat and lon stay text here, unlike the doubles in CurrentLocation, and l is the path
 * Location.equals compares with another location's l.
 */
package com.cylano.solar.holders;

import java.io.Serializable;

import org.json.JSONObject;

public class LocationDetails implements Serializable {
    
	private static final long serialVersionUID = 7967114349923545642L;

	public String type;

	public String country;

	public String country_iso3166;

	public String country_name;

	public String state;

	public String city;

	public String tz_short;

	public String tz_long;

	public String lat;

	public String lon;

	public String zip;

	public String magic;

	public String wmo;

	public String l;

	public LocationDetails(JSONObject locationDetails) {
		this.type = locationDetails.optString("type");
		this.country = locationDetails.optString("country");
		this.country_iso3166 = locationDetails.optString("country_iso3166");
		this.country_name = locationDetails.optString("country_name");
		this.state = locationDetails.optString("state");
		this.city = locationDetails.optString("city");
		this.tz_short = locationDetails.optString("tz_short");
		this.tz_long = locationDetails.optString("tz_long");
		this.lat = locationDetails.optString("lat");
		this.lon = locationDetails.optString("lon");
		this.zip = locationDetails.optString("zip");
		this.magic = locationDetails.optString("magic");
		this.wmo = locationDetails.optString("wmo");
		this.l = locationDetails.optString("l");
	}
	
}
