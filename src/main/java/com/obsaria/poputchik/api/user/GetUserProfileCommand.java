/*
 * Builds a token-authorised GET of /v16/users/{userId}/profile and reads the reply as
 * UserResponse, the same type GetUserCommand uses.
 */
package com.obsaria.poputchik.api.user;

import android.content.Context;

import com.obsaria.poputchik.api.RestOptions2;
import com.obsaria.poputchik.api.TokenCommand2;

public class GetUserProfileCommand extends TokenCommand2 {

	public GetUserProfileCommand() {
	}

	public GetUserProfileCommand(Context context, String token, int userId) {
		setToken(token);

		configure(context, "/v16/users/" + userId + "/profile", RestOptions2.Method.GET, UserResponse.class);
	}
}
