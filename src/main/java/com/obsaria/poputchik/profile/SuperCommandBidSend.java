/*
 * Chains a BaseRequestCommand built with "request" and a BaseParseCommand targeting
 * ResponseSendRequest, with the request step listed first. The constants are key names for a route
 * id, a target user id and a comment, plus the "send" operation.
 */
package com.obsaria.poputchik.profile;

import com.obsaria.poputchik.server.BaseParseCommand;
import com.obsaria.poputchik.server.BaseRequestCommand;
import com.obsaria.poputchik.server.Command;
import com.obsaria.poputchik.server.ServerSuperCommand;

import java.util.Arrays;

public class SuperCommandBidSend extends ServerSuperCommand{
		
	public final static String  ROUTE_ID = "route_id";
	public final static String  TO_USER_ID = "to_user_id";
	public final static String  COMMENT = "comment";
	public final static String  SEND = "send";
	
	
	public SuperCommandBidSend(){
		BaseRequestCommand brc = new BaseRequestCommand("request");
		BaseParseCommand bpc = new BaseParseCommand(ResponseSendRequest.class);
		setList(Arrays.asList(new Command[]{brc, bpc}));		 
	}
}
