/*
 * Reads a forecast time object into a "mday_hour" key and an epoch value.
 */
package com.cylano.solar.holders;

import java.io.Serializable;

import org.json.JSONObject;

public class FCTTIME implements Serializable {
    
    private static final long serialVersionUID = -3429530780479559858L;
    
    /**
     * Package-private so AllHoursInDayForecast can read it; e.g. mday 5 and hour 14 give "5_14",
     * which must match getParrentKey's format.
     */
    String key;
    long epoch;
    
    public FCTTIME(JSONObject fcttime){
    	this.key = new StringBuilder().append(fcttime.optString("mday")).append("_").append(fcttime.optString("hour")).toString();
    	this.epoch = fcttime.optLong("epoch");
    }

}
