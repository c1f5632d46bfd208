/*
 * Builds a token-authorised POST to /v16/users/{userId}/like that has no body fields of its own,
 * and reads the reply as LikeResponse.
 */
package com.obsaria.poputchik.api.user;

import android.content.Context;

import com.obsaria.poputchik.api.RestOptions2;
import com.obsaria.poputchik.api.TokenCommand2;

public class LikeCommand extends TokenCommand2 {

	public LikeCommand() {
	}

	public LikeCommand(Context context, String token, int userId) {
		setToken(token);

		configure(context, "/v16/users/" + userId + "/like", RestOptions2.Method.POST, LikeResponse.class);
	}


}
