/*
 * Builds a token-authorised GET of /v16/users/{userId}/routes and reads the reply as
 * RouteListResponse, a list of Route_16.
 */
package com.obsaria.poputchik.api.user;

import android.content.Context;

import com.obsaria.poputchik.api.RestOptions2;
import com.obsaria.poputchik.api.TokenCommand2;

public class GetRoutesCommand extends TokenCommand2 {

	public GetRoutesCommand() {
	}

	public GetRoutesCommand(Context context, String token, int userId) {
		setToken(token);

		configure(context, "/v16/users/" + userId + "/routes", RestOptions2.Method.GET, RouteListResponse.class);
	}
}
