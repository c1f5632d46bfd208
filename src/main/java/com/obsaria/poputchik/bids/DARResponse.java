/*
 * Reads the request_id from the "payload" object of a server response.
 */
package com.obsaria.poputchik.bids;

import com.obsaria.poputchik.server.BaseResponse;

import org.json.JSONException;

public class DARResponse extends BaseResponse {
	public static final int NO_ID = -1;

	/**
	 * Returns NO_ID (-1) when the field is missing or the JSON is malformed.
	 */
	public int getRequestId() {
		int id = NO_ID;

		try {
			id = getValues().getJSONObject("payload").getInt("request_id");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return id;
	}
}
