/*
 * Parses the forecastday array into a map from each entry's date "day" value to a ForecastDay; a
 * missing array leaves the map empty.
 */
package com.cylano.solar.holders;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SimpleForecast implements Serializable {

    private static final long serialVersionUID = 3141600084177320230L;

    public HashMap<String, ForecastDay> forecastMap = new HashMap<String, ForecastDay>();

    public SimpleForecast(JSONObject simpleForecast) {
        JSONArray array = simpleForecast.optJSONArray("forecastday");
        if (array != null) {
        	for (int i = 0; i < array.length(); i++) {
        		JSONObject dailyForecast = array.optJSONObject(i);
            	if (dailyForecast != null){
            		JSONObject date = dailyForecast.optJSONObject("date");
                	// Without a date object the key is null, which HashMap accepts; entries with
                	// the same key, null included, overwrite earlier ones, so the last one wins.
                	String day = null;
                	if (date != null){
                		day = date.optString("day");
                	}
                	
        			forecastMap.put(day, new ForecastDay(dailyForecast));
            	}
            }
		}else{
			return;
		}
    }

}
