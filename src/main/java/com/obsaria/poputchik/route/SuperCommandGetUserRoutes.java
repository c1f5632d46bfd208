/*
 * Fetches a user's routes: the request is built with "user" and the reply is parsed as
 * ResponseGetUserRoutes, whose getRouteList yields the Route objects.
 */
package com.obsaria.poputchik.route;

import com.obsaria.poputchik.server.BaseParseCommand;
import com.obsaria.poputchik.server.BaseRequestCommand;
import com.obsaria.poputchik.server.Command;
import com.obsaria.poputchik.server.ServerSuperCommand;

import java.util.Arrays;

public class SuperCommandGetUserRoutes extends ServerSuperCommand {
    // get_routes, id
    public static String GET_ROUTES = "get_routes";
    /**
     * Key for the id sent with a GET_ROUTES request.
     */
    public static String ID = "id";

    public SuperCommandGetUserRoutes(){
        BaseRequestCommand brc = new BaseRequestCommand("user");
        BaseParseCommand bpc = new BaseParseCommand(ResponseGetUserRoutes.class);
        setList(Arrays.asList((Command) brc, (Command) bpc));
    }

}
