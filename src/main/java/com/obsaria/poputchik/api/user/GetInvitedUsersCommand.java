package com.obsaria.poputchik.api.user;

import android.content.Context;

import com.obsaria.poputchik.api.RestOptions2;
import com.obsaria.poputchik.api.TokenCommand2;

public class GetInvitedUsersCommand extends TokenCommand2 {

	public GetInvitedUsersCommand() {
	}

	public GetInvitedUsersCommand(Context context, String token, int userId) {
		setToken(token);

		// userId is joined into the path, and the reply is read as UserListResponse2.
		configure(context, "/v16/users/" + userId + "/invited_users", RestOptions2.Method.GET, UserListResponse2.class);
	}
}
