package com.cylano.solar.dao;

import android.content.Context;

import com.cylano.solar.holders.Location;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * Process-wide single instance that keeps locations in memory, backed by a serialized file in the
 * app's private file storage.
 */
public class LocationDao {

	private ArrayList<Location> locations;

	private static LocationDao instance;

	private static String FILE_CACHE = "solar_cache";

	/**
	 * This method will create an instance of the class, if is not created
	 * 
	 * @return the single instance
	 */
	public static LocationDao getinstance() {
		if (instance == null) {
			instance = new LocationDao();
		}
		return instance;
	}

	/**
	 * This method will return the cached locations (if any, otherwise if will
	 * return an empty array list)
	 * 
	 * @return locations : the list of cached locations
	 */
	public ArrayList<Location> getCachedLocations(Context c) {
		// After the first call the list stays in memory, so the file is read at most once. Callers
		// change the returned list itself, and cacheLocations writes that same list.
		if (locations != null) {
			return locations;
		} else {
			Object object = deserializeObject(c);
			// Unreadable or wrong-type content falls back to an empty list. Element types are not
			// checked.
			if (object != null && object instanceof ArrayList<?>) {
				this.locations = (ArrayList<Location>) object;
			} else {
				this.locations = new ArrayList<Location>();
			}
			return locations;
		}
	}

	/**
	 * This method will cache locations
	 */
	public void cacheLocations(Context c) {
		// Nothing is written until getCachedLocations has created the list.
		if(locations != null) {
			serializeObject(c, locations);	
		}
	}

	/**
	 * Method that will retrieve the object from the cache file
	 * 
	 * @return the stored object, or null if it could not be read
	 */
	private Object deserializeObject(Context c) {
		Object object = null;
		FileInputStream fin = null;
		try {
			// On first run the file does not exist; the exception is swallowed and null is
			// returned.
			fin = c.openFileInput(FILE_CACHE);
			ObjectInputStream in = new ObjectInputStream(fin);
			object = in.readObject();
			in.close();
			fin.close();
		} catch (Exception e) {
			// a file that can't be read is still closed
			close(fin);
		}
		return object;
	}

	private void serializeObject(Context c, Object object) {
		FileOutputStream fos = null;
		try {
			// Each call overwrites the whole file with the current list; only this app reads it.
			fos = c.openFileOutput(FILE_CACHE, Context.MODE_PRIVATE);
			ObjectOutput out = new ObjectOutputStream(fos);
			out.writeObject(object);
			out.flush();
			out.close();
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
			close(fos);
		}
	}

	private static void close(Closeable stream) {
		try {
			if (stream != null)
				stream.close();
		} catch (IOException e) {
		}
	}

}
