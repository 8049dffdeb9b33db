package com.cylano.solar.managers;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.util.Log;

import com.cylano.solar.app.SolarApp;
import com.cylano.solar.dao.LocationDao;
import com.cylano.solar.holders.CurrentLocation;
import com.cylano.solar.holders.Location;
import com.cylano.solar.service.ServiceManager;
import com.cylano.solar.util.CoordsUtils;
import com.cylano.solar.util.CustomGeocoder;
import com.cylano.solar.util.InternetConnection;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Builds the location list shown at start-up: reads the cache, puts the current location at index
 * 0, adds the new location, refreshes forecasts on a pool of five threads, then writes the cache.
 * The cancel flag is checked between steps, so a cancel stops at the next checkpoint.
 */
public class InitialDataManager {

	private CoordsUtils coordsUtils;
	private Activity activity;
	private CurrentLocation currentLocation;
	private Location newLocation;
	private ArrayList<Location> locations;
	private volatile int count = 0;
	private volatile int started = 0;
	private volatile int finished = 0;
	private Object lock;
	private ExecutorService pool;
	private volatile boolean cancel;

	public InitialDataManager(Activity activity, CoordsUtils coordsUtils,
			CurrentLocation currentLocation, Location newLocation) {

		this.activity = activity;
		this.coordsUtils = coordsUtils;
		this.currentLocation = currentLocation;
		this.newLocation = newLocation;
		// Up to five LocationLoader tasks run at once; refreshDataIfPosible blocks on lock until
		// they report back.
		pool = Executors.newFixedThreadPool(5);
		lock = new Object();
	}

	public void cancel() {

		cancel = true;
	}

	/**
	 * Order matters: the cached list must exist before the current location is put at index 0. The
	 * refresh runs only when no valid new location was given.
	 */
	public void getLocations() {

		// 1 read cached data
		getCachedLocations();
		if (cancel) {

			return;
		}

		// 2 add current location
		addCurrentLocation();
		if (cancel) {

			return;
		}

		// 3 add new location
		if (!addNewLocation()) {

			if (cancel) {

				return;
			}

			// 4 refresh all locations if there is internet
			refreshDataIfPosible();
		}

		if (cancel) {

			return;
		}
		// 5 remove current location if it doesn't have an l parameter
		removeCurentLocationIfItsNotAvailable();

		if (cancel) {

			return;
		}

		// 6 cache the data
		cacheNewData();

	}

	public CurrentLocation getCurrentLocation() {

		return currentLocation;
	}

	private void getCachedLocations() {

		locations = LocationDao.getinstance().getCachedLocations(activity);
	}

	// use the cached current location if there is one, updating its
	// coordinates when they are known; otherwise add the given one first
	private void addCurrentLocation() {

		// Index 0 is kept for the current location; later steps cast locations.get(0) to
		// CurrentLocation.
		if (locations.size() == 0
				|| !(locations.get(0) instanceof CurrentLocation)) {
			locations.add(0, currentLocation);

		} else {
			double lat = currentLocation.lat;
			double lon = currentLocation.lon;
			currentLocation = (CurrentLocation) locations.get(0);

			// -1 marks an unknown coordinate; if either is -1, the cached coordinates are kept.
			if (lat != -1 && lon != -1) {
				currentLocation.lat = lat;
				currentLocation.lon = lon;
			}
		}
	}

	// return true if the new location is valid (whether it was cached or not)
	// return false if there is no valid new location
	private boolean addNewLocation() {

		if (newLocation == null || newLocation.l == null
				|| newLocation.l.length() == 0) {
			return false;
		}

		boolean isCached = false;
		for (Location location : locations) {
			// A match on l, or on the trimmed l of locationDetails, counts as already cached, so
			// no forecast is fetched.
			if (location.l != null && location.l.equals(newLocation.l)
					|| location.locationDetails != null
					&& location.locationDetails.l != null
					&& location.locationDetails.l.trim().equals(
							newLocation.l.trim())) {
				isCached = true;
			}
		}
		if (!isCached) {
			locations.add(newLocation);
			// if is new, try to see if there is internet
			if (InternetConnection.CheckInternetStatus(activity))
				try {
					new ServiceManager().getForecast(newLocation);
				} catch (Exception e) {
					e.printStackTrace();
				}
		}

		return true;
	}

