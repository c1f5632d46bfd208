// Stand-in for Google Play services maps (a renderer; not available here): a line on the map. It
// keeps what the code sets; nothing is drawn.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
	private final List<Polyline> mOwner;
	private final List<LatLng> mPoints;
	private final int mColor;
	private final float mWidth;

	/**
	 * Made by GoogleMap.addPolyline; owner is the map's list of lines, which remove() leaves.
	 */
	public Polyline(List<Polyline> owner, PolylineOptions options) {
		mOwner = owner;
		mPoints = new ArrayList<LatLng>(options.mPoints);
		mColor = options.mColor;
		mWidth = options.mWidth;
	}

	/** For tests: the points of the line. */
	public List<LatLng> getPoints() {
		return mPoints;
	}

	/** For tests: the colour of the line. */
	public int getColor() {
		return mColor;
	}

	/** For tests: the width of the line in pixels. */
	public float getWidth() {
		return mWidth;
	}

	public void remove() {
		mOwner.remove(this);
	}
}
