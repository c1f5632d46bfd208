/*
 * Shows one event on a map. The event is stored in the arguments by newInstance and read back in
 * onCreate. Each onStart asks for the map asynchronously, clears it, animates the camera to the
 * event location at zoom 17 and draws a start marker titled with the event address. The
 * location-listener callbacks do nothing.
 */
package com.obsaria.poputchik.ui.events;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.view.View;

import com.obsaria.poputchik.model.Event;
import com.obsaria.poputchik.ui.map.BaseMapFragment;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;

/**
 * @details Event map fragment.
 *
 *          Centers the map on the event location and marks it.
 */
public class EventMapFragment extends BaseMapFragment {
	public static final String ARG_EVENT = "event";

	private Event mEvent;

	/**
	 * Stores the event as an argument rather than in a field, so onCreate can read it back from
	 * the arguments.
	 */
	public static final EventMapFragment newInstance(Event event) {
		EventMapFragment fr = new EventMapFragment();
		fr.putArg(ARG_EVENT, event);
		return fr;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mEvent = getArg(ARG_EVENT, Event.class);
	}

	@Override
	public void onStart() {
		super.onStart();
		getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap googleMap) {
				// Clearing first keeps markers from earlier starts from piling up, since this
				// callback runs on every onStart.
				googleMap.clear();
				CameraPosition cameraPosition = new CameraPosition.Builder().target(mEvent.getLocation()).zoom(17).build();
				googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
				drawStartMarker(googleMap, mEvent.getLocation(), mEvent.getAddress(), false);
			}
		});
	}

	@Override
	public String getTitle(Context ctx) {
		// Reads the event from the arguments instead of mEvent, so it does not depend on onCreate
		// having set the field.
		return getArg(ARG_EVENT, Event.class).getName();
	}

	@Override
	protected View getCover(Context ctx) {
		// An empty View, so nothing is laid over the map.
		return new View(getActivity());
	}

	@Override
	public String getTrackedScreenName() {
		return getTitle(getActivity());
	}

	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

}
