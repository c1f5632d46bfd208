/*
 * Builds the remind-password server command from the same two steps as login: a request command
 * created with "user", then a parse command bound to ResponseProfile, stored in that order through
 * setList.
 */
package com.obsaria.poputchik.login;

import com.obsaria.poputchik.profile.ResponseProfile;
import com.obsaria.poputchik.server.BaseParseCommand;
import com.obsaria.poputchik.server.BaseRequestCommand;
import com.obsaria.poputchik.server.Command;
import com.obsaria.poputchik.server.ServerSuperCommand;

import java.util.Arrays;

public class SuperCommandRemindPassword extends ServerSuperCommand {
    public static final String REMIND_PASSWORD = "remind_password";
    public static final String EMAIL = "email";

    public SuperCommandRemindPassword() {
        Command brc = new BaseRequestCommand("user");
        Command bpc = new BaseParseCommand(ResponseProfile.class);
        setList(Arrays.asList(brc, bpc));
    }
}
