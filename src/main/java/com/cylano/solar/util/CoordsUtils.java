/*
 * Obtains a location once per setup call. Setup registers a shared listener with an enabled
 * provider and immediately reports any last known fix to the caller's callback; the listener then
 * forwards the next live update and unregisters itself. One process-wide instance holds the
 * location manager taken from the first activity passed to getInstance. getBetterLocation ranks
 * candidate fixes by age, accuracy and provider. removeListener stops updates and drops the
 * callback, and hasListener reports whether a callback is set.
 */
package com.cylano.solar.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class CoordsUtils {

    private static CoordsUtils instance;

    /**
     * 120000 ms, the age gap beyond which the newer of two fixes wins outright.
     */
    private static final int TWO_MINUTES = 1000 * 60 * 2;
    private static final int NO_MIN_TIME = 0;
    private static final float NO_MIN_DISTANCE = 0;

    private LocationManager mLocationManager;
    private IOnLocationFound mCallBack = null;

    private CoordsUtils(FragmentActivity fragmentActivity) {
        mLocationManager = (LocationManager) fragmentActivity
                .getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * One listener object is reused for every registration, so removeUpdates with it cancels every
     * pending request from this class.
     */
    private LocationListener listener = new LocationListener() {

        @Override
        public void onStatusChanged(String provider, int status,
                Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onLocationChanged(Location location) {
            if (null != mCallBack) {
                mCallBack.onFound(location);
                // Unregistering after the first delivery makes each setup one-shot; mCallBack
                // stays set, so hasListener still returns true afterwards.
                mLocationManager.removeUpdates(CoordsUtils.this.listener);
            }
        }
    };

    public boolean isGpsEnabled() {
        return mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public boolean isNetworkProviderEnabled() {
        return mLocationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public void removeListener() {
        mLocationManager.removeUpdates(listener);
        mCallBack = null;
    }

    public boolean hasListener() {
        return mCallBack != null;
    }

    public static CoordsUtils getInstance(FragmentActivity fragmentActivity) {
        if (null == instance)
            instance = new CoordsUtils(fragmentActivity);
        return instance;
    }

    public void setup(IOnLocationFound mCallBack) {
        setup(NO_MIN_TIME, NO_MIN_DISTANCE, mCallBack);
    }

    public void setup(int minTime, float minDistance,
            IOnLocationFound mCallBack) {
        this.mCallBack = mCallBack;
        // Clears any earlier registration before the providers are requested again.
        mLocationManager.removeUpdates(listener);

        Location gpsLocation = null;
        Location networkLocation = requestUpdatesFromProvider(minTime,
                minDistance, LocationManager.NETWORK_PROVIDER,
                "Network provider not supported");
        // GPS is requested only when the network provider is off. Otherwise gpsLocation aliases
        // the network fix, and getBetterLocation on the same object returns it unchanged because
        // the time and accuracy deltas are both 0.
        if (!isNetworkProviderEnabled()) {
            gpsLocation = requestUpdatesFromProvider(minTime, minDistance,
                    LocationManager.GPS_PROVIDER, "GPS provider not supported");
        } else {
            gpsLocation = networkLocation;
        }

        // The callback can fire here with a cached fix and fire again later from the listener.
        if (gpsLocation != null && networkLocation != null) {
            this.mCallBack.onFound(getBetterLocation(gpsLocation,
                    networkLocation));
        } else if (gpsLocation != null) {
            this.mCallBack.onFound(gpsLocation);
        } else if (networkLocation != null) {
            this.mCallBack.onFound(networkLocation);
        }
    }

    private Location requestUpdatesFromProvider(final int minTime,
            final float minDistance, final String provider,
            final String errorMsg) {
        Location location = null;
        // A disabled provider is neither registered nor queried, so it yields null.
        if (mLocationManager.isProviderEnabled(provider)) {
            mLocationManager.requestLocationUpdates(provider, minTime,
                    minDistance, listener);
            location = mLocationManager.getLastKnownLocation(provider);
        }
        return location;
    }

    /**
     * Picks the better of two fixes by age, accuracy and provider
     */
    protected Location getBetterLocation(Location newLocation,
            Location currentBestLocation) {

        if (currentBestLocation == null) {
            return newLocation;
        } else {

            long timeDelta = newLocation.getTime() - currentBestLocation.getTime();
            boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
            boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
            boolean isNewer = timeDelta > 0;

            if (isSignificantlyNewer) {
                return newLocation;
            } else if (isSignificantlyOlder) {
                return currentBestLocation;
            }

            // Accuracy is a radius, so a negative delta means the new fix is tighter. The float
            // difference is truncated to int, so a 0.5 m gap counts as equal. Example: a new 250 m
            // fix against a current 40 m fix gives 210, which is over 200, so the current fix is
            // kept even if the new one is newer.
            int accuracyDelta = (int) (newLocation.getAccuracy() - currentBestLocation
                    .getAccuracy());
            boolean isLessAccurate = accuracyDelta > 0;
            boolean isMoreAccurate = accuracyDelta < 0;
            boolean isSignificantlyLessAccurate = accuracyDelta > 200;

            boolean isFromSameProvider = isSameProvider(
                    newLocation.getProvider(), currentBestLocation.getProvider());

            if (isMoreAccurate) {
                return newLocation;
            } else if (isNewer && !isLessAccurate) {
                return newLocation;
            } else if (isNewer && !isSignificantlyLessAccurate
                    && isFromSameProvider) {
                return newLocation;
            }
            return currentBestLocation;
        }
    }


    /**
     * Checks whether two providers are the same
     */
    private boolean isSameProvider(String provider1, String provider2) {
        // Two null provider names count as the same provider.
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }
}
