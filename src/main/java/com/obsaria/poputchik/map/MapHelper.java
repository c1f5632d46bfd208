package com.obsaria.poputchik.map;

import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.obsaria.poputchik.R;
import com.obsaria.poputchik.map3.SupportSearchMapFragment;
import com.obsaria.poputchik.utils.Utils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.UiSettings;

public class MapHelper {
	public static final int POLLING_INTERVAL_MS = 20;
	/**
	 * method which adds a map to an activity's content View<br>
	 * it takes care about passing map into Fragment 
	 */
	public static void addMap(FragmentActivity fa, final IMap imap) {
		SupportSearchMapFragment mapFragment = new SupportSearchMapFragment();
		imap.setMapFragment(mapFragment);

		FragmentManager fm = fa.getSupportFragmentManager();
		fm.beginTransaction().replace(R.id.content, mapFragment).commit();
		getGoogleMap(fa, imap);
	}

	/**
	 * starts polling for google map to be available, until the activity finishes
	 */
	private static void getGoogleMap(final FragmentActivity fa, final IMap imap) {
		Utils.asssert(imap != null);
		// The map is not ready right after commit(), so this re-posts itself every 20 ms until
		// getGoogleMap() returns non-null or the activity is finishing.
		if (fa.isFinishing())
			return;
		if (imap.getGoogleMap() == null)
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					getGoogleMap(fa, imap);
				}}, POLLING_INTERVAL_MS);
		else {
			// Listeners are attached before onGoogleMapAvailable(), so the callback already sees a
			// map with its events wired.
			setMapListeners(imap);
			imap.onGoogleMapAvailable();
		}
	}
	/** Enables zoom controls, compass, my-location button and all gestures on the map */
	private static void prepareUiSettings(final IMap imap) {
		UiSettings uis = imap.getGoogleMap().getUiSettings();
		uis.setZoomControlsEnabled(true);
		uis.setCompassEnabled(true);
		uis.setMyLocationButtonEnabled(true);
		uis.setAllGesturesEnabled(true);
	}
	
	private static void setMapListeners(final IMap imap) {
		GoogleMap map = imap.getGoogleMap();
		map.setOnCameraChangeListener(imap);
		map.setOnMapClickListener(imap);
		map.setOnMarkerClickListener(imap);
		map.setOnMapLongClickListener(imap);
	}
}
