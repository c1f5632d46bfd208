package com.obsaria.poputchik.map;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

/**
 * A screen with a map that MapHelper sets up: MapHelper.addMap(FragmentActivity, IMap) puts the map
 * fragment in, waits for the GoogleMap, sets these listeners on it and calls onGoogleMapAvailable().
 */
public interface IMap extends GoogleMap.OnCameraChangeListener, GoogleMap.OnMapClickListener,
		GoogleMap.OnMarkerClickListener, GoogleMap.OnMapLongClickListener {

	GoogleMap getGoogleMap();

	SupportMapFragment getMapFragment();

	void setMapFragment(SupportMapFragment mapFragment);

	void onGoogleMapAvailable();
}
