// Stand-in for Google Play services auth (sign-in; not available here): answers a token for the
// stand-in account.
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {
	private GoogleAuthUtil() {
	}

	/** The token is the same for the same account, for example "gplus-token-a@b.com". */
	public static String getToken(Context context, String accountName, String scope)
			throws IOException, UserRecoverableAuthException {
		return "gplus-token-" + accountName;
	}
}
