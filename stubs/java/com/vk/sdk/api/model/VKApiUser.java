// Stand-in for the VK SDK 1.x (a social network; no served version has this API): a user.
package com.vk.sdk.api.model;

import org.json.JSONObject;

public class VKApiUser extends VKApiModel {
	private final int mId;
	public String first_name;
	public String last_name;

	/** Reads "id", "first_name" and "last_name" and keeps the JSON in fields. */
	public VKApiUser(JSONObject from) {
		fields = from;
		mId = from.optInt("id");
		first_name = from.optString("first_name");
		last_name = from.optString("last_name");
	}

	public int getId() {
		return mId;
	}

	/** The first and last name, for example "Ivan Petrov". */
	@Override
	public String toString() {
		return first_name + " " + last_name;
	}
}
