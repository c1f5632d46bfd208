/*
 * Base for fragments that show a MapView. Subclasses supply the view through getMapView, and each
 * lifecycle callback forwards to it after its own super call, but only while it is non-null. The
 * class also provides drawing helpers: a two-layer line, titled markers, filled polygons with
 * holes, and camera moves that fit a bounding box. Refresh is turned off in onCreate.
 */
package com.obsaria.poputchik.map3;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.obsaria.poputchik.BaseFragment;
import com.obsaria.poputchik.R;
import com.obsaria.poputchik.api.route.poligons.GeoPolygon;
import com.obsaria.poputchik.api.route.poligons.MultiGeoPolygon;
import com.obsaria.poputchik.slide.ISliding;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.List;

public abstract class BaseMapFragment extends BaseFragment<ISliding> {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRefreshEnabled(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getMapView() != null) {
            getMapView().onResume();
        }
    }

    protected abstract MapView getMapView();

    /**
     * The line is drawn as two polylines over the same points: a white back line at zIndex 1 and a
     * border-coloured line at zIndex 2. The higher zIndex keeps the coloured line on top.
     */
    protected void drawLine(GoogleMap map, LatLng sp, LatLng ep) {
        Resources rs = getResources();
        int backColor = rs.getColor(android.R.color.white);
        int dashColor = rs.getColor(R.color.map_area_border_color);

        float backLineSize = rs.getDimension(R.dimen.map_back_line_size);
        float dashLineSize = rs.getDimension(R.dimen.map_dash_line_size);

        PolylineOptions backLineOpt = new PolylineOptions()
                .add(sp, ep)
                .width(backLineSize)
                .color(backColor)
                .zIndex(1f);

        PolylineOptions dashLineOpt = new PolylineOptions()
                .add(sp, ep)
                .width(dashLineSize)
                .color(dashColor)
                .zIndex(2f);

        map.addPolyline(backLineOpt);
        map.addPolyline(dashLineOpt);
    }

    protected void drawMarker(GoogleMap map, LatLng point, int markerRsId, String name) {
        MarkerOptions opt = new MarkerOptions()
                .position(point)
                .icon(BitmapDescriptorFactory.fromResource(markerRsId));
        // A null name leaves the marker without a title.
        if (name != null) {
            opt.title(name);
        }
        map.addMarker(opt);
    }

    protected void drawMultiGeoPolygon(GoogleMap map, MultiGeoPolygon polygon) {
        // Each part of the multi-polygon is added as a separate polygon with the same styling.
        for (GeoPolygon p : polygon) {
            drawGeoPolygon(map, p);
        }
    }

    protected void drawGeoPolygon(GoogleMap map, GeoPolygon polygon) {
        Resources rs = getResources();

        int borderColor = rs.getColor(R.color.map_area_border_color);
        int areaColor = rs.getColor(R.color.map_area_color);

        float borderSize = rs.getDimension(R.dimen.map_area_border_size);

        PolygonOptions pOptions = new PolygonOptions()
                .add(polygon.getPoints())
                .strokeColor(borderColor)
                .strokeWidth(borderSize)
                .fillColor(areaColor);

        // Each hole is cut out of the fill.
        for (List<LatLng> hole : polygon.getHoles()) {
            pOptions.addHole(hole);
        }

        map.addPolygon(pOptions);
    }

    protected void animateCameraBounds(GoogleMap map, LatLng southwest, LatLng northeast, int vMapHeight, int vMapWidth) {

        // The action bar height is resolved from the theme, or taken as 0 when the theme does not
        // define it.
        TypedValue tv = new TypedValue();
        int actionBarSize;
        if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarSize = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        } else {
            actionBarSize = 0;
        }

        Resources rs = getResources();

        // The padding is twice the common side padding, in pixels, kept around the bounds.
        int padding = rs.getDimensionPixelSize(R.dimen.padding_side_common) * 2;

        DisplayMetrics dm = rs.getDisplayMetrics();
        // A size of 0 means the MapView has no layout yet, so the screen width is used, and the
        // screen height minus the action bar. For example, a 1080x1920 screen with a 168 px action
        // bar gives 1080x1752.
        int w = vMapWidth == 0 ? dm.widthPixels  : vMapWidth;
        int h = vMapHeight == 0 ? (dm.heightPixels - actionBarSize) : vMapHeight;

        // Passing an explicit width and height lets this work before the map has been laid out.
        map.animateCamera(CameraUpdateFactory.newLatLngBounds(
                new LatLngBounds(southwest, northeast),
                w, h, padding));
    }

    protected void animateCameraBounds(GoogleMap map, LatLngBounds bounds) {
        Resources rs = getResources();

        // Unlike the overload above, this form needs the map to already have its size.
        int padding = rs.getDimensionPixelSize(R.dimen.padding_side_common) * 2;
        map.animateCamera(
                CameraUpdateFactory.newLatLngBounds(bounds, padding));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwarded only when the subclass has created its MapView.
        if (getMapView() != null) {
            getMapView().onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getMapView() != null) {
            getMapView().onDestroy();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (getMapView() != null) {
            getMapView().onSaveInstanceState(outState);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (getMapView() != null) {
            getMapView().onLowMemory();
        }
    }
}
