/*
 * Builds a token-authorised POST to /v16/user/reg_id whose body holds the given uuid under the key
 * reg_id; no response class is named.
 */
package com.obsaria.poputchik.api.user;

import android.content.Context;

import com.obsaria.poputchik.api.RestOptions2;
import com.obsaria.poputchik.api.TokenCommand2;
import com.fasterxml.jackson.annotation.JsonProperty;

public class SendRegIdCommand extends TokenCommand2 {
	@JsonProperty("reg_id")
	private String mUUID;

	public SendRegIdCommand() {
	}

	/**
	 * The uuid is stored unchanged; getUUID returns the same value.
	 */
	public SendRegIdCommand(Context context, String token, String uuid) {
		setToken(token);
		mUUID = uuid;

		configure(context, "/v16/user/reg_id", RestOptions2.Method.POST, null);
	}

	public String getUUID() {
		return mUUID;
	}
}
