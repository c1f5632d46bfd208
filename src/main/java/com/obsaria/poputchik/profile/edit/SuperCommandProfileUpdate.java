/*
 * Chains a BaseRequestCommand built with "user" and a BaseParseCommand targeting ResponseProfile,
 * so the reply exposes a User, a Request and routes. The request step is listed first. The
 * constant names the "update" operation.
 */
package com.obsaria.poputchik.profile.edit;

import com.obsaria.poputchik.profile.ResponseProfile;
import com.obsaria.poputchik.server.BaseParseCommand;
import com.obsaria.poputchik.server.BaseRequestCommand;
import com.obsaria.poputchik.server.Command;
import com.obsaria.poputchik.server.ServerSuperCommand;

import java.util.Arrays;

public class SuperCommandProfileUpdate extends ServerSuperCommand{

    public static final String OPERATION_UPDATE = "update";
	 
	public SuperCommandProfileUpdate(){
		BaseRequestCommand brc = new BaseRequestCommand("user");
		BaseParseCommand bpc = new BaseParseCommand(ResponseProfile.class);
		setList(Arrays.asList(new Command[]{brc, bpc}));		 
	}
 
}
