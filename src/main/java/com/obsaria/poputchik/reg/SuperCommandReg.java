/*
 * Builds the sign-up server command: a request built with "user" and then a parse of the reply
 * into ResponseReg, with key names for the request values.
 */
package com.obsaria.poputchik.reg;

import com.obsaria.poputchik.server.BaseParseCommand;
import com.obsaria.poputchik.server.BaseRequestCommand;
import com.obsaria.poputchik.server.Command;
import com.obsaria.poputchik.server.ServerSuperCommand;

import java.util.Arrays;

public class SuperCommandReg extends ServerSuperCommand {
    /**
     * These keys are static but not final, so any code can reassign them.
     */
    public static String OPERATION_SIGNUP = "signup";
    public static String EMAIL = "email";
    public static String PASSWORD = "password";
    public static String SMS_CODE = "sms_code";

    public SuperCommandReg() {
        BaseRequestCommand brc = new BaseRequestCommand("user");
        BaseParseCommand bpc = new BaseParseCommand(ResponseReg.class);
        setList(Arrays.asList((Command) brc, (Command) bpc));
    }
}
