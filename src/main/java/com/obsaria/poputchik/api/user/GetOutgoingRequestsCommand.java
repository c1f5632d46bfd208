/*
 * Builds a token-authorised GET of /v16/users/{userId}/out_requests and reads the reply as
 * RequestListResponse, a list of Request_16.
 */
package com.obsaria.poputchik.api.user;

import android.content.Context;

import com.obsaria.poputchik.api.RestOptions2;
import com.obsaria.poputchik.api.TokenCommand2;

public class GetOutgoingRequestsCommand extends TokenCommand2 {

	public GetOutgoingRequestsCommand() {
	}

	public GetOutgoingRequestsCommand(Context context, String token, int userId) {
		setToken(token);

		configure(context, "/v16/users/" + userId + "/out_requests", RestOptions2.Method.GET, RequestListResponse.class);
	}
}
