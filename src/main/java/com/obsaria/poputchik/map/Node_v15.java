/*
 * Holds one map node parsed from server JSON: an id, a center point, two zoom values, a point
 * count, five location points and an optional route. JSON_PARSER builds a node by calling the
 * chaining setters field by field. It copes with missing or malformed parts by logging them and
 * leaving the defaults in place. A route is parsed only when the point count is positive. The
 * class also supplies the Parcelable hooks for Android, and toString renders the fields as a map.
 */
package com.obsaria.poputchik.map;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsaria.poputchik.db.BaseEntity;
import com.obsaria.poputchik.db.Route;
import com.obsaria.poputchik.utils.Utils;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.json.JSONArray;
import org.json.JSONObject;

public class Node_v15 extends BaseEntity {
    private long id;
    /**
     * Index 0 holds x and index 1 holds y; the array is allocated once and centerXY overwrites it
     * in place.
     */
    private double[] centerXY = new double[2];
    private int zoomLevel;
    private int nextUsefulZoom;
    private int pointCount;
    /**
     * Five points, each stored as {x, y}; every entry stays 0.0 until the parser fills all of
     * them.
     */
    private double[][] location_5XY = new double[5][2];
    private Route route = null;
    public static final String ID = "id";
    public static final String CENTER = "center";
    public static final String X = "x";
    public static final String Y = "y";
    public static final String ZOOM_LEVEL = "zoom_level";
    public static final String NEXT_USEFUL_ZOOM = "next_useful_zoom";
    public static final String POINT_COUNT = "point_count";
    public static final String LOCATION = "location";
    public static final String POINT = "point";
    public static final String ROUTE = "route";

    public static final JSonParser<Node_v15> JSON_PARSER = new JSonParser<Node_v15>() {
        @Override
        public Node_v15 getObjectByJson(JSONObject jso) throws JsonParseException, JsonMappingException, IOException {
            Node_v15 node = new Node_v15();

            node.id(getLongSafe(jso, ID));

            // jo stays null when center is missing or not an object; that null is still passed on,
            // so the resulting center values depend on how getDoubleSafe treats a null object.
            JSONObject jo = null;
            try {
                jo = jso.getJSONObject(CENTER);
            } catch (Exception e) {
            }
            node.centerXY(getDoubleSafe(jo, X), getDoubleSafe(jo, Y));

            node.zoomLevel(getIntSafe(jso, ZOOM_LEVEL));
            node.nextUsefulZoom(getIntSafe(jso, NEXT_USEFUL_ZOOM));
            node.pointCount(getIntSafe(jso, POINT_COUNT));

            // All five point objects are looked up before any is stored, so one missing entry or
            // point aborts the whole block and leaves every location at 0.0; entries past index 4
            // are ignored.
            try {
                JSONArray ja = jso.getJSONArray(LOCATION);
                JSONObject jo1 = ja.getJSONObject(0).getJSONObject(POINT);
                JSONObject jo2 = ja.getJSONObject(1).getJSONObject(POINT);
                JSONObject jo3 = ja.getJSONObject(2).getJSONObject(POINT);
                JSONObject jo4 = ja.getJSONObject(3).getJSONObject(POINT);
                JSONObject jo5 = ja.getJSONObject(4).getJSONObject(POINT);

                node.location_5XY(0, getDoubleSafe(jo1, X), getDoubleSafe(jo1, Y));
                node.location_5XY(1, getDoubleSafe(jo2, X), getDoubleSafe(jo2, Y));
                node.location_5XY(2, getDoubleSafe(jo3, X), getDoubleSafe(jo3, Y));
                node.location_5XY(3, getDoubleSafe(jo4, X), getDoubleSafe(jo4, Y));
                node.location_5XY(4, getDoubleSafe(jo5, X), getDoubleSafe(jo5, Y));
            } catch (Exception e) {
                debug.log(e.toString());
            }

            try {
                // Route parsing is attempted only for a positive point count; a missing or failing
                // route is logged and leaves route null, so hasRoute returns false.
                if (node.getPointCount() > 0 ) {
                    JSONObject jso_route = jso.getJSONObject(ROUTE);
                    Route r = Route.JSON_PARSER.getObjectByJson(jso_route);
                    node.route(r);
                }
            }catch (Exception e) {
                debug.log(e.toString());
            }

            return node;
        }
    };

    public static final Parcelable.Creator<Node_v15> CREATOR =
                                            new Parcelable.Creator<Node_v15>() {
        public Node_v15 createFromParcel(Parcel in) {
            return new Node_v15(in);
        }
        public Node_v15[] newArray(int size) {
            return new Node_v15[size];
        }
    };

    public Node_v15() {
    }

    public Node_v15(Parcel p) {
    }

    public Node_v15 id(long id) { this.id = id; return this;}
    public Node_v15 centerXY(double x, double y) {
        centerXY[0] = x;
        centerXY[1] = y;
        return this;
    }

    public Node_v15 zoomLevel(int zoomLevel) {
        this.zoomLevel = zoomLevel;
        return this;
    }

    public Node_v15 nextUsefulZoom(int nextUsefulZoom) {
        this.nextUsefulZoom = nextUsefulZoom;
        return this;
    }

    public Node_v15 pointCount(int pointCount) {
        this.pointCount = pointCount;
        return this;
    }

    /**
     * point_index must be 0 to 4; any other index throws ArrayIndexOutOfBoundsException from the
     * array access.
     */
    public Node_v15 location_5XY(int point_index, double x, double y) {
        location_5XY[point_index][0] = x;
        location_5XY[point_index][1] = y;
        return this;
    }

    public Node_v15 route(Route route) {
        // Stores a new Route constructed from the argument, not the argument itself.
        this.route = new Route (route);
        return this;
    }

    public long         getId             () {return id;}
    /**
     * The array getters return the node's own arrays, so writes by a caller change this node.
     */
    public double[]     getCenterXY       () {return centerXY;}
    public int          getZoomLevel      () {return zoomLevel;}
    public int          getNextUsefulZoom () {return nextUsefulZoom;}
    public int          getPointCount     () {return pointCount;}
    public double[][]   getLocation_5XY    () {return location_5XY;}
    public Route        getRoute          () {return route;}
    public boolean      hasRoute          () {return getRoute() != null;}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel p, int flags) {
    }

    /**
     * Route is left out. The five points become one string of five bracketed pairs, and the field
     * order follows the HashMap rather than the order given here.
     */
    public String toString() {
        HashMap<String, Object> hm = Utils.hashOf(
                ID, getId(),
                CENTER, Arrays.toString(getCenterXY()),
                ZOOM_LEVEL, getZoomLevel(),
                NEXT_USEFUL_ZOOM, getNextUsefulZoom(),
                POINT_COUNT, getPointCount(),
                LOCATION, Arrays.toString(new String[]{
                        Arrays.toString(getLocation_5XY()[0]),
                        Arrays.toString(getLocation_5XY()[1]),
                        Arrays.toString(getLocation_5XY()[2]),
                        Arrays.toString(getLocation_5XY()[3]),
                        Arrays.toString(getLocation_5XY()[4])}));
        return hm.toString();
    }
}
