/*
 * Sends a route to the server for creation or update: the constructor chains a request built with
 * "route" and a parse into ResponseRouteCreateUpdate, and createRouteValues turns a Route into the
 * string map of request fields. Whether the route already has a server id decides the operation
 * value and whether the id field is sent. Regular routes carry a dates string, while one-off
 * routes carry a single date.
 */
package com.obsaria.poputchik.route;

import com.obsaria.poputchik.db.Route;
import com.obsaria.poputchik.server.BaseParseCommand;
import com.obsaria.poputchik.server.BaseRequestCommand;
import com.obsaria.poputchik.server.Command;
import com.obsaria.poputchik.server.ServerSuperCommand;
import com.obsaria.poputchik.utils.Utils;

import java.util.Arrays;
import java.util.HashMap;

public class SuperCommandRouteCreateUpdate extends ServerSuperCommand {
    /**
     * The method (operation) is a parameter: create or update
     * To create we send without field "id"
     * To update we send with field "id"
     */
    public static String CREATE = "create";
    public static String UPDATE = "update";

    /**
     * Keys for the first point of the route; the SPOT2 keys below mirror them for the second
     * point.
     */
    public static String SPOT1_LATITUDE = "spot1_latitude";
    public static String SPOT1_LONGITUDE = "spot1_longitude";
    public static String SPOT1_DEPARTURE = "spot1_departure";
    public static String SPOT1_NAME = "spot1_name";
    public static String SPOT1_NAME_EN = "spot1_name_en";

    public static String SPOT2_LATITUDE = "spot2_latitude";
    public static String SPOT2_LONGITUDE = "spot2_longitude";
    public static String SPOT2_DEPARTURE = "spot2_departure";
    public static String SPOT2_NAME = "spot2_name";
    public static String SPOT2_NAME_EN = "spot2_name_en";

    /**
     * Sent only for updates; a create request omits it.
     */
    public static String ROUTE_ID = "id";
    public static String ROUTE_COMMENT = "comment";
    public static String ROUTE_NAME = "name";
    public static String ROUTE_REGULAR = "regular";
    public static String ROUTE_DATE = "date";
    public static String ROUTE_DATES = "dates";

    public static String ROUTE_DURATION = "duration";
    public static String ROUTE_VISIBLE = "visible";
    public static String ROUTE_LOCALE = "locale";

    public SuperCommandRouteCreateUpdate() {
        BaseRequestCommand brc = new BaseRequestCommand("route");
        BaseParseCommand bpc = new BaseParseCommand(ResponseRouteCreateUpdate.class);
        setList(Arrays.asList((Command) brc, (Command) bpc));
    }

    /**
     * Builds a fresh map on each call from the route's current getters; every value is a string,
     * with numbers converted by String.valueOf or Integer.toString and booleans written as "true"
     * or "false".
     */
    public static HashMap<String, String> createRouteValues(Route tempRoute) {
        final HashMap<String, String> val = new HashMap<String, String>();
        // -1 marks a route not yet stored on the server
        final boolean existed = (tempRoute.getId() != -1) ? true : false;
        // For example, a route with id 42 gives operation "update" and id "42", while id -1 gives
        // operation "create" and no id key.
        val.put("operation", existed ? UPDATE : CREATE);
        if (existed) {
            val.put(SuperCommandRouteCreateUpdate.ROUTE_ID, Integer.toString(tempRoute.getId()));
        }
        val.put(SuperCommandRouteCreateUpdate.SPOT1_LATITUDE, String.valueOf(tempRoute.getSpot1Latitude()));
        val.put(SuperCommandRouteCreateUpdate.SPOT1_LONGITUDE, String.valueOf(tempRoute.getSpot1Longitude()));
        val.put(SuperCommandRouteCreateUpdate.SPOT1_DEPARTURE, String.valueOf(tempRoute.getSpot1Departure()));
        val.put(SuperCommandRouteCreateUpdate.SPOT1_NAME, tempRoute.getSpot1Name());
        val.put(SuperCommandRouteCreateUpdate.SPOT1_NAME_EN, tempRoute.getSpot1NameEn());
        val.put(SuperCommandRouteCreateUpdate.SPOT2_LATITUDE, String.valueOf(tempRoute.getSpot2Latitude()));
        val.put(SuperCommandRouteCreateUpdate.SPOT2_LONGITUDE, String.valueOf(tempRoute.getSpot2Longitude()));
        val.put(SuperCommandRouteCreateUpdate.SPOT2_DEPARTURE, String.valueOf(tempRoute.getSpot2Departure()));
        val.put(SuperCommandRouteCreateUpdate.SPOT2_NAME, tempRoute.getSpot2Name());
        val.put(SuperCommandRouteCreateUpdate.SPOT2_NAME_EN, tempRoute.getSpot2NameEn());
        // Only one of date and dates carries data, and the other gets a filler so both keys are
        // always present: a regular route sends its dates string and date "-1", and a one-off
        // route sends its date and an empty dates value.
        val.put(SuperCommandRouteCreateUpdate.ROUTE_REGULAR, tempRoute.isRegular() ? "true" : "false");
        if (tempRoute.isRegular()) {
            val.put(SuperCommandRouteCreateUpdate.ROUTE_DATES, tempRoute.getDatesAsString());
            val.put(SuperCommandRouteCreateUpdate.ROUTE_DATE, "-1");
        } else {
            val.put(SuperCommandRouteCreateUpdate.ROUTE_DATE, String.valueOf(tempRoute.getDate()));
            val.put(SuperCommandRouteCreateUpdate.ROUTE_DATES, "");
        }
        // The name is sent with surrounding whitespace trimmed, so "  Work " goes out as "Work".
        val.put(SuperCommandRouteCreateUpdate.ROUTE_NAME, tempRoute.getName().trim());
        val.put(SuperCommandRouteCreateUpdate.ROUTE_DURATION, String.valueOf(tempRoute.getDuration()));
        val.put(SuperCommandRouteCreateUpdate.ROUTE_VISIBLE, tempRoute.isVisible() ? "true" : "false");
        val.put(SuperCommandRouteCreateUpdate.ROUTE_LOCALE, tempRoute.getLocale());
        // The comment goes through Utils.getString with "" as its second argument, unlike the
        // point names, which are put as the getters return them.
        val.put(SuperCommandRouteCreateUpdate.ROUTE_COMMENT, Utils.getString(tempRoute.getComment(), ""));
        return val;
    }
}
