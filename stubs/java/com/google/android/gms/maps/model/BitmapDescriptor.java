// Stand-in for Google Play services maps (a renderer; not available here): a marker icon. The
// stand-in draws no icons, so it holds nothing.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
	BitmapDescriptor() {
	}
}
