/*
 * Builds a token-authorised GET of /v16/users/{userId}/cars and reads the reply as
 * UserCarListResponse, a list of UserCar_16.
 */
package com.obsaria.poputchik.api.user;

import android.content.Context;

import com.obsaria.poputchik.api.RestOptions2;
import com.obsaria.poputchik.api.TokenCommand2;

public class GetUserCarsCommand extends TokenCommand2 {

	public GetUserCarsCommand() {
	}

	public GetUserCarsCommand(Context context, String token, int userId) {
		setToken(token);

		configure(context, "/v16/users/" + userId + "/cars", RestOptions2.Method.GET, UserCarListResponse.class);
	}
}
