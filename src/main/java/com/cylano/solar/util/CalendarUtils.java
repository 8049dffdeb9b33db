/*
 * Formats clock times, month-day labels and weekday labels, and reads a timestamp from the newest
 * cached location fix when one exists. Month and weekday names come from the default locale and
 * are upper-cased.
 */
package com.cylano.solar.util;

import android.content.Context;
import android.location.LocationManager;

import java.text.DateFormatSymbols;
import java.util.Calendar;

public class CalendarUtils {

    /**
     * Joins hour and minute with "=" and pads a single-digit minute with a leading zero. The
     * 12-hour branch maps 13–23 to 1–11 and 0 to 12, with no AM/PM marker, so (false, 5, 0) gives
     * "12=05" and (true, 7, 9) gives "9=07".
     */
    public static String getTime(
            Boolean is24h, int iMin, int iHour) {

        String sHour = "" + iHour;
        String sMinute = "" + iMin;

        if (is24h) {
            return sHour + "=" + (sMinute.length() == 1 ? "0" + sMinute
                    : sMinute);

        } else {
            if (iHour > 12) {
                sHour = (iHour - 12) + "";
            } else {
                sHour = iHour + "";
            }
            if (sHour.trim().equals("0")) {
                sHour = 12 + "";
            }
            sMinute = iMin + "";
            return sHour + "=" + (sMinute.length() == 1 ? "0" + sMinute
                    : sMinute);

        }
    }

    public static String getDate(Calendar cal) {
        return (new DateFormatSymbols().getMonths()[cal.get(Calendar.MONTH)])
                .toUpperCase()
                + " " + cal.get(Calendar.DAY_OF_MONTH);
    }

    public static String getDay(Calendar cal) {
        // Calendar.DAY_OF_WEEK starts at 1, which matches the weekday array whose slot 0 is
        // unused; the name is cut to three characters, e.g. "SUN" in an English locale.
        return new DateFormatSymbols().getWeekdays()[cal.get(Calendar.DAY_OF_WEEK)]
                .toUpperCase().substring(0, 3);
    }

    /**
     * Uses the time of the last known GPS fix and falls back to the last network fix; if neither
     * provider has one, the calendar keeps the current device time.
     */
    public static Calendar getNetworkTime(Context c) {
        Calendar cal = Calendar.getInstance();
        if (((LocationManager) c.getSystemService(Context.LOCATION_SERVICE))
                .getLastKnownLocation(LocationManager.GPS_PROVIDER) != null) {
            cal.setTimeInMillis(((LocationManager) c
                    .getSystemService(Context.LOCATION_SERVICE))
                    .getLastKnownLocation(LocationManager.GPS_PROVIDER)
                    .getTime());
        } else if (((LocationManager) c
                .getSystemService(Context.LOCATION_SERVICE))
                .getLastKnownLocation(LocationManager.NETWORK_PROVIDER) != null) {
            cal.setTimeInMillis(((LocationManager) c
                    .getSystemService(Context.LOCATION_SERVICE))
                    .getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
                    .getTime());
        }

        return cal;
    }


}
