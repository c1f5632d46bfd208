// Stand-in for the VK SDK 1.x (sign-in; no served version has this API): an access token, kept in
// the default SharedPreferences.
package com.vk.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Tokens of the stand-in do not expire.
 */
public class VKAccessToken {
	public String accessToken;
	public String userId;

	public VKAccessToken(String accessToken, String userId) {
		this.accessToken = accessToken;
		this.userId = userId;
	}

	public boolean isExpired() {
		return false;
	}

	/** Stored under key (the token) and key + ".user_id". */
	public void saveTokenToSharedPreferences(Context context, String key) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(key, accessToken)
				.putString(key + ".user_id", userId)
				.apply();
	}

	/** Null when nothing is stored under key. */
	public static VKAccessToken tokenFromSharedPreferences(Context context, String key) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String token = prefs.getString(key, null);
		return token != null ? new VKAccessToken(token, prefs.getString(key + ".user_id", null)) : null;
	}
}
