// Stand-in for Google Play services maps (a renderer; not available here): an area on the map. It
// keeps its outline and holes; nothing is drawn.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {
	private final List<LatLng> mPoints;
	private final List<List<LatLng>> mHoles;

	/**
	 * Made by GoogleMap.addPolygon.
	 */
	public Polygon(PolygonOptions options) {
		mPoints = new ArrayList<LatLng>(options.mPoints);
		mHoles = new ArrayList<List<LatLng>>(options.mHoles);
	}

	/** For tests: the outline of the area. */
	public List<LatLng> getPoints() {
		return mPoints;
	}

	/** For tests: the holes cut out of the area. */
	public List<List<LatLng>> getHoles() {
		return mHoles;
	}
}
