// Stand-in for Google Play services maps (a renderer; not available here): what a new marker gets.
package com.google.android.gms.maps.model;

/**
 * The icon, the anchor and dragging are accepted but not kept, because the stand-in draws no icons
 * and nothing drags.
 */
public final class MarkerOptions {
	LatLng mPosition;
	String mTitle;

	public MarkerOptions position(LatLng position) {
		mPosition = position;
		return this;
	}

	public MarkerOptions title(String title) {
		mTitle = title;
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		return this;
	}

	public MarkerOptions anchor(float u, float v) {
		return this;
	}
}
