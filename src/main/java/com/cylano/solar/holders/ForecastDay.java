/*
 * Holds one day's high and low temperatures in both units plus an icon name, parsed from a daily
 * forecast JSON object and read back by unit.
 */
package com.cylano.solar.holders;

import com.cylano.solar.enums.ETempType;

import java.io.Serializable;

import org.json.JSONObject;

public class ForecastDay implements Serializable {

    private static final long serialVersionUID = 426944171143048826L;
    
    private String fahrenheitHigh;

    private String celsiusHigh;

    private String fahrenheitLow;

    private String celsiusLow;

    public String icon;

    public ForecastDay(JSONObject forecastDay) {
    	JSONObject high = forecastDay.optJSONObject("high");
        JSONObject low = forecastDay.optJSONObject("low");
        // When high or low is absent, its two fields stay null, so the matching getter returns
        // null.
        if (high != null) {
            this.fahrenheitHigh = String.valueOf(Math.round(high.optDouble("fahrenheit", 0.0)));
            this.celsiusHigh = String.valueOf(Math.round(high.optDouble("celsius", 0.0)));
        }
        if (low != null) {
            this.fahrenheitLow = String.valueOf(Math.round(low.optDouble("fahrenheit", 0.0)));
            this.celsiusLow = String.valueOf(Math.round(low.optDouble("celsius", 0.0)));
        }
        this.icon = forecastDay.optString("icon");
    }

    public String getHigh(ETempType tempType) {
        // Only C selects Celsius; any other value, null included, returns Fahrenheit, as in
        // getLow.
        return tempType == ETempType.C ? celsiusHigh : fahrenheitHigh;
    }

    public String getLow(ETempType tempType) {
        return tempType == ETempType.C ? celsiusLow : fahrenheitLow;
    }
    
}
