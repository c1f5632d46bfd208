/*
 * Sets up a two-step command list: a request command built with "user", followed by a parse
 * command that expects a BaseResponse.
 */
package com.obsaria.poputchik.slide;

import com.obsaria.poputchik.server.BaseParseCommand;
import com.obsaria.poputchik.server.BaseRequestCommand;
import com.obsaria.poputchik.server.BaseResponse;
import com.obsaria.poputchik.server.Command;
import com.obsaria.poputchik.server.ServerSuperCommand;

import java.util.Arrays;

public class SuperCommandLogout extends ServerSuperCommand {

    public static String OPER_LOGOUT = "logout";

    public SuperCommandLogout() {
        BaseRequestCommand brc = new BaseRequestCommand("user");
        BaseParseCommand bpc = new BaseParseCommand(BaseResponse.class);
        this.setList(Arrays.asList(new Command[] { brc, bpc }));
    }
}
