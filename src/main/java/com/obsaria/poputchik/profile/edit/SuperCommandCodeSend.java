/*
 * Chains a BaseRequestCommand built with "user" and a BaseParseCommand targeting the plain
 * BaseResponse, so no payload getter is added. The request step is listed first. The constants
 * give the "send_sms" operation and the "phone_number" key.
 */
package com.obsaria.poputchik.profile.edit;

import com.obsaria.poputchik.server.BaseParseCommand;
import com.obsaria.poputchik.server.BaseRequestCommand;
import com.obsaria.poputchik.server.BaseResponse;
import com.obsaria.poputchik.server.Command;
import com.obsaria.poputchik.server.ServerSuperCommand;

import java.util.Arrays;

public class SuperCommandCodeSend extends ServerSuperCommand{

	public static final String OPERATION_SEND_SMS = "send_sms";
	public static final String PHONE_NUMBER = "phone_number";	
	
	public SuperCommandCodeSend(){
		BaseRequestCommand brc = new BaseRequestCommand("user");
		BaseParseCommand bpc = new BaseParseCommand(BaseResponse.class);
		setList(Arrays.asList(new Command[]{brc, bpc}));		 
	}
}
