/*
 * Stores saved locations in one SQLite table, locations, whose text column l is the primary key
 * and whose integer position column records insertion order. insertLocation writes one row and
 * takes its position from getCount; getLocations reads every row back into Location holders. Each
 * method opens its own database handle and closes it before returning.
 */
package com.cylano.solar.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cylano.solar.holders.Location;

import java.util.ArrayList;

public class DatabaseHandler extends SQLiteOpenHelper {
	
	// All Static variables
	private static final int DATABASE_VERSION = 2;
	private static final String DATABASE_NAME = "solar_database";

	private static final String TABLE_LOCATIONS = "locations";
	private static final String KEY_NAME = "name";
	private static final String KEY_TYPE = "type";
	private static final String KEY_C = "c";
	private static final String KEY_ZMW = "zmw";
	private static final String KEY_TZ = "tz";
	private static final String KEY_TZS = "tzs";
	private static final String KEY_L = "l";
	private static final String KEY_POSITION = "position";

	private static final String CREATE_TABLE_LOCATIONS = "create table " + TABLE_LOCATIONS + " (" + KEY_NAME + " text, " + KEY_TYPE + " text, " + KEY_C
			+ " text, " + KEY_ZMW + " text, " + KEY_TZ + " text, " + KEY_TZS + " text, " + KEY_L + " text primary key, " + KEY_POSITION + " integer);";

	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	// Creating Tables
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_LOCATIONS);
	}

	// Upgrading database
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		// Only a higher version rebuilds the table, and old rows are not copied, so after an
		// upgrade the table starts empty.
		if(oldVersion >= newVersion) {
			return;
		} else {
			String DROP_TABLE_IF_EXISTS = "DROP TABLE IF EXISTS ";
			db.execSQL(DROP_TABLE_IF_EXISTS +
					TABLE_LOCATIONS);
			// Create tables again
			onCreate(db);
		}
		
	}

	public void insertLocation(Location location) {
		if (location != null) {
			ContentValues cv = new ContentValues();
			cv.put(KEY_NAME, location.name);
			cv.put(KEY_TYPE, location.type);
			cv.put(KEY_C, location.c);
			cv.put(KEY_ZMW, location.zmw);
			cv.put(KEY_TZ, location.tz);
			cv.put(KEY_TZS, location.tzs);
			cv.put(KEY_L, location.l);
			// Position is the row count before this insert: into an empty table the first location
			// gets 0, the second 1, and so on. getCount opens and closes its own handle, so it
			// runs before the writable one is opened.
			cv.put(KEY_POSITION, getCount());
			try {
				SQLiteDatabase databaseWrite = this.getWritableDatabase();
				// A row whose l already exists breaks the primary key; insert reports that through
				// its return value rather than throwing, and the result is not checked, so the
				// duplicate is simply not stored.
				databaseWrite.insert(TABLE_LOCATIONS, null, cv);
				databaseWrite.close();
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * This method will return the number of stored locations
	 */
	private int getCount() {
		SQLiteDatabase databaseRead = this.getReadableDatabase();
		// Only the number of rows is used; the column list does not change the count.
		Cursor cursor = databaseRead.query(TABLE_LOCATIONS,
				new String[] { KEY_NAME, KEY_TYPE, KEY_C, KEY_ZMW, KEY_TZ, KEY_TZS, KEY_L }, null, null, null, null,
				null);
		int count = cursor.getCount();
		databaseRead.close();
		cursor.close();
		return count;
	}

	/**
	 * This method will populate the list of locations from the database
	 */
	public ArrayList<Location> getLocations() {
		ArrayList<Location> locationsList = new ArrayList<Location>();
		SQLiteDatabase database = this.getReadableDatabase();
		Cursor cursor = database.query(TABLE_LOCATIONS, new String[] { KEY_NAME, KEY_TYPE, KEY_C, KEY_ZMW, KEY_TZ,
				KEY_TZS, KEY_L }, null, null, null, null, null);
		// An empty table yields a new empty list, never null, after both the database and the
		// cursor are closed.
		if ((cursor == null) || (cursor.getCount() == 0)) {
			database.close();
			if (cursor != null)
				cursor.close();
			return locationsList;
		}
		while (cursor.moveToNext()) {
			// position is not read and the query has no ORDER BY, so the list comes back in
			// whatever order SQLite returns.
			Location location = new Location();
			location.name = cursor.getString(cursor.getColumnIndex(KEY_NAME));
			location.type = cursor.getString(cursor.getColumnIndex(KEY_TYPE));
			location.c = cursor.getString(cursor.getColumnIndex(KEY_C));
			location.zmw = cursor.getString(cursor.getColumnIndex(KEY_ZMW));
			location.tz = cursor.getString(cursor.getColumnIndex(KEY_TZ));
			location.tzs = cursor.getString(cursor.getColumnIndex(KEY_TZS));
			location.l = cursor.getString(cursor.getColumnIndex(KEY_L));
			locationsList.add(location);
		}
		database.close();
		cursor.close();
		return locationsList;
	}

}
