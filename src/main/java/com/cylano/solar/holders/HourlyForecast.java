/*
 * Holds one forecast slot: four temperature strings, condition, icon, epoch, sky and derived
 * particle effects. Built either from an hourly forecast JSON row or from a CurrentObservation,
 * both filling temperatureMap under the same keyArray keys so callers read them alike. getClone
 * gives a copy whose temperatures can change on their own.
 */
package com.cylano.solar.holders;

import com.cylano.solar.backgroundgradient.Colors;
import com.cylano.solar.enums.EOnOff;
import com.cylano.solar.enums.ETempType;

import java.io.Serializable;
import java.util.LinkedHashMap;

import org.json.JSONObject;

public class HourlyForecast implements Serializable, Cloneable {
    
	private static final long serialVersionUID = 562232920463884685L;
	
    /**
     * Order follows keyArray: actual temperature in C and F, then feels-like in C and F.
     */
    public LinkedHashMap<String, String> temperatureMap;

    public String condition;

    public String icon;

    public long epoch;

    public int sky;

    public ParticleData particleData;
    
    /**
     * No constructor here sets it, so it starts null.
     */
    public Colors[] colors = null;
    
    /**
     * Each key joins the feels-like switch and the unit with "_"; index i lines up with the value
     * put at keyArray[i] in both constructors.
     */
    public static final String[] keyArray = new String[] { EOnOff.off + "_" + ETempType.C, EOnOff.off + "_" + ETempType.F, EOnOff.on + "_" + ETempType.C, EOnOff.on + "_" + ETempType.F };

    /**
     * Leaves every field at its default, including a null temperatureMap.
     */
    public HourlyForecast() {
    }

    public HourlyForecast(JSONObject hourly_forecast_i) {

        this.temperatureMap = new LinkedHashMap<String, String>();

        // Expects "temp", "feelslike" and "FCTTIME" objects in the row; if one is absent, the call
        // on its null result throws.
        JSONObject temp = hourly_forecast_i.optJSONObject("temp");
        JSONObject feelslike = hourly_forecast_i.optJSONObject("feelslike");

        // Rounded to whole degrees; absent unit values become "0".
        String temp_c = String.valueOf(Math.round(temp.optDouble("metric", 0.0)));
        String temp_f = String.valueOf(Math.round(temp.optDouble("english", 0.0)));
        String feelslike_c = String.valueOf(Math.round(feelslike.optDouble("metric", 0.0)));
        String feelslike_f = String.valueOf(Math.round(feelslike.optDouble("english", 0.0)));

        temperatureMap.put(keyArray[0], temp_c);
        temperatureMap.put(keyArray[1], temp_f);
        temperatureMap.put(keyArray[2], feelslike_c);
        temperatureMap.put(keyArray[3], feelslike_f);

        this.condition = hourly_forecast_i.optString("condition");
        this.icon = hourly_forecast_i.optString("icon");
        // A missing sky value defaults to 100.
        this.sky = hourly_forecast_i.optInt("sky", 100);
        JSONObject fcttime = hourly_forecast_i.optJSONObject("FCTTIME");
        this.epoch = fcttime.optLong("epoch");
        this.particleData = new ParticleData(condition, icon);
    }

    /**
     * sky stays 0 here, unlike the JSON constructor's default of 100.
     */
    public HourlyForecast(CurrentObservation current_observation) {
        this.temperatureMap = new LinkedHashMap<String, String>();

        this.condition = current_observation.weather;
        this.icon = current_observation.icon;
        this.epoch = current_observation.observation_epoch;
        this.particleData = new ParticleData(condition, icon);

        temperatureMap.put(keyArray[0], current_observation.temp_c);
        temperatureMap.put(keyArray[1], current_observation.temp_f);
        temperatureMap.put(keyArray[2], current_observation.feelslike_c);
        temperatureMap.put(keyArray[3], current_observation.feelslike_f);

    }

    public HourlyForecast getClone() {
        try {
            // Object.clone copies fields shallowly; the temperature map is then cloned so edits to
            // the clone's temperatures leave the original alone, while particleData and colors
            // stay shared.
            HourlyForecast clone = (HourlyForecast) this.clone();
            clone.temperatureMap = (LinkedHashMap<String, String>) clone.temperatureMap.clone();
            return clone;
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

}
