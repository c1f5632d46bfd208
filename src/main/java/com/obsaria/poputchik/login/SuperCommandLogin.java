/*
 * Assembles a login server command as an ordered two-element list handed to setList: first a
 * request command created with "user", then a parse command bound to ResponseLogin. The public
 * static strings are constants, including test email and password values.
 */
package com.obsaria.poputchik.login;

import com.obsaria.poputchik.server.BaseParseCommand;
import com.obsaria.poputchik.server.BaseRequestCommand;
import com.obsaria.poputchik.server.Command;
import com.obsaria.poputchik.server.ServerSuperCommand;

import java.util.Arrays;
import java.util.List;

public class SuperCommandLogin extends ServerSuperCommand {
    public static String LOGIN = "login";
    public static String EMAIL = "email";
    public static String PASSWORD = "password";

    public static String TEST_EMAIL = "test@test.example";
    public static String TEST_PASSWORD = "12345";

    public SuperCommandLogin() {
        Command brc = new BaseRequestCommand("user");
        Command bpc = new BaseParseCommand(ResponseLogin.class);
        List<Command> list = Arrays.asList(brc, bpc);
        setList(list);
    }
}
