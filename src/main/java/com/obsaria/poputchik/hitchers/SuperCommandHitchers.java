/*
 * Holds a two-step command list: first a request command built with "user", then a parse command
 * that reads the response as ResponseUsers. The steps appear in the list in that order.
 */
package com.obsaria.poputchik.hitchers;

import com.obsaria.poputchik.bids.ResponseUsers;
import com.obsaria.poputchik.server.BaseParseCommand;
import com.obsaria.poputchik.server.BaseRequestCommand;
import com.obsaria.poputchik.server.Command;
import com.obsaria.poputchik.server.ServerSuperCommand;

import java.util.Arrays;

public class SuperCommandHitchers extends ServerSuperCommand {
    
    public static final String GET_COMPANIONS = "get_companions";

    public SuperCommandHitchers() {
        BaseRequestCommand brc = new BaseRequestCommand("user");
        BaseParseCommand bpc = new BaseParseCommand(ResponseUsers.class);
        setList(Arrays.asList((Command) brc, (Command) bpc));
    }

}
