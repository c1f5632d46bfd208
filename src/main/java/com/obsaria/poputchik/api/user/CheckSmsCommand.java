/*
 * Builds a token-authorised POST to /v16/user/check_sms that carries a phone number and the code
 * received by SMS, under the keys mobile_phone and confirmation_number.
 */
package com.obsaria.poputchik.api.user;

import android.content.Context;

import com.obsaria.poputchik.api.RestOptions2;
import com.obsaria.poputchik.api.TokenCommand2;
import com.fasterxml.jackson.annotation.JsonProperty;

public class CheckSmsCommand extends TokenCommand2 {
	@JsonProperty("mobile_phone")
	private String mPhone;
	@JsonProperty("confirmation_number")
	private String mSmsCode;

	public CheckSmsCommand() {
	}

	public CheckSmsCommand(Context context, String token, String phone, String sms) {
		setToken(token);
		mPhone = phone;
		mSmsCode = sms;

		// Passes null as the response class, so this call names no typed payload.
		configure(context, "/v16/user/check_sms", RestOptions2.Method.POST, null);
	}

	public String getPhone() {
		return mPhone;
	}

	public String getSmsCode() {
		return mSmsCode;
	}


}
