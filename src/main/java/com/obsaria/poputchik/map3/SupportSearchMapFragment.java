/*
 * Lays a place-search fragment over a map fragment and moves the camera to whatever result the
 * search reports. onCreateView adds a padded frame on top of the map's view, attaches the search
 * fragment into it as a child, and registers this class as the search listener. Once the search
 * view has been laid out, the map's top padding is set to the search view's bottom edge so the
 * map's own controls sit below the search box. Activity results are passed on to the search
 * fragment, and the child is removed again when the view is destroyed.
 */
package com.obsaria.poputchik.map3;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.obsaria.poputchik.R;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class SupportSearchMapFragment extends SupportMapFragment
        implements GooglePlacesSearchFragment.OnSearchResultChangeListener {

    private GooglePlacesSearchFragment searchFragment;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ViewGroup view = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
        Resources rs = getResources();
        final FrameLayout frame = new FrameLayout(getActivity());
        frame.setLayoutParams(
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                )
        );
        frame.setPadding(
                rs.getDimensionPixelSize(R.dimen.padding_side_common),
                rs.getDimensionPixelSize(R.dimen.padding_top_primary),
                rs.getDimensionPixelSize(R.dimen.padding_side_common),
                0
        );
        // The frame takes this id so that the child transaction below can add the search fragment
        // into it.
        frame.setId(R.id.map_fragment);
        view.addView(frame);
        searchFragment = new GooglePlacesSearchFragment();
        searchFragment.setListener(this);
        getChildFragmentManager()
                .beginTransaction()
                .add(R.id.map_fragment, searchFragment)
                .commit();
        // Layout has to finish first, because the search view's bottom is 0 until it has been
        // measured and placed; after the first nonzero value the listener removes itself, so the
        // padding is set only once.
        frame.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                View view = searchFragment.getView();
                if (view != null) {
                    int bottom = view.getBottom();
                    if (bottom != 0) {
                        ViewTreeObserver obs = frame.getViewTreeObserver();
                        if (obs.isAlive()) {
                            obs.removeGlobalOnLayoutListener(this);
                        }
                        // Example: if the search view ends at 180 px, the map's top padding
                        // becomes 180 px and the map's controls and centre shift below the
                        // overlay.
                        getMap().setPadding(0, bottom, 0, 0);
                    }
                }
            }
        });

        GoogleMap googleMap = getMap();
        googleMap.setMyLocationEnabled(true);
        googleMap.getUiSettings().setMyLocationButtonEnabled(true);
        googleMap.getUiSettings().setZoomControlsEnabled(true);
        googleMap.getUiSettings().setAllGesturesEnabled(true);
        googleMap.getUiSettings().setCompassEnabled(true);

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        searchFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSearchResultChanges(LatLng loc, LatLngBounds bounds) {
        GoogleMap map = getMap();
        // Bounds, when given, are fitted with no extra padding; otherwise the camera centres on
        // the single location at a fixed zoom of 17.
        if (bounds != null) {
            CameraUpdate update = CameraUpdateFactory.newLatLngBounds(bounds, 0);
            map.animateCamera(update);
        } else {
            CameraUpdate update = CameraUpdateFactory.newLatLngZoom(loc, 17);
            map.animateCamera(update);
        }
    }

    @Override
    public void onDestroyView() {
        try {
            // Removes the child search fragment before the view goes; any exception from the
            // transaction is swallowed so the parent's teardown still runs.
            getChildFragmentManager().beginTransaction().remove(searchFragment).commit();
        } catch (Exception e) {}
        super.onDestroyView();
    }
}
