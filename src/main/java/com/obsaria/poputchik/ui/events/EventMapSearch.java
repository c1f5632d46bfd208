/*
 * Lets the user pick a start point for a route to an event. The event's location is drawn as the
 * end marker under key 4, and each map tap draws a start marker under key 3. When a route is
 * created, onCreateRoute fills the arguments from the event and from both marker positions. A
 * nearest-route search also reverse-geocodes the start point, and on success it saves a HISTORY
 * search item for the event in the session.
 */
package com.obsaria.poputchik.ui.events;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;

import com.obsaria.poputchik.PSessionInfo;
import com.obsaria.poputchik.R;
import com.obsaria.poputchik.api.PRequestListener;
import com.obsaria.poputchik.api.PResponse;
import com.obsaria.poputchik.api.google.GoogleGetLocationAddressRequest;
import com.obsaria.poputchik.api.google.GoogleLocationAddressResponse;
import com.obsaria.poputchik.model.Event;
import com.obsaria.poputchik.ui.map.BaseRouteMapSearchFragment;
import com.obsaria.poputchik.utils.fun.FunList;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;

import java.util.Locale;

/**
 * @details Map fragment to search Event points
 */
public class EventMapSearch extends BaseRouteMapSearchFragment {

	public static final String  ARG_EVENT     = "event";
	/**
	 * Cache key id for the reverse-geocoding request made in searchNearestRoutes.
	 */
	public static final int     KEY_RESOLVE_POINT = 12331;

	private Event mEvent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// onStart, onClear and onCreateRoute all read this field, so it must be set here before
		// any of them runs.
		mEvent = getArg(ARG_EVENT, Event.class);
	}

	/**
	 * Create fragment with corresponding arguments.
	 */
	public static EventMapSearch newInstance(Context context, boolean isFooter, Event event) {
		EventMapSearch fr = new EventMapSearch();
		// "is_footer" is read back in onCreateRoute as the "status" argument, and "event_id"
		// repeats the event's id.
		fr.putArg("is_footer", isFooter)
				.putArg("mode", 1)
				.putArg(ARG_EVENT, event)
				.putArg("info_text", context.getString(R.string.event_chose_point))
				.putArg("event_id", event.getId());
		return fr;
	}

	@Override
	public void onStart() {
		super.onStart();
		getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap googleMap) {
				// marker 4 is the event (end) point, marker 3 the chosen start point
				if (!hasMarker(4)) {
					// The hasMarker check stops the end marker from being drawn again on each
					// restart when key 4 already holds one.
					putMarker(4, drawEndMarker(googleMap, mEvent.getLocation(), mEvent.getName(), false));
				}
				googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
					@Override
					public void onMapClick(LatLng latLng) {
						// Keys the tapped point as 3, the key onCreateRoute reads as point_a. The
						// marker gets an empty title because the point has no resolved address
						// yet.
						putMarker(3, drawStartMarker(googleMap, latLng, "", false));
					}
				});
			}
		});
	}

	@Override
	protected void onClear() {
		super.onClear();

		getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap googleMap) {
				// Redraws the event marker under key 4 after the base clear, so the end point
				// stays on the map.
				putMarker(4, drawEndMarker(googleMap, mEvent.getLocation(), mEvent.getName(), false));
			}
		});
	}

	@Override
	protected void onCreateRoute(FunList<Pair<String, Object>> args) {
		// point_b and time_mode_once come from the event itself. The locked_fields array names
		// four of the arguments set here.
		args.add(new Pair<String, Object>("event_id", mEvent.getId()));
		args.add(new Pair<String, Object>("status", getArg("is_footer", Boolean.class)));
		args.add(new Pair<String, Object>("name", mEvent.getName()));
		args.add(new Pair<String, Object>("point_a", getMarkerLocation(3)));
		args.add(new Pair<String, Object>("point_b", getMarkerLocation(4)));
		args.add(new Pair<String, Object>("time_mode", false));
		args.add(new Pair<String, Object>("time_mode_once", mEvent.getStartTime()));
		args.add(new Pair<String, Object>("locked_fields", new String[] { "point_b", "time_mode_once", "status", "time_mode" }));
		super.onCreateRoute(args);
	}

	@Override
	protected View getCover(Context ctx) {
		View v = super.getCover(ctx);
		// Hides the mode switch from the base cover, since newInstance fixes the mode argument at
		// 1.
		v.findViewById(R.id.mode_switch).setVisibility(View.GONE);
		return v;
	}

	@Override
	protected void searchNearestRoutes(LatLng spoint, LatLng epoint, boolean isFooter, Integer eventId) {
		super.searchNearestRoutes(spoint, epoint, isFooter, eventId);

		// A Location is built only to carry spoint's coordinates into the address request.
		Location location = new Location("");
		location.setLatitude(spoint.latitude);
		location.setLongitude(spoint.longitude);
		// Runs without cache under KEY_RESOLVE_POINT. On failure nothing is stored, so only
		// searches whose start address resolved go into the history.
		executeOrContinueRequestNoCache(
				new GoogleGetLocationAddressRequest(getString(R.string.GOOGLE_SERVER_API_KEY),
				location,
				Locale.getDefault().getLanguage()),
				getOrCreateCacheKey(KEY_RESOLVE_POINT),
				new PRequestListener<GoogleLocationAddressResponse>(this) {
					@Override
					public void onSuccess(GoogleLocationAddressResponse response) {
						SearchHistoryItem history = new SearchHistoryItem(mEvent.getId(), spoint, epoint, response.getAddress(), SearchHistoryItem.Type.HISTORY);
						PSessionInfo.getInstance().putSearchHistory(history);
					}

					@Override
					public void onFailure(PResponse error) {

					}
				}
		);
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
