// Stand-in for Google Play services maps (a renderer; not available here): where the camera looks.
package com.google.android.gms.maps.model;

public final class CameraPosition {
	public final LatLng target;
	public final float zoom;
	public final float tilt;
	public final float bearing;

	/**
	 * Unlike the library, there is no null-target or tilt check here, and bearing is not wrapped
	 * into 0..360.
	 */
	public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
		this.target = target;
		this.zoom = zoom;
		this.tilt = tilt;
		this.bearing = bearing;
	}

	/**
	 * A builder that starts from the given position.
	 */
	public static Builder fromCameraPosition(CameraPosition position) {
		Builder builder = new Builder();
		builder.mTarget = position.target;
		builder.mZoom = position.zoom;
		builder.mTilt = position.tilt;
		builder.mBearing = position.bearing;
		return builder;
	}

	public static final class Builder {
		private LatLng mTarget;
		private float mZoom;
		private float mTilt;
		private float mBearing;

		public Builder target(LatLng target) {
			mTarget = target;
			return this;
		}

		public Builder zoom(float zoom) {
			mZoom = zoom;
			return this;
		}

		public Builder bearing(float bearing) {
			mBearing = bearing;
			return this;
		}

		public CameraPosition build() {
			return new CameraPosition(mTarget, mZoom, mTilt, mBearing);
		}
	}
}
