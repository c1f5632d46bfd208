// Stand-in for the Facebook SDK 3.x (sign-in; not available here): the states a session passes.
package com.facebook;

public enum SessionState {
	OPENED, OPENED_TOKEN_UPDATED, CLOSED, CLOSED_LOGIN_FAILED
}
