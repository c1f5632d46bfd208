// Stand-in for Google Play services maps (a renderer; not available here): a pin on the map. It
// keeps what the code sets; nothing is drawn.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
	private final List<Marker> mOwner;
	private final String mId;
	private LatLng mPosition;
	private String mTitle;
	private boolean mVisible = true;

	/**
	 * Made by GoogleMap.addMarker; owner is the map's list of markers, which remove() leaves.
	 */
	public Marker(List<Marker> owner, String id, MarkerOptions options) {
		mOwner = owner;
		mId = id;
		mPosition = options.mPosition;
		mTitle = options.mTitle;
	}

	public String getId() {
		return mId;
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public void setPosition(LatLng position) {
		mPosition = position;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public void setDraggable(boolean draggable) {
	}

	public void setVisible(boolean visible) {
		mVisible = visible;
	}

	/** For tests: whether the marker is shown. */
	public boolean isVisible() {
		return mVisible;
	}

	public void setIcon(BitmapDescriptor icon) {
	}

	public void hideInfoWindow() {
	}

	public void remove() {
		mOwner.remove(this);
	}
}
