/*
 * Reads the requests count from the "payload" object of the server response to the registration-id
 * send.
 */
package com.obsaria.poputchik;

import com.obsaria.poputchik.server.BaseResponse;

import org.json.JSONException;

public class ResponseGcmSendRegId extends BaseResponse {
	private static final String REQUESTS = "requests";

	/**
	 * Returns null when "payload" or "requests" is missing or is not an integer; the JSON error is
	 * only printed.
	 */
	public Integer getRequests() {
		Integer result = null;
		try {
			result = getValues().getJSONObject("payload").getInt(REQUESTS);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}
}
