/*
 * Builds a two-step command list: a request command for "route" followed by a parse command that
 * reads the reply as ResponseRouteGet. The steps are placed in this order, request before parse,
 * in a list handed to the ServerSuperCommand base.
 */
package com.obsaria.poputchik.route.details.server;

import com.obsaria.poputchik.server.BaseParseCommand;
import com.obsaria.poputchik.server.BaseRequestCommand;
import com.obsaria.poputchik.server.Command;
import com.obsaria.poputchik.server.ServerSuperCommand;

import java.util.Arrays;

public class SuperCommandRouteGet extends ServerSuperCommand {

	public static final String GET = "get";
	
	public static final String ID = "id";
	
	public SuperCommandRouteGet() {
		BaseRequestCommand requestCommand = new BaseRequestCommand("route");
		BaseParseCommand parseCommnad = new BaseParseCommand(ResponseRouteGet.class);
		
		setList(Arrays.asList(
		        (Command) requestCommand, (Command) parseCommnad));
	}
}
