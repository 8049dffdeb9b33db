/*
 * Reads and writes app flags and the last shown page in one private preferences file named by
 * FILE. Each setter edits and commits synchronously, and each getter reads from the file with its
 * own default, so a value set earlier is seen by any later call. Each of the four boolean setters
 * stores only the opposite of its getter's default, so these methods can turn a flag over once but
 * never back.
 */
package com.cylano.solar.dao;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class SharedPreffs {
	public static String FILE = "file_solar";
	
	public static final String KEY_PAGE_POSITION = "page_position";
	public static final String KEY_LOCATION = "location";
	public static final String KEY_TUTORIAL = "tutorial_key";
	public static final String KEY_FIRSTTIME_IN_GRID = "first_time_in_grid";
	public static final String KEY_SWIPE_OCURRED = "swipe_occured";
	public static final String KEY_TIMEFIRST = "time_first";
	public static final String KEY_FIRST_GPS_DIALOG = "first_gps_dialog";




	/**
	 * Page position and location id are written in one commit, so they change together.
	 */
	public static void putPagePosition(Activity c, int position, String id) {
		SharedPreferences sharedPreferences = c.getSharedPreferences(FILE,
				Context.MODE_PRIVATE);
		Editor edit = sharedPreferences.edit();
		edit.putInt(KEY_PAGE_POSITION, position);
		edit.putString(KEY_LOCATION, id);
		edit.commit();
	}
	
	public static int getPagePosition(Activity c) {
		return c.getSharedPreferences(FILE,
				Context.MODE_PRIVATE).getInt(KEY_PAGE_POSITION, 0);
	}

	/**
	 * Before putPagePosition has run, the id is the empty string and getPagePosition gives 0.
	 */
	public static String getLocationId(Activity c) {
		return c.getSharedPreferences(FILE,
				Context.MODE_PRIVATE).getString(KEY_LOCATION , "");
	}
	
	/**
	 * Returns true until setTutorialOcured has run, because that setter stores false; true means
	 * the tutorial has not yet been marked.
	 */
	public static boolean getTutorialOcured(Activity c) {
		return c.getSharedPreferences(FILE,
				Context.MODE_PRIVATE).getBoolean(KEY_TUTORIAL, true);
	}

	public static void setTutorialOcured(Activity c) {
		SharedPreferences sharedPreferences = c.getSharedPreferences(FILE,
				Context.MODE_PRIVATE);
		sharedPreferences.edit().putBoolean(KEY_TUTORIAL, false).commit();
	}

	/**
	 * Same pattern: true until setFirstTimeInGrid stores false.
	 */
	public static boolean getFirstTimeInGrid(Activity c) {
		return c.getSharedPreferences(FILE,
				Context.MODE_PRIVATE).getBoolean(KEY_FIRSTTIME_IN_GRID, true);
	}

	public static void setFirstTimeInGrid(Activity c) {
		SharedPreferences sharedPreferences = c.getSharedPreferences(FILE,
				Context.MODE_PRIVATE);
		sharedPreferences.edit().putBoolean(KEY_FIRSTTIME_IN_GRID, false)
				.commit();
	}

	public static boolean getSwipeOccured(Activity c) {
		return c.getSharedPreferences(FILE, Context.MODE_PRIVATE).getBoolean(
				KEY_SWIPE_OCURRED, false);
	}

	public static void setSwipeOccured(Activity c) {
		SharedPreferences sharedPreferences = c.getSharedPreferences(FILE,
				Context.MODE_PRIVATE);
		sharedPreferences.edit().putBoolean(KEY_SWIPE_OCURRED, true).commit();
	}
	
	/**
	 * 0 means setFreshInstalltime has never been called; otherwise it is whatever long the caller
	 * passed.
	 */
	public static long getFreshInstalltime(Activity c) {
		return c.getSharedPreferences(FILE, Context.MODE_PRIVATE).getLong(
				KEY_TIMEFIRST, 0);
	}

	public static void setFreshInstalltime(Activity c, long timeofInstall) {
		SharedPreferences sharedPreferences = c.getSharedPreferences(FILE,
				Context.MODE_PRIVATE);
		sharedPreferences.edit().putLong(KEY_TIMEFIRST, timeofInstall).commit();
	}
	
	/**
	 * Default false; setFirstGpsDialog stores true, so true means that setter has run at least
	 * once.
	 */
	public static boolean getFirstGpsDialog(Activity c) {
		return c.getSharedPreferences(FILE, Context.MODE_PRIVATE).getBoolean(
				KEY_FIRST_GPS_DIALOG, false);
	}

	public static void setFirstGpsDialog(Activity c) {
		SharedPreferences sharedPreferences = c.getSharedPreferences(FILE,
				Context.MODE_PRIVATE);
		sharedPreferences.edit().putBoolean(KEY_FIRST_GPS_DIALOG, true).commit();
	}
	
}
