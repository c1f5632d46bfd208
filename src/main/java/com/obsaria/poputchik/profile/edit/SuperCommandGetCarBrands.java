/*
 * Chains a BaseRequestCommand built with "car" and a BaseParseCommand targeting ResponseCar, whose
 * getCars yields CarMake objects. The request step is listed first. GET_ALL names the "get_all"
 * operation.
 */
package com.obsaria.poputchik.profile.edit;

import com.obsaria.poputchik.server.BaseParseCommand;
import com.obsaria.poputchik.server.BaseRequestCommand;
import com.obsaria.poputchik.server.Command;
import com.obsaria.poputchik.server.ServerSuperCommand;

import java.util.Arrays;

public class SuperCommandGetCarBrands extends ServerSuperCommand{

	public static final String GET_ALL = "get_all";
	
	public SuperCommandGetCarBrands(){
		BaseRequestCommand brc = new BaseRequestCommand("car");
		BaseParseCommand bpc = new BaseParseCommand(ResponseCar.class);
		setList(Arrays.asList(new Command[]{brc, bpc}));		 
	}
}
