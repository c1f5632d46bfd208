// Stand-in for Google Play services location (a device; not available here): hands on to the
// platform LocationManager.
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;

public final class FusedLocationProviderApi {
	FusedLocationProviderApi() {
	}

	public Location getLastLocation(GoogleApiClient client) {
		return LastLocation.get(client.getContext());
	}
}
