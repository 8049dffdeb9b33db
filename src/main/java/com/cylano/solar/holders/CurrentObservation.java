/*
 * Holds one current weather observation read from a JSON object, with each temperature rounded to
 * whole degrees and kept as a string.
 */
package com.cylano.solar.holders;

import java.io.Serializable;

import org.json.JSONObject;

public class CurrentObservation implements Serializable {

    private static final long serialVersionUID = -5453557781203937956L;
    
    public String weather;

    public String icon;

    public String temp_f;

    public String temp_c;

    public String feelslike_f;

    public String feelslike_c;

    public long observation_epoch;

    public long local_epoch;

    public String local_tz_long;

    public String station_id;

    public CurrentObservation(JSONObject current_observation) {
        this.weather = current_observation.optString("weather");
        this.icon = current_observation.optString("icon");
        // Math.round gives the nearest whole degree, e.g. 21.6 becomes "22"; a missing value
        // becomes "0".
        this.temp_f = String.valueOf(Math.round(current_observation.optDouble("temp_f", 0.0)));
        this.temp_c = String.valueOf(Math.round(current_observation.optDouble("temp_c", 0.0)));
        this.feelslike_f = String.valueOf(Math.round(current_observation.optDouble("feelslike_f", 0.0)));
        this.feelslike_c = String.valueOf(Math.round(current_observation.optDouble("feelslike_c", 0.0)));
        // Missing epoch fields become 0.
        this.observation_epoch = current_observation.optLong("observation_epoch");
        this.local_epoch = current_observation.optLong("local_epoch");
        // AllHoursInDayForecast passes this to TimeZone.getTimeZone to find the local day and
        // hour.
        this.local_tz_long = current_observation.optString("local_tz_long");
        this.station_id = current_observation.optString("station_id");
    }

}
