/*
 * Reads the integer "user_id" from the response payload, returning -1 when the payload or key is
 * missing or not an integer.
 */
package com.obsaria.poputchik.profile;

import com.obsaria.poputchik.server.BaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseCompanionshipDelete  extends BaseResponse{
	public int getUserId() {
		int id = -1;
		try {
			JSONObject jo = getValues().getJSONObject("payload");
			id = jo.getInt("user_id");
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		return id;
	}

}
