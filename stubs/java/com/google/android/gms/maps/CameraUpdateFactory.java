// Stand-in for Google Play services maps (a renderer; not available here): makes camera moves.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
	private CameraUpdateFactory() {
	}

	public static CameraUpdate newCameraPosition(final CameraPosition position) {
		return new CameraUpdate() {
			@Override
			CameraPosition apply(GoogleMap map) {
				return position;
			}
		};
	}

	/** Keeps the zoom. */
	public static CameraUpdate newLatLng(final LatLng target) {
		return new CameraUpdate() {
			@Override
			CameraPosition apply(GoogleMap map) {
				CameraPosition current = map.getCameraPosition();
				return new CameraPosition(target, current.zoom, current.tilt, current.bearing);
			}
		};
	}

	public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
		return new CameraUpdate() {
			@Override
			CameraPosition apply(GoogleMap map) {
				CameraPosition current = map.getCameraPosition();
				return new CameraPosition(target, zoom, current.tilt, current.bearing);
			}
		};
	}

	/**
	 * Fits the bounds into the map view less the map padding and padding pixels on every side.
	 */
	public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
		return new CameraUpdate() {
			@Override
			CameraPosition apply(GoogleMap map) {
				int[] mapPadding = map.getPadding();
				return fit(map, bounds,
						map.getViewWidth() - mapPadding[0] - mapPadding[2] - 2 * padding,
						map.getViewHeight() - mapPadding[1] - mapPadding[3] - 2 * padding);
			}
		};
	}

	/**
	 * Fits the bounds into a width by height box less padding pixels on every side.
	 */
	public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int width, final int height, final int padding) {
		return new CameraUpdate() {
			@Override
			CameraPosition apply(GoogleMap map) {
				return fit(map, bounds, width - 2 * padding, height - 2 * padding);
			}
		};
	}

	/** Moves the camera by the given pixels; a positive y moves it down. */
	public static CameraUpdate scrollBy(final float xPixel, final float yPixel) {
		return new CameraUpdate() {
			@Override
			CameraPosition apply(GoogleMap map) {
				CameraPosition current = map.getCameraPosition();
				return new CameraPosition(map.getProjection().shift(xPixel, yPixel), current.zoom, current.tilt, current.bearing);
			}
		};
	}

	/**
	 * Centres on the middle of the bounds at the highest zoom that shows all of them in the box.
	 * A box with no room (a view not laid out yet) keeps the zoom.
	 */
	private static CameraPosition fit(GoogleMap map, LatLngBounds bounds, int width, int height) {
		double west = Projection.unitX(bounds.southwest);
		double east = Projection.unitX(bounds.northeast);
		double north = Projection.unitY(bounds.northeast);
		double south = Projection.unitY(bounds.southwest);
		LatLng centre = Projection.fromUnit((west + east) / 2, (north + south) / 2);
		CameraPosition current = map.getCameraPosition();
		float zoom = current.zoom;
		if (width > 0 && height > 0) {
			double worldAtZoom0 = Projection.TILE_SIZE_DP * map.getDensity();
			double zoomX = Math.log(width / ((east - west) * worldAtZoom0)) / Math.log(2);
			double zoomY = Math.log(height / ((south - north) * worldAtZoom0)) / Math.log(2);
			zoom = (float) Math.min(zoomX, zoomY);
		}
		return new CameraPosition(centre, zoom, current.tilt, current.bearing);
	}
}
