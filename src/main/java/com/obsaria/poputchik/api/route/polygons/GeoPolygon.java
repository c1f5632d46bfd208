/*
 * Holds one polygon as an outer ring of LatLng points plus a list of hole rings, parsed from text
 * of the form "((x y, x y),(x y, ...))" where each point is longitude then latitude. Bounds, mean
 * point and area are all computed from the outer ring alone; holes are only stored and returned.
 * The static two-point helpers take the corner-wise min or max, and the list versions fold them
 * over a FunList.
 */
package com.obsaria.poputchik.api.route.polygons;

import com.obsaria.poputchik.utils.fun.FunList;
import com.obsaria.poputchik.utils.fun.Func1;
import com.obsaria.poputchik.utils.fun.Func2;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class GeoPolygon {

    private LatLng[] mPoints;
    private List<List<LatLng>> mHoles = new ArrayList<List<LatLng>>();

    /**
     * The first ring becomes the outer boundary and all later rings become holes. Working on a
     * copy leaves the caller's list unchanged. An empty list throws from get(0).
     */
    public GeoPolygon(List<List<LatLng>> polygons) {
        List<List<LatLng>> cpPolygons = new ArrayList<>(polygons);
        List<LatLng> outPolygon = cpPolygons.get(0);
        mPoints = outPolygon.toArray(new LatLng[outPolygon.size()]);
        cpPolygons.remove(outPolygon);
        mHoles = cpPolygons;
    }

    /**
     * Example: "((30 10, 40 40),(20 30, 35 35))" loses its doubled brackets, splits on "),(" into
     * two rings, and "30 10" becomes LatLng(10, 30). Points must be split by a single space,
     * because split(" ") with two spaces yields an empty token and the parse fails.
     */
    public static GeoPolygon parse(String polygonString) {
        polygonString = polygonString.replace("((", "(").replace("))", ")");
        List<List<LatLng>> list = new FunList<>(polygonString.split(Pattern.quote("),(")))
                .map(new Func1<String, List<LatLng>>() {
                    @Override
                    public List<LatLng> call(String str) {
                        str = str.replace("(", "").replace(")", "");
                        return new FunList<>(str.split(","))
                                .map(new Func1<String, LatLng>() {
                                    @Override
                                    public LatLng call(String str) {
                                        String[] t = str.trim().split(" ");
                                        return new LatLng(Double.parseDouble(t[1]), Double.parseDouble(t[0]));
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
     * Shoelace formula on raw degrees, so the result is in square degrees. p is the previous index
     * and wraps to the last point when q is 0. Example: (0,0),(0,2),(2,0) sums to -4, giving
     * |-4/2| = 2.
     */
    public double getPolygonArea() {
        double A = 0;
        for (int q = 0; q < mPoints.length; q++) {
            int p = (q - 1 + mPoints.length) % mPoints.length;
            A = A + (mPoints[q].latitude + mPoints[p].latitude) * (mPoints[q].longitude - mPoints[p].longitude);
        }
        return Math.abs(A / 2.0);
    }

    /**
     * Minimum latitude and minimum longitude over the outer ring, found separately, so the result
     * need not be one of its points.
     */
    public LatLng getSouthWestBorder() {
        LatLng p = mPoints[0];
        for (LatLng latLng : mPoints) {
            p = getSWBorder(p, latLng);
        }
        return p;
    }

    public LatLng getNorthEastBorder() {
        LatLng p = mPoints[0];
        for (LatLng latLng : mPoints) {
            p = getNEBorder(p, latLng);
        }
        return p;
    }

    /**
     * Plain mean of the outer ring's vertices, so every listed point counts equally whatever the
     * spacing. It is not an area centroid.
     */
    public LatLng avgPoint() {
        double lat = 0, lon = 0;
        for (LatLng p : mPoints) {
            lat += p.latitude;
            lon += p.longitude;
        }
        lat /= mPoints.length;
        lon /= mPoints.length;
        return new LatLng(lat, lon);
    }

    public List<List<LatLng>> getHoles() {
        return mHoles;
    }

    public static LatLng getSWBorder(FunList<LatLng> latLngs) {
        return latLngs.foldLeft(latLngs.get(0), new Func2<LatLng, LatLng, LatLng>() {
            @Override
            public LatLng call(LatLng latLng, LatLng latLng2) {
                return GeoPolygon.getSWBorder(latLng, latLng2);
            }
        });
    }

    public static LatLng getNEBorder(FunList<LatLng> latLngs) {
        return latLngs.foldLeft(latLngs.get(0), new Func2<LatLng, LatLng, LatLng>() {
            @Override
            public LatLng call(LatLng latLng, LatLng latLng2) {
                return GeoPolygon.getNEBorder(latLng, latLng2);
            }
        });
    }

    /**
     * If one argument is null, the other is returned unchanged; if both are null it throws.
     * Example: (10,30) with (20,25) gives (10,25).
     */
    public static LatLng getSWBorder(LatLng latLng, LatLng latLng2) {
        if (latLng == null || latLng2 == null) {
            if (latLng == null && latLng2 == null) {
                throw new IllegalArgumentException();
            }
            return latLng == null ? latLng2 : latLng;
        }
        return new LatLng(Math.min(latLng.latitude, latLng2.latitude), Math.min(latLng.longitude, latLng2.longitude));
    }

    public static LatLng getNEBorder(LatLng latLng, LatLng latLng2) {
        if (latLng == null || latLng2 == null) {
            if (latLng == null && latLng2 == null) {
                throw new IllegalArgumentException();
            }
            return latLng == null ? latLng2 : latLng;
        }
        return new LatLng(Math.max(latLng.latitude, latLng2.latitude), Math.max(latLng.longitude, latLng2.longitude));
    }
}
