// Stand-in for Google Play services maps (a renderer; not available here): turns points into
// pixels of the map view and back, with a Web-Mercator projection of the camera at the time it was
// made.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * The whole world is a square of 256 dp at zoom 0 and doubles with each zoom level. The camera
 * target sits at the centre of the view less the map padding. The bearing and tilt are not
 * applied.
 */
public final class Projection {
	static final double TILE_SIZE_DP = 256;
	private static final double MAX_LATITUDE = 85.05112878;

	private final LatLng mTarget;
	private final double mWorldSize;
	private final double mCentreX;
	private final double mCentreY;
	private final int mWidth;
	private final int mHeight;

	Projection(CameraPosition camera, int width, int height, int[] padding, float density) {
		mTarget = camera.target;
		mWorldSize = TILE_SIZE_DP * density * Math.pow(2, camera.zoom);
		mCentreX = padding[0] + (width - padding[0] - padding[2]) / 2.0;
		mCentreY = padding[1] + (height - padding[1] - padding[3]) / 2.0;
		mWidth = width;
		mHeight = height;
	}

	/** Longitude as a share of the world's width, 0 at -180 and 1 at 180. */
	static double unitX(LatLng point) {
		return point.longitude / 360.0 + 0.5;
	}

	/** Latitude as a share of the world's height, 0 at the top and 1 at the bottom. */
	static double unitY(LatLng point) {
		double sin = Math.sin(Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, point.latitude))));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}

	static LatLng fromUnit(double x, double y) {
		double latitude = Math.toDegrees(Math.atan(Math.sinh((0.5 - y) * 2 * Math.PI)));
		return new LatLng(latitude, (x - 0.5) * 360.0);
	}

	/** The point dx, dy pixels away from the camera target. */
	LatLng shift(double dx, double dy) {
		return fromUnit(unitX(mTarget) + dx / mWorldSize, unitY(mTarget) + dy / mWorldSize);
	}

	public Point toScreenLocation(LatLng location) {
		return new Point(
				(int) Math.round(mCentreX + (unitX(location) - unitX(mTarget)) * mWorldSize),
				(int) Math.round(mCentreY + (unitY(location) - unitY(mTarget)) * mWorldSize));
	}

	public LatLng fromScreenLocation(Point point) {
		return shift(point.x - mCentreX, point.y - mCentreY);
	}

	public VisibleRegion getVisibleRegion() {
		LatLng southwest = fromScreenLocation(new Point(0, mHeight));
		LatLng northeast = fromScreenLocation(new Point(mWidth, 0));
		return new VisibleRegion(new LatLngBounds(southwest, northeast));
	}
}
