/*
 * Builds a token-authorised GET of /v16/users/{userId} and reads the reply as UserResponse, the
 * same type GetUserProfileCommand uses.
 */
package com.obsaria.poputchik.api.user;

import android.content.Context;

import com.obsaria.poputchik.api.RestOptions2;
import com.obsaria.poputchik.api.TokenCommand2;

public class GetUserCommand extends TokenCommand2 {

	public GetUserCommand() {
	}

	public GetUserCommand(Context context, String token, int userId) {
		setToken(token);

		configure(context, "/v16/users/" + userId, RestOptions2.Method.GET, UserResponse.class);
	}
}
