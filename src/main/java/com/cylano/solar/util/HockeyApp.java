/*
 * Holds an application identifier as a public, mutable static string.
 */
package com.cylano.solar.util;

public class HockeyApp {

    public static String APP_ID = "YOUR_HOCKEYAPP_APP_ID";

}
