/*
 * Turns the "payload" array of a server response into User objects with Jackson, reading each
 * element's "user" object.
 */
package com.obsaria.poputchik.bids;

import com.obsaria.poputchik.db.User;
import com.obsaria.poputchik.server.BaseResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseUsers extends BaseResponse {
	/**
	 * Returns the users parsed so far if a JSON error occurs part way through, and an empty list
	 * if "payload" is missing.
	 */
	public List<User> getUsers() {
		List<User> lroute = new ArrayList<User>();
		try {
			JSONArray ja = getValues().getJSONArray("payload");
			for (int i = 0; i < ja.length(); i++) {
				JSONObject ro = ja.getJSONObject(i).getJSONObject("user");

				ObjectMapper objectMapper = new ObjectMapper();
				User user = null;
				try {
					user = objectMapper.readValue(ro.toString(), User.class);
				} catch (IOException e) {
					e.printStackTrace();
				}
				lroute.add(user);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return lroute;
	}
}
