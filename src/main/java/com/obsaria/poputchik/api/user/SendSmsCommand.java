/*
 * Builds a token-authorised POST to /v16/user/send_sms whose body holds only the phone number,
 * under the key mobile_phone, and names no response class.
 */
package com.obsaria.poputchik.api.user;

import android.content.Context;

import com.obsaria.poputchik.api.RestOptions2;
import com.obsaria.poputchik.api.TokenCommand2;
import com.fasterxml.jackson.annotation.JsonProperty;

public class SendSmsCommand extends TokenCommand2 {
	@JsonProperty("mobile_phone")
	private String mPhone;

	public SendSmsCommand() {
	}

	public SendSmsCommand(Context context, String token, String phone) {
		setToken(token);
		mPhone = phone;

		configure(context, "/v16/user/send_sms", RestOptions2.Method.POST, null);
	}

}
