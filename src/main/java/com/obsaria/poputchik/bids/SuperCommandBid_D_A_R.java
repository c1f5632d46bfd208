/*
 * Sets up the server command for the delete, accept and reject operations on a request as a
 * two-step list, a BaseRequestCommand built with "request" followed by a BaseParseCommand for
 * DARResponse, and exposes those operation names and the request_id key as constants.
 */
package com.obsaria.poputchik.bids;

import com.obsaria.poputchik.server.BaseParseCommand;
import com.obsaria.poputchik.server.BaseRequestCommand;
import com.obsaria.poputchik.server.Command;
import com.obsaria.poputchik.server.ServerSuperCommand;

import java.util.Arrays;

public class SuperCommandBid_D_A_R extends ServerSuperCommand {
    public static final String DELETE = "delete";
    public static final String ACCEPT = "accept";
    public static final String REJECT = "reject";
    public static final String REQUEST_ID = "request_id";
    public SuperCommandBid_D_A_R() {
        super();
        final BaseRequestCommand brc = new BaseRequestCommand("request");
        final BaseParseCommand bpc = new BaseParseCommand(DARResponse.class);
        setList(Arrays.<Command>asList(brc, bpc));
    }
}
