/*
 * Deletes a route on the server: a request built with "route", then a parse of the reply as
 * ResponseRouteDelete, with the keys below naming the request values.
 */
package com.obsaria.poputchik.route;

import com.obsaria.poputchik.server.BaseParseCommand;
import com.obsaria.poputchik.server.BaseRequestCommand;
import com.obsaria.poputchik.server.Command;
import com.obsaria.poputchik.server.ServerSuperCommand;

import java.util.Arrays;

/*
Delete route
    Parameters: operation=delete, id=[route:id]
*/
public class SuperCommandRouteDelete extends ServerSuperCommand {
    public static final String DELETE = "delete";
    public static final String ID = "id";

    public SuperCommandRouteDelete() {
        BaseRequestCommand brc = new BaseRequestCommand("route");
        BaseParseCommand bpc = new BaseParseCommand(ResponseRouteDelete.class);
        setList(Arrays.asList((Command) brc, (Command) bpc));
    }
}
