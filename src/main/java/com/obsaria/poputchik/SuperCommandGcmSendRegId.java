/*
 * Builds the server command chain for sending a registration id: a request to the "user" endpoint,
 * followed by parsing the reply into ResponseGcmSendRegId.
 */
package com.obsaria.poputchik;

import com.obsaria.poputchik.server.BaseParseCommand;
import com.obsaria.poputchik.server.BaseRequestCommand;
import com.obsaria.poputchik.server.Command;
import com.obsaria.poputchik.server.ServerSuperCommand;

import java.util.Arrays;

public class SuperCommandGcmSendRegId extends ServerSuperCommand {
	public static String ADD_REGID = "add_regid";
	public static String USER_ID = "user_id";
	public static String REG_ID = "reg_id";

	public SuperCommandGcmSendRegId() {
		BaseRequestCommand brc = new BaseRequestCommand("user");
		BaseParseCommand bpc = new BaseParseCommand(ResponseGcmSendRegId.class);

		// The list order is the order in which the chain runs, so the request has to come before
		// the parse step.
		setList(Arrays.asList((Command) brc, bpc));
	}
}
