package com.obsaria.poputchik.api.user;

import android.content.Context;

import com.obsaria.poputchik.api.RestOptions2;
import com.obsaria.poputchik.api.TokenCommand2;

public class GetCompanionsCommand extends TokenCommand2 {

	public GetCompanionsCommand() {
	}

	public GetCompanionsCommand(Context context, String token, int userId) {
		setToken(token);

		// userId is joined into the path, and the reply is read as UserListResponse2.
		configure(context, "/v16/users/" + userId + "/companions", RestOptions2.Method.GET, UserListResponse2.class);
	}
}
