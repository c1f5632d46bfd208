// Stand-in for Google Play services location (a device; not available here): the fix that the
// location stand-ins hand on from the platform.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public final class LastLocation {
	private LastLocation() {
	}

	/** The platform's last known GPS fix, or the network one when there is no GPS fix. */
	public static Location get(Context context) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		return location != null ? location : manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	}
}
