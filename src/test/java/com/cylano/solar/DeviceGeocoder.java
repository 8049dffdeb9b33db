package com.cylano.solar;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The device's geocoder: it names every place by the locality set here, or, while unavailable,
 * throws as a device without a geocoding service does.
 */
@Implements(Geocoder.class)
public class DeviceGeocoder {

	static String locality;
	static boolean unavailable;

	@Implementation
	protected List<Address> getFromLocation(double lat, double lon, int max) throws IOException {
		if (unavailable)
			throw new IOException("Service not Available");
		List<Address> addresses = new ArrayList<Address>();
		if (locality != null) {
			Address address = new Address(Locale.US);
			address.setLocality(locality);
			addresses.add(address);
		}
		return addresses;
	}
}
