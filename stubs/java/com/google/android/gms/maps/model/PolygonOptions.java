// Stand-in for Google Play services maps (a renderer; not available here): what a new area gets.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The colours and stroke width are accepted but not kept, because the stand-in draws no areas.
 */
public final class PolygonOptions {
	final List<LatLng> mPoints = new ArrayList<LatLng>();
	final List<List<LatLng>> mHoles = new ArrayList<List<LatLng>>();

	public PolygonOptions add(LatLng... points) {
		mPoints.addAll(Arrays.asList(points));
		return this;
	}

	public PolygonOptions addHole(Iterable<LatLng> points) {
		List<LatLng> hole = new ArrayList<LatLng>();
		for (LatLng point : points) {
			hole.add(point);
		}
		mHoles.add(hole);
		return this;
	}

	public PolygonOptions fillColor(int color) {
		return this;
	}

	public PolygonOptions strokeColor(int color) {
		return this;
	}

	public PolygonOptions strokeWidth(float width) {
		return this;
	}
}
