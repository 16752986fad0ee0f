/*
 * Computes the distance from the device to a point given as text coordinates; getDistance parses
 * them, takes the newest last known fix from getLastKnownLocation and measures with
 * Location.distanceBetween.
 */
package com.fenmelix.android.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class GetLocation {

	/**
	 * Metres, rounded, from the device's last known location to the given point. Returns -1 when a
	 * coordinate is missing or not a number, or when no location is known.
	 */
	public static int getDistance(Context context, String longitude, String latitude) {
		if (longitude == null || latitude == null) {
			return -1;
		}
		double lon;
		double lat;
		try {
			lon = Double.parseDouble(longitude);
			lat = Double.parseDouble(latitude);
		} catch (NumberFormatException e) {
			return -1;
		}

		Location location = getLastKnownLocation(context);
		if (location == null) {
			return -1;
		}
		float[] results = new float[1];
		// distanceBetween takes latitude before longitude, the reverse of this method's
		// parameters; it stores metres in results[0].
		Location.distanceBetween(location.getLatitude(), location.getLongitude(), lat, lon, results);
		// Example: 1234.6 m returns 1235. Real distances are never negative, so -1 cannot clash
		// with one.
		return Math.round(results[0]);
	}

	/**
	 * The newest fix among the enabled providers, or null.
	 */
	private static Location getLastKnownLocation(Context context) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		try {
			for (String provider : manager.getProviders(true)) {
				Location location = manager.getLastKnownLocation(provider);
				// Strictly newer by fix time; on a tie the provider seen first stays.
				if (location != null && (best == null || location.getTime() > best.getTime())) {
					best = location;
				}
			}
		} catch (SecurityException e) {
			return null;
		}
		return best;
	}
}