	// build the l parameter for the current location and, if there is
	// internet, refresh all locations and wait for them to load
	private void refreshDataIfPosible() {

		((CurrentLocation) locations.get(0)).buildParamL();

		// build the l parameter for the current location and try to get it
		// from the server
		CurrentLocation currentLocation = (CurrentLocation) locations.get(0);
		currentLocation.buildParamL();
		try {
			new ServiceManager().getZmwParam(currentLocation);
		} catch (Exception e) {
		}

		// refresh the locations only if there is internet
		if (InternetConnection.CheckInternetStatus(activity)) {
			for (int i = 0; i < locations.size(); i++) {
				try {
					// if a location has no l parameter leave it
					// out and continue with the next ones
					if (locations.get(i).l == null
							|| locations.get(i).l.length() <= 0) {

						// A current location still without an l is dropped here as well.
						locations.remove(i);

						// refresh i as i counting from 0
						i--;
						continue;
					}

					if (cancel) {

						pool.shutdown();
						return;
					}
					started++;
					pool.execute(new LocationLoader(locations.get(i)));

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The pool's threads end once the loaders given to it are done.
			pool.shutdown();
			// Waits only if loaders were started and not all have finished; the last loader to
			// finish calls notify. The check is made under the lock, so that notify can't come
			// between the check and the wait.
			synchronized (lock) {
				if (started != 0 && started != finished) {
					try {
						lock.wait();
					} catch (InterruptedException e) {
					}
				}
			}
		}
	}

	// a current location without an l parameter has no valid data
	// and should be removed
	private void removeCurentLocationIfItsNotAvailable() {

		// On an empty list nothing is removed.
		if (locations.size() > 0) {
			Location currentLocation = locations.get(0);
			if (currentLocation instanceof CurrentLocation
					&& currentLocation.l == null) {

				locations.remove(0);
			}
		}
	}

	private void cacheNewData() {

		LocationDao.getinstance().cacheLocations(activity);
	}

	/**
	 * Fetches one location's forecast. For the current location it also looks up the city name,
	 * using Geocoder with the US locale, or CustomGeocoder when Geocoder throws IOException.
	 */
	private class LocationLoader implements Runnable {

		Location location;

		public LocationLoader(Location location) {
			this.location = location;
		}

		@Override
		public void run() {
			// get forecast
			try {
				new ServiceManager().getForecast(location);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// get address for current location if available
			if (location instanceof CurrentLocation) {
				CurrentLocation currentLocation = (CurrentLocation) location;

				try {
					Geocoder geocoder = new Geocoder(SolarApp.instance(),
							Locale.US);
					String city = null;
					try {
						List<Address> addresses = geocoder.getFromLocation(
								currentLocation.lat, currentLocation.lon, 10);
						if (addresses.size() > 0) {
							Address address = addresses.get(0);

							// Replaces the four listed letters with diacritics by plain s, t, S
							// and T.
							city = address.getLocality().replace("\u0219", "s")
									.replace("\u0163", "t").replace("\u015e", "S")
									.replace("\u0162", "T");
						}
					} catch (IOException e) {
						CustomGeocoder g = new CustomGeocoder();

						city = g.getAddress(currentLocation.lat,
								currentLocation.lon);
					}
					if (city != null) {
						location.locationDetails.city = city;
						location.displayLocation.city = city;
					}

				} catch (Exception e) {
					Log.e("ServiceManager", "getForecast", e);
				}
			}

			// When count reaches the list size, the thread waiting in refreshDataIfPosible is
			// woken. The loaders count under the lock, so that none of their counts is lost.
			synchronized (lock) {
				count++;
				finished++;
				if (count == locations.size()) {
					lock.notify();
				}
			}
		}
	}

}
