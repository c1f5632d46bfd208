/*
 * Holds the RestOptions and expected response class for a two-step run: BaseRestRequestCommand
 * reads the options, then BaseRestParseCommand follows. The options must be set before running.
 */
package com.obsaria.poputchik.server;

import java.util.Arrays;

public abstract class BaseRestSuperCommand extends ServerSuperCommand {

	private RestOptions restOptions;
	private Class<? extends BaseResponse> responseType;
	
	public BaseRestSuperCommand() {
		this.setList(Arrays.asList(new Command[] { new BaseRestRequestCommand(), new BaseRestParseCommand() }));
	}
	
	public RestOptions getRestOptions() {
		return restOptions;
	}

	public void setRestOptions(RestOptions restOptions) {
		this.restOptions = restOptions;
	}

	public void setResponseType(Class<? extends BaseResponse> responseType) {
		this.responseType = responseType;
	}

	public Class<? extends BaseResponse> getResponseType() {
		return responseType;
	}
	
}
