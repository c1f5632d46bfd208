/*
 * Holds a list of polygons parsed from WKT-style POLYGON or MULTIPOLYGON text. parse cuts the text
 * into one piece per polygon, rewraps each piece as ((...)) and passes it to GeoPolygon.parse. The
 * other methods combine each polygon's outer-ring results into one bounding box, one average point
 * and the polygon with the largest area. All of them except getAvgPoint start from get(0), so they
 * need a non-empty list.
 */
package com.obsaria.poputchik.api.route.poligons;

import com.obsaria.poputchik.fun.FunList;
import com.obsaria.poputchik.fun.Func1;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MultiGeoPolygon extends ArrayList<GeoPolygon> {

    /**
     * There is only one shared instance, and since the class is a mutable list, anything added to
     * it is seen by every holder.
     */
    public static MultiGeoPolygon EMPTY_GEOPOLYGON = new MultiGeoPolygon(new ArrayList<GeoPolygon>());

    public MultiGeoPolygon(List<GeoPolygon> treeSet) {
        super(treeSet);
    }

    public static MultiGeoPolygon parse(String multipolygonString) {

        MultiGeoPolygon polygons = null;

        // The prefix match is case-sensitive and the text must not begin with whitespace; text
        // with any other prefix returns null.
        if (multipolygonString.startsWith("MULTIPOLYGON")) {
            multipolygonString = multipolygonString.replace("MULTIPOLYGON", "");
            multipolygonString = multipolygonString.replace("(((", "((").replace(")))", "))");

            // For MULTIPOLYGON(((1 2,3 4,5 6,1 2)),((7 8,9 10,11 12,7 8))) the steps above leave
            // ((1 2,3 4,5 6,1 2)),((7 8,9 10,11 12,7 8)). Splitting on the literal )),(( then
            // gives "((1 2,3 4,5 6,1 2" and "7 8,9 10,11 12,7 8))".
            String[] polygonsStrings = multipolygonString.trim().split("(\\)\\),\\(\\()");
            List<GeoPolygon> list = new FunList<String>(polygonsStrings).map(new Func1<String, GeoPolygon>() {
                @Override
                public GeoPolygon call(String polygonText) {
                    // Strips whichever outer brackets the split left on this piece, then rewraps
                    // it so GeoPolygon.parse gets its usual ((...)) form.
                    polygonText = polygonText.replace("((", "").replace("))", "").trim();
                    return GeoPolygon.parse(String.format("((%s))", polygonText));
                }
            });
            polygons = new MultiGeoPolygon(list);
        } else if (multipolygonString.startsWith("POLYGON")) {
            multipolygonString = multipolygonString.replace("POLYGON", "");
            // Arrays.asList returns a fixed-size list, but the ArrayList constructor copies it, so
            // the result can still grow.
            polygons = new MultiGeoPolygon(Arrays.asList(GeoPolygon.parse(multipolygonString.trim())));
        }


        return polygons;
    }


    public LatLng getSWBorder() {
        // The seed is get(0), and the loop visits get(0) again; this is harmless because taking
        // the minimum twice changes nothing. An empty list throws here.
        LatLng curPoint = get(0).getSouthWestBorder();
        for (GeoPolygon p : this) {
            curPoint = GeoPolygon.getSWBorder(curPoint, p.getSouthWestBorder());
        }
        return curPoint;
    }

    public LatLng getNEBorder() {
        LatLng curPoint = get(0).getNorthEastBorder();
        for (GeoPolygon p : this) {
            curPoint = GeoPolygon.getNEBorder(curPoint, p.getNorthEastBorder());
        }
        return curPoint;
    }

    /**
     * This is the mean of each polygon's own vertex mean, so every polygon counts the same
     * whatever its size: means (0,0) and (10,10) give (5,5).
     */
    public LatLng getAvgPoint() {
        double avgLat = 0;
        double avgLon = 0;
        for (GeoPolygon gp : this) {
            LatLng point = gp.avgPoint();
            avgLat += point.latitude;
            avgLon += point.longitude;
        }
        return new LatLng(avgLat / this.size(), avgLon / this.size());
    }

    /**
     * Compares outer-ring areas only, with holes not subtracted; the strict > keeps the earliest
     * polygon when areas tie.
     */
    public GeoPolygon getMaxAreaPolygon() {
        GeoPolygon maxAreaGeoPolygon = this.get(0);
        double maxArea = maxAreaGeoPolygon.getPolygonArea();
        for (GeoPolygon p : this) {
            double curArea = p.getPolygonArea();
            if (curArea > maxArea) {
                maxArea = curArea;
                maxAreaGeoPolygon = p;
            }
        }
        return maxAreaGeoPolygon;
    }

}
