/*
 * Builds a token-authorised GET of /v16/users/{userId}/out_requests_with_user and reads the reply
 * as RequestListResponse; it differs from GetOutgoingRequestsCommand only in the path suffix.
 */
package com.obsaria.poputchik.api.user;

import android.content.Context;

import com.obsaria.poputchik.api.RestOptions2;
import com.obsaria.poputchik.api.TokenCommand2;

public class GetOutgoingRequestCardsCommand extends TokenCommand2 {

	public GetOutgoingRequestCardsCommand() {
	}

	public GetOutgoingRequestCardsCommand(Context context, String token, int userId) {
		setToken(token);

		configure(context, "/v16/users/" + userId + "/out_requests_with_user", RestOptions2.Method.GET, RequestListResponse.class);
	}
}
