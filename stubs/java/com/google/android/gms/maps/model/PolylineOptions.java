// Stand-in for Google Play services maps (a renderer; not available here): what a new line gets.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class PolylineOptions {
	final List<LatLng> mPoints = new ArrayList<LatLng>();
	int mColor = 0xff000000;
	float mWidth = 10;

	public PolylineOptions add(LatLng... points) {
		mPoints.addAll(Arrays.asList(points));
		return this;
	}

	public PolylineOptions color(int color) {
		mColor = color;
		return this;
	}

	public PolylineOptions width(float width) {
		mWidth = width;
		return this;
	}

	public PolylineOptions zIndex(float zIndex) {
		return this;
	}
}
