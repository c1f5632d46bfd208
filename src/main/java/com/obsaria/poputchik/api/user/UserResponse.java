/*
 * Reads a reply whose payload is one User_16; this type is shared by GetUserCommand,
 * GetUserProfileCommand and UpdateUserProfileCommand.
 */
package com.obsaria.poputchik.api.user;

import com.obsaria.poputchik.api.BaseResponse2;
import com.obsaria.poputchik.db.v16.User_16;

public class UserResponse extends BaseResponse2 {

	public User_16 getUser() {
		return (User_16) getPayload();
	}

	@Override
	public Class getPayloadType() {
		return User_16.class;
	}

}
