/*
 * Holds one polygon as an outer ring of map points plus any inner rings, built from WKT-style text
 * such as ((lon lat, lon lat),(lon lat, ...)). parse splits the text into rings and points and
 * hands the list of rings to the constructor. The constructor takes the first ring as the outer
 * ring and keeps the rest as holes. The area, bounding-corner and average methods read only the
 * outer ring; holes are just stored and returned.
 */
package com.obsaria.poputchik.api.route.poligons;

import com.obsaria.poputchik.fun.FunList;
import com.obsaria.poputchik.fun.Func1;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class GeoPolygon {

    // Outer ring points
    private LatLng[] mPoints;
    /**
     * Inner rings in input order; the constructor replaces this initial empty list with its own
     * list.
     */
    private List<List<LatLng>> mHoles = new ArrayList<List<LatLng>>();

    /**
     * Needs at least one ring, since polygons.get(0) throws IndexOutOfBoundsException on an empty
     * list. The caller's outer list is copied, so removing the outer ring leaves it unchanged, but
     * the ring lists inside are the same objects.
     */
    public GeoPolygon(List<List<LatLng>> polygons) {

        List<List<LatLng>> polygonsCopy = new ArrayList<List<LatLng>>(polygons);

        mPoints = new LatLng[polygons.get(0).size()];

        // get main points
        List<LatLng> outPolygon = polygonsCopy.get(0);
        mPoints = outPolygon.toArray(mPoints);

        // remove main polygon and set holes
        polygonsCopy.remove(outPolygon);
        // remove(Object) drops the first equal element, which is index 0, so the holes keep their
        // input order.
        this.mHoles = polygonsCopy;

    }

    public static GeoPolygon parse(String polygonString) {


        // Input must wrap its rings as ((...),(...)); this step turns the outer double brackets
        // into single ones, so the rings read (a),(b).
        polygonString = polygonString.replace("((", "(").replace("))", ")");

        // Rings must be separated by exactly ),( with no spaces, or they are not split apart.
        String[] polygons = polygonString.split("(\\),\\()");


        List<List<LatLng>> list = new FunList<String>(polygons).map(new Func1<String, List<LatLng>>() {
            @Override
            public List<LatLng> call(String polygon) {
                polygon = polygon.replace("(", "").replace(")", "");
                return new FunList<String>(polygon.split(","))
                        .map(new Func1<String, LatLng>() {
                            @Override
                            public LatLng call(String xyPoint) {
                                // Each point is two numbers separated by exactly one space, and
                                // the second becomes latitude: "30.5 50.4" gives LatLng(50.4,
                                // 30.5). A malformed point throws NumberFormatException or
                                // ArrayIndexOutOfBoundsException.
                                String[] points = xyPoint.trim().split(" ");
                                LatLng latLng = new LatLng(Double.parseDouble(points[1]), Double.parseDouble(points[0]));
                                return latLng;
                            }
                        });
            }
        });
        return new GeoPolygon(list);
    }


    public LatLng[] getPoints() {
        return mPoints;
    }

    /**
     * Returns the area of the closed outer polygon in squared degrees (shoelace formula).
     */
    public double getPolygonArea() {
        double area = 0;
        for (int i = 0; i < mPoints.length; i++) {
            // j is the previous vertex and wraps to the last one when i = 0. Trace with the unit
            // square (0,0),(0,1),(1,1),(1,0) as (lat, lon): the four terms are 0, 0, 0 and -2, so
            // the result is |-2/2| = 1. A closing point that repeats the first adds nothing, so
            // open and closed rings give the same area, and an empty ring gives 0.
            int j = (i - 1 + mPoints.length) % mPoints.length;
            area += (mPoints[i].latitude + mPoints[j].latitude) * (mPoints[i].longitude - mPoints[j].longitude);
        }
        double v = Math.abs(area / 2f);
        return v;
    }

    public LatLng getSouthWestBorder() {

        // Latitude and longitude are minimised separately, so the corner need not be a vertex:
        // (10,20) and (5,30) give (5,20). An empty ring throws ArrayIndexOutOfBoundsException
        // here.
        LatLng curPoint = mPoints[0];
        for (LatLng p : mPoints) {
            curPoint = getSWBorder(curPoint, p);
        }
        return curPoint;
    }

    public LatLng getNorthEastBorder() {

        // Same fold as getSouthWestBorder, but it takes maxima.
        LatLng curPoint = mPoints[0];
        for (LatLng p : mPoints) {
            curPoint = getNEBorder(curPoint, p);
        }
        return curPoint;
    }


    /**
     * This is a plain mean of the outer ring's vertices, not an area centroid. A closing point
     * that repeats the first is counted twice.
     */
    public LatLng avgPoint() {
        double avgLat = 0,
                avgLon = 0;
        for (LatLng p : mPoints) {
            avgLat += p.latitude;
            avgLon += p.longitude;
        }

        return new LatLng(avgLat / mPoints.length, avgLon / mPoints.length);
    }

    public List<List<LatLng>> getHoles() {
        return mHoles;
    }

    /**
     * If only one argument is null, the other is returned unchanged; if both are null,
     * IllegalArgumentException is thrown. Otherwise a new point is built from the smaller latitude
     * and the smaller longitude.
     */
    public static LatLng getSWBorder(LatLng p1, LatLng p2) {
        if (p1 == null || p2 == null) {
            if (p1 == null && p2 == null)
                throw new IllegalArgumentException();

            return (p1 != null) ? p1 : p2;
        } else {
            double south = Math.min(p1.latitude, p2.latitude);
            double east = Math.min(p1.longitude, p2.longitude);

            return new LatLng(south, east);
        }
    }

    /**
     * Mirror of getSWBorder that uses the larger latitude and the larger longitude.
     */
    public static LatLng getNEBorder(LatLng p1, LatLng p2) {
        if (p1 == null || p2 == null) {

            if (p1 == null && p2 == null)
                throw new IllegalArgumentException();

            return (p1 != null) ? p1 : p2;
        } else {
            double north = Math.max(p1.latitude, p2.latitude);
            double west = Math.max(p1.longitude, p2.longitude);

            return new LatLng(north, west);
        }
    }
}
