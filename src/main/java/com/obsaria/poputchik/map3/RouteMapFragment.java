/*
 * Shows one route on a map. newInstance puts the route into the arguments, and onCreate reads it
 * back and titles the action bar with the route's name. onCreateView inflates the layout and sets
 * up the map controls. onResume draws start and end markers and a line between them, then fits the
 * camera around both points using helpers from BaseMapFragment, which reaches the map through
 * getMapView. The fragment must be built with newInstance, because onCreate reads the route from
 * the arguments without a check.
 */
package com.obsaria.poputchik.map3;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obsaria.poputchik.BaseActivity;
import com.obsaria.poputchik.R;
import com.obsaria.poputchik.api.route.poligons.GeoPolygon;
import com.obsaria.poputchik.db.v16.Route_16;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.LatLng;

public class RouteMapFragment extends BaseMapFragment {

    /**
     * Holds the whole parcelable route, not an identifier.
     */
    private static final String ROUTE_ID_KEY = "ROUTE_ID_KEY";

    MapView vMap;
    Route_16 mRoute;

    /**
     * Android needs a public no-argument constructor to re-create fragments; callers should go
     * through newInstance so the route argument is present.
     */
    @Deprecated
    public RouteMapFragment() {
    }

    public static RouteMapFragment newInstance(Route_16 route) {
        RouteMapFragment rmf = new RouteMapFragment();

        Bundle args = new Bundle();
        args.putParcelable(RouteMapFragment.ROUTE_ID_KEY, route);
        rmf.setArguments(args);

        return rmf;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mRoute = getArguments().getParcelable(ROUTE_ID_KEY);

        BaseActivity activity = getBaseActivity();
        activity.prepareActionBar(getController(), true, mRoute.getName(), Integer.MIN_VALUE, true, false);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = View.inflate(getActivity(), R.layout.screen_route_map, null);
        vMap = ((MapView) rootView.findViewById(R.id.vMap));

        if(vMap != null) {
            vMap.onCreate(savedInstanceState);
            // Map settings are applied only when Maps initialization reports SUCCESS; otherwise
            // the inflated view is returned with default map settings.
            if(MapsInitializer.initialize(getActivity()) == ConnectionResult.SUCCESS) {
                GoogleMap googleMap = vMap.getMap();
                googleMap.setMyLocationEnabled(true);
                googleMap.getUiSettings().setMyLocationButtonEnabled(true);
                googleMap.getUiSettings().setZoomControlsEnabled(true);
                googleMap.getUiSettings().setAllGesturesEnabled(true);
                googleMap.getUiSettings().setCompassEnabled(true);
            }
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        GoogleMap map = vMap.getMap();
        drawRoute(map, mRoute);

        subscribe(getFragmentTag());
    }

    @Override
    protected MapView getMapView() {
        return vMap;
    }

    private void drawRoute(GoogleMap map, Route_16 route) {
        LatLng sp = new LatLng(route.getStartPoint().getLatitude(), route.getStartPoint().getLongitude());
        LatLng ep = new LatLng(route.getEndPoint().getLatitude(), route.getEndPoint().getLongitude());

        drawMarker(map, sp, R.drawable.route_point_a, route.getStartPoint().getName());
        drawMarker(map, ep, R.drawable.route_point_b, route.getEndPoint().getName());

        drawLine(map, sp, ep);
        // The bounds are the south-west and north-east corners spanned by the two points, so the
        // camera frames both markers within the map view's current size.
        animateCameraBounds(map, GeoPolygon.getSWBorder(sp, ep), GeoPolygon.getNEBorder(sp, ep), vMap.getHeight(), vMap.getWidth());
    }
}
