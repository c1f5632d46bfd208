/*
 * Chains a BaseRequestCommand built with "user" and a BaseParseCommand targeting the plain
 * BaseResponse, request step first, so no payload-specific getter applies. The constant names the
 * "delete_avatar" operation.
 */
package com.obsaria.poputchik.profile.edit;

import com.obsaria.poputchik.server.BaseParseCommand;
import com.obsaria.poputchik.server.BaseRequestCommand;
import com.obsaria.poputchik.server.BaseResponse;
import com.obsaria.poputchik.server.Command;
import com.obsaria.poputchik.server.ServerSuperCommand;

import java.util.Arrays;

public class SuperCommandDeleteAvatar  extends ServerSuperCommand{

	public static final String OPERATION_DELETE_AVATAR = "delete_avatar";
	
	public SuperCommandDeleteAvatar(){
		BaseRequestCommand brc = new BaseRequestCommand("user");
		BaseParseCommand bpc = new BaseParseCommand(BaseResponse.class);
		setList(Arrays.asList(new Command[]{brc, bpc}));		 
	}
}
