/*
 * Keeps the constructed application object in a static field so any code can reach it.
 */
package com.cylano.solar.app;

import android.app.Application;

public class SolarApp extends Application {

    static SolarApp instance;

    public SolarApp() {
        instance = this;
    }

    public static SolarApp instance() {
        return instance;
    }
}
