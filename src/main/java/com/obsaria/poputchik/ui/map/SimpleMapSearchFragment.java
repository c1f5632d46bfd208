/*
 * Map search screen where the user places points by tapping or long-pressing the map. Once the map
 * is ready, onStart makes this fragment the map's tap and long-press listener. A tap opens a list
 * dialog asking what the point is. The chosen item draws a start or end marker at the tapped spot
 * and stores it with putMarker under a numeric slot. While isBusy reports true, taps only show a
 * toast asking the user to wait for loading to finish.
 */
package com.obsaria.poputchik.ui.map;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.Toast;

import com.obsaria.poputchik.R;
import com.obsaria.poputchik.ui.dialogs.SimpleListDialog;
import com.obsaria.poputchik.utils.JSONPair;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;

public class SimpleMapSearchFragment
        extends BaseRouteMapSearchFragment
        implements
        GoogleMap.OnMapClickListener,
        GoogleMap.OnMapLongClickListener {
    /**
     * Settings are stored with putArg under string keys: the flag, a hint text taken from
     * resources at creation time, and mode 1.
     */
    public static SimpleMapSearchFragment newInstance(Context context, boolean isFooter) {
        SimpleMapSearchFragment fr = new SimpleMapSearchFragment();
        fr.putArg("is_footer", isFooter);
        fr.putArg("info_text", context.getString(R.string.chose_points));
        fr.putArg("mode", 1);
        return fr;
    }
    //-------------------------------------------------------------------------------------------------------------------------------------------
    //----------------------------------------------------НАСТРОЙКА КАРТЫ ПО СОБЫТИЯМ--------------------------------------------------------------
    //-------------------------------------------------------------------------------------------------------------------------------------------

    @Override
    public void onStart() {
        super.onStart();
        // The listeners are set again on each start, after the map is ready.
        getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                googleMap.setOnMapClickListener(SimpleMapSearchFragment.this);
                googleMap.setOnMapLongClickListener(SimpleMapSearchFragment.this);
            }
        });

    }

    @Override
    public void onMapClick(final LatLng point) {
        // Taps are ignored when the fragment is not attached, because getActivity, getString and
        // getChildFragmentManager below all need an attached fragment.
        if (isAdded()) {
            if (isBusy()) {
                Toast.makeText(getActivity(), "Пожалуйста, дождитесь окончания загрузки", Toast.LENGTH_SHORT).show();
            } else {
                // Choice ids: 0 - start point, 1 - end point, 2 - routes from, 3 - routes to
                SimpleListDialog.ChooseList list = new SimpleListDialog.ChooseList(
                        new JSONPair<>(0, getString(R.string.start_point)),
                        new JSONPair<>(1, getString(R.string.end_point)),
                        !hasMarker(0)
                                ? (new JSONPair<>(2, getString(R.string.routes_from)))
                                : (new JSONPair<>(3, getString(R.string.routes_to))));

                SimpleListDialog.newInstance(getActivity(), null, list, list.getClass())
                        .setListener(
                                new SimpleListDialog.SimpleListDialogListener<JSONPair<Integer, String>>() {
                                    @Override
                                    public void onItemClicked(DialogFragment dialogFragment, int item, final JSONPair<Integer, String> choose){
                                        // The marker is drawn in a second map callback, using the
                                        // tapped point captured as final when the dialog was
                                        // opened.
                                        getMapAsync(new OnMapReadyCallback() {
                                            @Override
                                            public void onMapReady(GoogleMap googleMap) {
                                                // Choice to slot mapping: 0 puts a start marker in
                                                // slot 3, 1 puts an end marker in slot 4, 2 puts a
                                                // start marker in slot 1, and 3 puts an end marker
                                                // in slot 0. For example, choosing routes from on an
                                                // empty map stores a start marker in slot 1.
                                                switch (choose.first) {
                                                    case 0:
                                                        putMarker(3,
                                                                drawStartMarker(googleMap, point, "", false));
                                                        break;
                                                    case 1:
                                                        putMarker(4,
                                                                drawEndMarker(googleMap, point, "", false));
                                                        break;
                                                    case 2:
                                                        putMarker(1,
                                                                drawStartMarker(googleMap, point, "", false));
                                                        break;
                                                    case 3:
                                                        putMarker(0,
                                                                drawEndMarker(googleMap, point, "", false));
                                                        break;
                                                }
                                            }
                                        });
                                        // Dismissal happens at once, without waiting for the
                                        // marker callback.
                                        dialogFragment.dismiss();
                                    }
                                }
                        ).show(getChildFragmentManager());
            }
        }
    }

    @Override
    public void onMapLongClick(LatLng latLng) {
        // A long press works exactly like a tap.
        onMapClick(latLng);
    }

    @Override
    public String getTrackedScreenName() {
        // The tracked screen name is the screen title.
        return getTitle(getActivity());
    }

    //-------------------------------------------------------------------------------------------------------------------------------------------
    //---------------------------------------------------LOCATION LISTENER-------------------------------------------------------------------------
    //-------------------------------------------------------------------------------------------------------------------------------------------

    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }
}
