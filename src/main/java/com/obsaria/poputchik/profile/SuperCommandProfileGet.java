/*
 * Chains a BaseRequestCommand built with "user" and a BaseParseCommand targeting ResponseProfile,
 * with the request step listed first. ID and GET name an id key and a get operation.
 */
package com.obsaria.poputchik.profile;

import com.obsaria.poputchik.server.BaseParseCommand;
import com.obsaria.poputchik.server.BaseRequestCommand;
import com.obsaria.poputchik.server.Command;
import com.obsaria.poputchik.server.ServerSuperCommand;

import java.util.Arrays;

public class SuperCommandProfileGet extends ServerSuperCommand{
	
	public static String ID = "id";	
	public static String GET = "get";
	
	public SuperCommandProfileGet(){
		BaseRequestCommand brc = new BaseRequestCommand("user");
		BaseParseCommand bpc = new BaseParseCommand(ResponseProfile.class);
		setList(Arrays.asList(new Command[]{brc, bpc}));		 
	}
}
