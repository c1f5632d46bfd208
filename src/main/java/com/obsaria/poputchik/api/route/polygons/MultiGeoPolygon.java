/*
 * Holds a list of GeoPolygons parsed from "MULTIPOLYGON" or "POLYGON" text. It combines the
 * polygons' bounds, mean points and areas across the whole set. A MULTIPOLYGON string is cut into
 * one "((...))" piece per polygon and each piece goes to GeoPolygon.parse. Any other prefix yields
 * null.
 */
package com.obsaria.poputchik.api.route.polygons;

import com.obsaria.poputchik.utils.fun.FunList;
import com.obsaria.poputchik.utils.fun.Func1;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public class MultiGeoPolygon extends ArrayList<GeoPolygon> {

    /**
     * Holds no polygons, so getSWBorder, getNEBorder and getMaxAreaPolygon throw on it because
     * they read element 0.
     */
    public static MultiGeoPolygon EMPTY_GEOPOLYGON = new MultiGeoPolygon(new ArrayList<GeoPolygon>());

    public MultiGeoPolygon(List<GeoPolygon> polygons) {
        super(polygons);
    }

    /**
     * The prefix check is case-sensitive and runs before any trimming. Example: "MULTIPOLYGON
     * (((30 20, 45 40)),((15 5, 40 10)))" becomes "((30 20, 45 40)),((15 5, 40 10))". That splits
     * into two pieces, and each is rewrapped as "((...))". Holes stay inside a piece as "),(".
     */
    public static MultiGeoPolygon parse(String multipolygonString) {
        MultiGeoPolygon oPolygon = null;
        if (multipolygonString.startsWith("MULTIPOLYGON")) {
            multipolygonString = multipolygonString.replace("MULTIPOLYGON", "").replace("(((", "((").replace(")))", "))");
            List<GeoPolygon> list = new FunList<>(multipolygonString.trim().split(Pattern.quote(")),((")))
                    .map(new Func1<String, GeoPolygon>() {
                        @Override
                        public GeoPolygon call(String s) {
                            s = s.replace("((", "").replace("))", "").trim();
                            s = String.format("((%s))", s);
                            return GeoPolygon.parse(s);
                        }
                    });
            oPolygon = new MultiGeoPolygon(list);
        } else if (multipolygonString.startsWith("POLYGON")) {
            multipolygonString = multipolygonString.replace("POLYGON", "");
            oPolygon = new MultiGeoPolygon(Arrays.asList(GeoPolygon.parse(multipolygonString.trim())));
        }
        return oPolygon;
    }

    public LatLng getSWBorder() {
        // Seeding with the first polygon and then looping over all of them compares it with itself
        // once, which leaves the result unchanged.
        LatLng latLng = get(0).getSouthWestBorder();
        for (GeoPolygon gp : this) {
            latLng = GeoPolygon.getSWBorder(latLng, gp.getSouthWestBorder());
        }
        return latLng;
    }

    public LatLng getNEBorder() {
        LatLng latLng = get(0).getNorthEastBorder();
        for (GeoPolygon gp : this) {
            latLng = GeoPolygon.getNEBorder(latLng, gp.getNorthEastBorder());
        }
        return latLng;
    }

    /**
     * Averages each polygon's vertex mean, so a small polygon counts as much as a large one. An
     * empty list divides by zero and gives NaN.
     */
    public LatLng getAvgPoint() {
        double lat = 0, lon = 0;
        for (GeoPolygon p : this) {
            LatLng point = p.avgPoint();
            lat += point.latitude;
            lon += point.longitude;
        }
        lat /= this.size();
        lon /= this.size();
        return new LatLng(lat, lon);
    }

    public GeoPolygon getMaxAreaPolygon() {
        GeoPolygon max = get(0);
        double maxArea = max.getPolygonArea();
        for (GeoPolygon gp : this) {
            double area = gp.getPolygonArea();
            // Strict comparison keeps the earliest polygon when areas tie.
            if (area > maxArea) {
                max = gp;
                maxArea = area;
            }
        }
        return max;
    }
}
