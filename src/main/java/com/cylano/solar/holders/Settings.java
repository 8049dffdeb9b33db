/*
 * Wraps the app's private SharedPreferences in a lazily created singleton that stores four boolean
 * options. Each getter turns a stored boolean into EOnOff, ETempType or a plain flag, and each
 * setter writes it back with commit. getInstance must run before any other method, because the
 * static prefs is set only by the constructor.
 */
package com.cylano.solar.holders;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;

import com.cylano.solar.enums.EOnOff;
import com.cylano.solar.enums.ETempType;

public class Settings {

	public static final String TEMP = "com.cylano.solar.temp";

	public static final String FEELS = "com.cylano.solar.feels";

	public static final String STATIONID = "com.cylano.solar.stationid";

	public static final String VIBE = "com.cylano.solar.vibe";
	
	private static SharedPreferences prefs;

	private static Settings instance;

	private Settings(FragmentActivity context) {
		prefs = context.getSharedPreferences("com.cylano.solar", Context.MODE_PRIVATE);
	}

	public static Settings getInstance(FragmentActivity context) {
		// A new instance is made when either static is null; otherwise the given context is not
		// used.
		if (instance == null || prefs == null) {
			instance = new Settings(context);
		}
		return instance;
	}

	public EOnOff getFeelsLike() {
		// Feels-like, station ID and vibration all default to off when nothing is stored.
		return prefs.getBoolean(FEELS, false) ? EOnOff.on : EOnOff.off;
	}

	public void setFeelsLike(EOnOff feels) {
		if (feels == EOnOff.off) {
			// commit writes synchronously before returning.
			prefs.edit().putBoolean(FEELS, false).commit();
		} else {
			prefs.edit().putBoolean(FEELS, true).commit();
		}
	}

	public EOnOff getStationID() {
		return prefs.getBoolean(STATIONID, false) ? EOnOff.on : EOnOff.off;
	}

	public void setStationID(EOnOff stationid) {
		if (stationid == EOnOff.off) {
			prefs.edit().putBoolean(STATIONID, false).commit();
		} else {
			prefs.edit().putBoolean(STATIONID, true).commit();
		}
	}

	public ETempType getTempType() {
		// A stored true means Fahrenheit, and Fahrenheit is the default when nothing is stored.
		return prefs.getBoolean(TEMP, true) ? ETempType.F : ETempType.C;
	}

	public void setTempType(ETempType tempType) {
		if (tempType == ETempType.C) {
			// Any value other than C is saved as Fahrenheit.
			prefs.edit().putBoolean(TEMP, false).commit();
		} else {
			prefs.edit().putBoolean(TEMP, true).commit();
		}
	}
	
	public boolean getVibrations(){
		return prefs.getBoolean(VIBE, false);
	}
	
	public void setVibrations(boolean vibrations) {
		prefs.edit().putBoolean(VIBE, vibrations).commit();
	}

}
