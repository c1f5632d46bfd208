/*
 * Assembles the command for fetching several users at once: a BaseRequestCommand built with "user"
 * followed by a BaseParseCommand for ResponseUsers, with the command name and the users key kept
 * as public constants.
 */
package com.obsaria.poputchik.bids;

import com.obsaria.poputchik.server.BaseParseCommand;
import com.obsaria.poputchik.server.BaseRequestCommand;
import com.obsaria.poputchik.server.Command;
import com.obsaria.poputchik.server.ServerSuperCommand;

import java.util.Arrays;

public class SuperCommandUsersGet extends ServerSuperCommand {
    public static final String GET_MULTIPLY_USERS = "get_multiply_users";
    public static final String USERS = "users";
    public SuperCommandUsersGet() {
        super();
        final BaseRequestCommand brc = new BaseRequestCommand("user");
        final BaseParseCommand bpc = new BaseParseCommand(ResponseUsers.class);
        setList(Arrays.<Command>asList(brc, bpc));
    }
}
