// Stand-in for Google Play services auth (sign-in; not available here): a token that needs the
// user's consent first. The stand-in never throws it.
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends Exception {
	private final Intent mIntent;

	public UserRecoverableAuthException(String message, Intent intent) {
		super(message);
		mIntent = intent;
	}

	public Intent getIntent() {
		return mIntent;
	}
}
