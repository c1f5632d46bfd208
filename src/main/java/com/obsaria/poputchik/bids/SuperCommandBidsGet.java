/*
 * Builds the get_requests server command from a BaseRequestCommand created with "user" and a
 * BaseParseCommand for ResponseBid, so its reply type is the same as the bid-sending command's.
 */
package com.obsaria.poputchik.bids;

import com.obsaria.poputchik.server.BaseParseCommand;
import com.obsaria.poputchik.server.BaseRequestCommand;
import com.obsaria.poputchik.server.Command;
import com.obsaria.poputchik.server.ServerSuperCommand;

import java.util.Arrays;

public class SuperCommandBidsGet extends ServerSuperCommand {
    public static final String GET_REQUESTS = "get_requests";
    public SuperCommandBidsGet() {
        super();
        final BaseRequestCommand brc = new BaseRequestCommand("user");
        final BaseParseCommand bpc = new BaseParseCommand(ResponseBid.class);
        setList(Arrays.<Command>asList(brc, bpc));
    }
}
