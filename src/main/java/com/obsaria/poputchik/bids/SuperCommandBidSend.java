/*
 * Defines the bid-sending server command as a fixed two-step list, a BaseRequestCommand built with
 * "request" followed by a BaseParseCommand that targets ResponseBid, and keeps the send name and
 * request keys as public constants for callers.
 */
package com.obsaria.poputchik.bids;

import com.obsaria.poputchik.server.BaseParseCommand;
import com.obsaria.poputchik.server.BaseRequestCommand;
import com.obsaria.poputchik.server.Command;
import com.obsaria.poputchik.server.ServerSuperCommand;

import java.util.Arrays;

public class SuperCommandBidSend extends ServerSuperCommand {
    public static final String SEND = "send";
    public static final String ROUTE_ID = "route_id";
    public static final String TO_USER_ID = "to_user_id";
    public static final String COMMENT = "comment";

    public SuperCommandBidSend() {
        super();
        final BaseRequestCommand brc = new BaseRequestCommand("request");
        final BaseParseCommand bpc = new BaseParseCommand(ResponseBid.class);
        setList(Arrays.<Command>asList(brc, bpc));
    }
}
