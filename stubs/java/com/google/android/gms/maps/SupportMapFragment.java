// Stand-in for Google Play services maps (a renderer; not available here): a fragment whose view is
// a MapView.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * getMap is null while the fragment has no view. getMapAsync asked before the view exists
 * answers once it is made.
 */
public class SupportMapFragment extends Fragment {
	private final List<OnMapReadyCallback> mPending = new ArrayList<OnMapReadyCallback>();
	private MapView mMapView;

	public SupportMapFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mMapView = new MapView(getActivity());
		for (OnMapReadyCallback callback : mPending) {
			mMapView.getMapAsync(callback);
		}
		mPending.clear();
		return mMapView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mMapView = null;
	}

	public GoogleMap getMap() {
		return mMapView != null ? mMapView.getMap() : null;
	}

	public void getMapAsync(OnMapReadyCallback callback) {
		if (mMapView != null) {
			mMapView.getMapAsync(callback);
		} else {
			mPending.add(callback);
		}
	}
}
