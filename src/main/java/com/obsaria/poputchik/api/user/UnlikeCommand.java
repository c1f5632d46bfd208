/*
 * Builds a token-authorised POST to /v16/users/{userId}/unlike that has no body fields of its own
 * and names no response class, unlike LikeCommand.
 */
package com.obsaria.poputchik.api.user;

import android.content.Context;

import com.obsaria.poputchik.api.RestOptions2;
import com.obsaria.poputchik.api.TokenCommand2;

public class UnlikeCommand extends TokenCommand2 {

	public UnlikeCommand() {
	}

	public UnlikeCommand(Context context, String token, int userId) {
		setToken(token);

		configure(context, "/v16/users/" + userId + "/unlike", RestOptions2.Method.POST, null);
	}


}
