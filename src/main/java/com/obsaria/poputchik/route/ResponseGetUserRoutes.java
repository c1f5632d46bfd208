/*
 * Turns a server reply into Route objects: each element of the "payload" array holds a "route"
 * object, which Jackson maps onto Route.
 */
package com.obsaria.poputchik.route;

import com.obsaria.poputchik.db.Route;
import com.obsaria.poputchik.server.BaseResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseGetUserRoutes extends BaseResponse {

    /**
     * Errors are printed and swallowed, so the list keeps only the routes parsed before the first
     * failure, and a missing payload gives an empty list.
     */
    public List<Route> getRouteList() {
        List<Route> lroute = new ArrayList<Route>();
        try {
            JSONArray ja = getValues().getJSONArray("payload");
            for (int i = 0; i < ja.length(); i++) {
                JSONObject ro = ja.getJSONObject(i).getJSONObject("route");
                ObjectMapper objectMapper = new ObjectMapper();
                // For example, a payload with two elements, each holding a "route" object, yields
                // two routes in the same order.
                Route r = objectMapper.readValue(ro.toString(), Route.class);
                lroute.add(r);
            }
        } catch (JsonParseException e) {
            e.printStackTrace();
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return lroute;
    }
}
