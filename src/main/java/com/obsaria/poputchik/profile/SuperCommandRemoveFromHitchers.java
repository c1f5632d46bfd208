/*
 * Chains a BaseRequestCommand built with "user" and a BaseParseCommand targeting
 * ResponseCompanionshipDelete, whose getUserId reads "user_id" from the reply. The request step is
 * listed first. The constants give the "delete_companionship" operation and the "id" key.
 */
package com.obsaria.poputchik.profile;

import com.obsaria.poputchik.server.BaseParseCommand;
import com.obsaria.poputchik.server.BaseRequestCommand;
import com.obsaria.poputchik.server.Command;
import com.obsaria.poputchik.server.ServerSuperCommand;

import java.util.Arrays;

public class SuperCommandRemoveFromHitchers extends ServerSuperCommand{
	
	public static final String DELETE_COMPANIONSHIP = "delete_companionship";
	public static final String ID = "id";

	public SuperCommandRemoveFromHitchers(){
		BaseRequestCommand brc = new BaseRequestCommand("user");
		BaseParseCommand bpc = new BaseParseCommand(ResponseCompanionshipDelete.class);
		setList(Arrays.asList(new Command[]{brc, bpc}));		 
	}
}
