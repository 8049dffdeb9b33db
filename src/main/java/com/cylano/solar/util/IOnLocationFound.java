/*
 * Receives each location fix that CoordsUtils reports, whether cached or live.
 */
package com.cylano.solar.util;

import android.location.Location;

public interface IOnLocationFound {
    void onFound(Location location);
}
