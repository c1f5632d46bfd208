// Stand-in for the VK SDK 1.x (sign-in; no served version has this API): signs in one fixed VK user
// at once, with no login screen.
package com.vk.sdk;

/**
 * The listener hears at once, on the calling thread.
 */
public class VKSdk {
	private static final String USER_ID = "1000001";

	private static VKSdkListener sListener;
	private static String sAppId;
	private static VKAccessToken sAccessToken;

	private VKSdk() {
	}

	/** A given token that has not expired is accepted at once (onAcceptUserToken). */
	public static void initialize(VKSdkListener listener, String appId, VKAccessToken token) {
		sListener = listener;
		sAppId = appId;
		sAccessToken = token;
		if (token != null && !token.isExpired()) {
			listener.onAcceptUserToken(token);
		}
	}

	/** Signs the user in and hands the new token to onReceiveNewToken. The scopes are not kept. */
	public static void authorize(String... scope) {
		sAccessToken = new VKAccessToken("vk-token-" + sAppId + "-" + USER_ID, USER_ID);
		sListener.onReceiveNewToken(sAccessToken);
	}

	/** The token of the signed-in user, or null. */
	public static VKAccessToken getAccessToken() {
		return sAccessToken;
	}
}
