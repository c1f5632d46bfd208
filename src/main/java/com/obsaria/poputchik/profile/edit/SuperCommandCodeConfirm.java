/*
 * Chains a BaseRequestCommand built with "user" and a BaseParseCommand targeting
 * ResponseCodeConfirm, whose getPhone reads the confirmed number. The request step is listed
 * first. The constants give the "check_sms" operation and the phone and confirmation-number keys.
 */
package com.obsaria.poputchik.profile.edit;

import com.obsaria.poputchik.server.BaseParseCommand;
import com.obsaria.poputchik.server.BaseRequestCommand;
import com.obsaria.poputchik.server.Command;
import com.obsaria.poputchik.server.ServerSuperCommand;

import java.util.Arrays;

public class SuperCommandCodeConfirm extends ServerSuperCommand{

	public static final String OPERATION_CHECK_SMS = "check_sms";
	public static final String PHONE_NUMBER = "phone_number";
	public static final String CONFIRMATION_NUMBER = "confirmation_number";
	
	public SuperCommandCodeConfirm(){
		BaseRequestCommand brc = new BaseRequestCommand("user");
		BaseParseCommand bpc = new BaseParseCommand(ResponseCodeConfirm.class);
		setList(Arrays.asList(new Command[]{brc, bpc}));		 
	}
}
