// Stand-in for the VK SDK 1.x (a social network; no served version has this API): a user with
// profile fields.
package com.vk.sdk.api.model;

import org.json.JSONObject;

public class VKApiUserFull extends VKApiUser {
	/** 1 female, 2 male, 0 not given. */
	public int sex;
	/** "D.M.YYYY", or "D.M" without the year. */
	public String bdate;

	/** Also reads "sex" and "bdate". */
	public VKApiUserFull(JSONObject from) {
		super(from);
		sex = from.optInt("sex");
		bdate = from.optString("bdate", null);
	}
}
