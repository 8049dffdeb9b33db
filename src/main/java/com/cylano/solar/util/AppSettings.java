/*
 * Persists two long values, a request time in milliseconds and a run counter, in the private
 * preferences file "com.cylano.solar", and reads 0 when a key is absent. All instances share one
 * static preferences handle, so the constructor that ran last decides which context backs every
 * getter and setter.
 */
package com.cylano.solar.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class AppSettings {

    public static final String TIME = "com.cylano.timerequestmillis";
    public static final String NUMBEROFRUNS = "com.cylano.numberofruns";
    public static final String STOREURL = "http://bit.ly/SOLARforAndroid";
    private static AppSettings instance;
    private static SharedPreferences prefs = null;

    public static AppSettings getInstance(Activity a) {
        if (instance == null || prefs == null) {
            instance = new AppSettings(a);
        }
        return instance;
    }

    private AppSettings(Activity a) {
        prefs = a.getSharedPreferences("com.cylano.solar", Context.MODE_PRIVATE);
    }

    public AppSettings(Context c) {
        prefs = c.getSharedPreferences("com.cylano.solar", Context.MODE_PRIVATE);
    }

    public long getTime() {
        return prefs.getLong(TIME, 0);
    }

    public void setTime(long millis) {
        prefs.edit().putLong(TIME, millis).commit();
    }

    public long getNumberOfRuns() {
        return prefs.getLong(NUMBEROFRUNS, 0);
    }

    public void setNumberOfRuns() {
        long runs = getNumberOfRuns();
        // Reads the stored count and writes it back plus one, so a first call on an empty store
        // saves 1; commit writes synchronously before returning.
        prefs.edit().putLong(NUMBEROFRUNS, ++runs).commit();
    }

}
