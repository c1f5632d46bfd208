/*
 * Turns a server response listing routes into Route objects. getAllRoutes walks the payload array,
 * takes each element's route object and hands it to jsRouteToJRoute, which fills a Route field by
 * field. Each field read goes through a helper that catches JSONException, logs it through the
 * static debug instance and returns a fixed default, so a missing field never stops a route from
 * being built.
 */
package com.obsaria.poputchik.map;

import com.obsaria.poputchik.db.Route;
import com.obsaria.poputchik.server.BaseResponse;
import com.obsaria.poputchik.utils.Debug;
import com.obsaria.poputchik.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseGetAllRoutes extends BaseResponse{
    /**
     * debug overrides isDBG to return true; it is created from a fresh instance of this class when
     * the class is initialized.
     */
    private static Debug debug = new Debug(new ResponseGetAllRoutes()){
        @Override
        protected boolean isDBG() {
            return true;
        }
    };

    public List<Route> getAllRoutes() {
        List<Route> lmr = new ArrayList<Route>();

        try {
            JSONArray ja = getValues().getJSONArray("payload");
            final int len = ja.length();
            for (int i = 0; i < len; i++) {
                JSONObject jo = ja.getJSONObject(i);
                JSONObject joroute = jo.getJSONObject("route");
                Route route = jsRouteToJRoute(joroute);
                lmr.add(route);
            }
        } catch (Exception e) {
            Utils.asssert(false);
        }
        return lmr;
    }

    private Route jsRouteToJRoute(JSONObject jso) {
        // Missing fields get the helpers' defaults: for example, route JSON without spot2_latitude
        // yields a Route whose spot2 latitude is Double.MAX_VALUE, and one without id yields id
        // -1.
        Route route = new Route();
        {
            route.setId       (getIntSafe(jso,"id"      ));
            route.setUserId   (getIntSafe(jso,"user_id" ));
            route.setUpdatedAt(getLongSafe(jso, "updated_at"));
            route.setName     (getStringSafe(jso, "name"     ));
            route.setRegular  (getBooleanSafe(jso,"regular" ));
            route.setDuration (getIntSafe(jso,"duration"));
            route.setDates    (getStringSafe(jso, "dates"    ));
            route.setDate(getLongSafe(jso, "date"));
            route.setSpot1Name(getStringSafe(jso,"spot1_name"));
            route.setSpot1Latitude(getDoubleSafe(jso, "spot1_latitude" ));
            route.setSpot1Longitude(getDoubleSafe(jso, "spot1_longitude"));
            route.setSpot1Departure(getIntSafe(jso, "spot1_departure" ));

            route.setSpot2Name(getStringSafe(jso, "spot2_name"));
            route.setSpot2Latitude(getDoubleSafe(jso, "spot2_latitude"));
            route.setSpot2Longitude(getDoubleSafe(jso, "spot2_longitude"));
            route.setSpot2Departure(getIntSafe(jso, "spot2_departure"));

            route.setVisible(getBooleanSafe(jso, "visible"));
            route.setLocale(getStringSafe(jso, "locale"));

            route.setSpot1NameEn(getStringSafe(jso, "spot1_name_en"));
            route.setSpot2NameEn(getStringSafe(jso, "spot2_name_en"));
        }
        return route;
    }
    private static boolean getBooleanSafe(JSONObject jso, String key) {
        boolean result = false;
        try {
            result = jso.getBoolean(key);
        } catch (JSONException e) {
            debug.log(e.toString());
        }
        return result;
    }

    private static String getStringSafe(JSONObject jso, String key) {
        String result = "";
        try {
            result = jso.getString(key);
        } catch (JSONException e) {
            debug.log(e.toString());
        }
        return result;
    }
    private static double getDoubleSafe(JSONObject jso, String key) {
        // Double.MAX_VALUE is the fallback for a missing or non-numeric value.
        double result = Double.MAX_VALUE;
        try {
            result = jso.getDouble(key);
        } catch (JSONException e) {
            debug.log(e.toString());
        }
        return result;
    }

    private static int getIntSafe(JSONObject jso, String key) {
        // -1 is the fallback for int fields, and -1L is the fallback for long fields in
        // getLongSafe below.
        int result = -1;
        try {
            result = jso.getInt(key);
        } catch (JSONException e) {
            debug.log(e.toString());
        }
        return result;
    }

    private static long getLongSafe(JSONObject jso, String key) {
    long result = -1L;
    try {
        result = jso.getLong(key);
    } catch (JSONException e) {
        debug.log(e.toString());
    }
    return result;
}
}
