/*
 * Reads the phone number string from "payload.phone_number". If the payload or key is missing, it
 * prints the error and returns null.
 */
package com.obsaria.poputchik.profile.edit;

import com.obsaria.poputchik.server.BaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseCodeConfirm extends BaseResponse{

	
	public static String PHONE_NUMBER = "phone_number";
	
	public String getPhone(){
		String phone = null;
		try {
			JSONObject jo = getValues().getJSONObject("payload");
			phone = jo.getString(PHONE_NUMBER);
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		return phone;
	}
}
