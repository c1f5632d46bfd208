/*
 * Builds the get-all-routes server command as a request command created with "route" followed by a
 * parse command bound to ResponseGetAllRoutes, stored in that order through setList.
 */
package com.obsaria.poputchik.map;

import com.obsaria.poputchik.server.BaseParseCommand;
import com.obsaria.poputchik.server.BaseRequestCommand;
import com.obsaria.poputchik.server.Command;
import com.obsaria.poputchik.server.ServerSuperCommand;

import java.util.Arrays;

public class SuperCommandGetAllRoutes extends ServerSuperCommand {
    public static String OPERATION_GET_ALL_ROUTES = "get_all_routes";

    public SuperCommandGetAllRoutes() {
        Command brc = new BaseRequestCommand("route");
        Command bpc = new BaseParseCommand(ResponseGetAllRoutes.class);
        setList(Arrays.asList(brc, bpc));
    }
}
