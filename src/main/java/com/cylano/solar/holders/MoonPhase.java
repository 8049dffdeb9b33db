/*
 * Reads moon illumination and age plus the current, sunrise and sunset hour and minute from a moon
 * phase JSON object, using -1 for absent values.
 */
package com.cylano.solar.holders;

import java.io.Serializable;

import org.json.JSONObject;

public class MoonPhase implements Serializable {

	private static final long serialVersionUID = 3735931768502440443L;
	
	public int percentIlluminated;
	public int ageofMoon;
	
	public int current_time_hour;
	public int current_time_minute;
	
	public int sunrise_hour;
	public int sunrise_minute;
	
	public int sunset_hour;
	public int sunset_minute;
	
	public MoonPhase(JSONObject moon_phase) {
		try {
			this.percentIlluminated = moon_phase.optInt("percentIlluminated", -1);
			this.ageofMoon = moon_phase.optInt("ageOfMoon", -1);
			
			// getJSONObject throws when a nested object is missing, and the catch stops parsing
			// there, so later fields keep the int default 0 rather than -1. Example: with no
			// "sunrise" object, current_time is read while the sunrise and sunset fields stay 0.
			this.current_time_hour = moon_phase.getJSONObject("current_time").optInt("hour", -1);
			this.current_time_minute = moon_phase.getJSONObject("current_time").optInt("minute", -1);
			
			this.sunrise_hour = moon_phase.getJSONObject("sunrise").optInt("hour", -1);
			this.sunrise_minute = moon_phase.getJSONObject("sunrise").optInt("minute", -1);
			
			this.sunset_hour = moon_phase.getJSONObject("sunset").optInt("hour", -1);
			this.sunset_minute = moon_phase.getJSONObject("sunset").optInt("minute", -1);
			
		} catch (Exception e) {
		}
	}
	
}
