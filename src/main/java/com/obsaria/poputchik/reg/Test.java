/*
 * Assembles a REST command pair: a BaseRestRequestCommand, then a BaseParseCommand that maps the
 * reply to ResponseCar, with GET_ALL naming an operation value.
 */
package com.obsaria.poputchik.reg;

import com.obsaria.poputchik.profile.edit.ResponseCar;
import com.obsaria.poputchik.server.BaseParseCommand;
import com.obsaria.poputchik.server.BaseRestRequestCommand;
import com.obsaria.poputchik.server.BaseRestSuperCommand;
import com.obsaria.poputchik.server.Command;

import java.util.Arrays;

public class Test extends BaseRestSuperCommand {
    public static final String GET_ALL = "get_all";

    public Test(){
        BaseRestRequestCommand brc = new BaseRestRequestCommand();
        BaseParseCommand bpc = new BaseParseCommand(ResponseCar.class);

        setList(Arrays.asList((Command) brc, (Command) bpc));
    }
}
