/*
 * Shows a single route on a map. newInstance stores the route in the fragment arguments, and
 * onCreate reads it back into mRoute. Each onResume waits for the map and then draws an A pin, a B
 * pin and a line between them. It then animates the camera to a box around both ends, enlarged so
 * the pins are not on the edge. Auto positioning is off, and the location callbacks do nothing.
 */
package com.obsaria.poputchik.ui.map;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.view.View;

import com.obsaria.poputchik.R;
import com.obsaria.poputchik.api.route.polygons.GeoPolygon;
import com.obsaria.poputchik.model.Route;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;

public class RouteMapFragment extends BaseMapFragment {
    private static final String ROUTE_KEY = "ROUTE_KEY";

    /**
     * Filled in onCreate; getTitle, the tracked screen name and drawRoute all read it, so they
     * need onCreate to have run first.
     */
    Route mRoute;

    /**
     * The route goes into the arguments Bundle rather than a field, so a fragment the system
     * re-creates can read it again in onCreate.
     */
    public static RouteMapFragment newInstance(Route route) {
        RouteMapFragment fr = new RouteMapFragment();
        Bundle args = new Bundle();
        putObjectToArgs(args, ROUTE_KEY, route);
        fr.setArguments(args);
        return fr;
    }

    @Override
    protected boolean isAutoPositioningEnabled() {
        return false; //Подключение работы с позиционированием для данного класса не требуется.
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRoute = getObjectFromArgs(getArguments(), ROUTE_KEY, Route.class);
    }

    @Override
    public String getTitle(Context ctx) {
        return mRoute.getName();
    }

    @Override
    protected View getCover(Context ctx) {
        return new View(ctx);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, once the map is ready, so the route is drawn again after each
        // return to this screen.
        getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                drawRoute(googleMap, mRoute);
            }
        });
    }

    /**
     * Both ends are converted to LatLng once and reused for the pins, the line and the camera box.
     */
    private void drawRoute(GoogleMap map, Route route) {
        LatLng sp = new LatLng(route.getStartPoint().getLatitude(), route.getStartPoint().getLongitude());
        LatLng ep = new LatLng(route.getEndPoint().getLatitude(), route.getEndPoint().getLongitude());
        drawMarker(map, sp, R.drawable.pin_a,  route.getStartPoint().getName(), SupportSearchMapFragment.Ancor.CENTER,
                SupportSearchMapFragment.Ancor.BOTTOM, false);
        drawMarker(map, ep, R.drawable.pin_b,  route.getEndPoint().getName(), SupportSearchMapFragment.Ancor.CENTER,
                SupportSearchMapFragment.Ancor.BOTTOM, false);
        drawLine(map, sp, ep);

        // GeoPolygon gives the south-west and north-east corners of the box spanned by the two
        // points, and the centre is their midpoint.
        LatLng sw = GeoPolygon.getSWBorder(sp, ep);
        LatLng ne = GeoPolygon.getNEBorder(sp,ep);

        // Worked example: sw latitude 10 and ne latitude 20 give centre 15. The new sw is 15 + (10
        // - 15) * 1.2 = 9, and the new ne is 21, so a span of 10 becomes 12.
        double latCenter = (sw.latitude + ne.latitude)*0.5;
        double lonCenter = (sw.longitude + ne.longitude)*0.5;

        // Bounds enlarged by 20% around the center so both pins stay visible
        LatLng newSW = new LatLng(latCenter + (sw.latitude - latCenter) * 1.2,
                lonCenter + (sw.longitude - lonCenter) * 1.2);

        LatLng newNE = new LatLng(latCenter + (ne.latitude - latCenter) * 1.2,
                lonCenter + (ne.longitude - lonCenter) * 1.2);

        // The fragment view's current pixel height and width are passed in with the enlarged
        // corners.
        animateCameraBounds(map, newSW, newNE, getView().getHeight(), getView().getWidth());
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

    @Override
    public String getTrackedScreenName() {
        // The tracked name is the route name, the same text as the title.
        return getTitle(getActivity());
    }
}
