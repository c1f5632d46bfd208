// Stand-in for the Facebook SDK 3.x (sign-in; not available here): opening a session signs one fixed
// Facebook user in at once, with no login screen.
package com.facebook;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The callbacks hear at once, on the calling thread. Permissions asked for are granted.
 */
public class Session {
	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest {
		private List<String> mPermissions = new ArrayList<String>();
		private StatusCallback mCallback;

		public OpenRequest(Activity activity) {
		}

		public OpenRequest setPermissions(List<String> permissions) {
			mPermissions = permissions;
			return this;
		}

		public OpenRequest setCallback(StatusCallback callback) {
			mCallback = callback;
			return this;
		}
	}

	public static class NewPermissionsRequest {
		private final List<String> mPermissions;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			mPermissions = permissions;
		}
	}

	static final String USER_ID = "100000000000001";

	private static Session sActiveSession;

	private final List<StatusCallback> mCallbacks = new ArrayList<StatusCallback>();
	private final List<String> mPermissions = new ArrayList<String>();
	private SessionState mState;

	/** Null until a session is opened. */
	public static Session getActiveSession() {
		return sActiveSession;
	}

	/** A new session, made the active one and opened. */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		sActiveSession = new Session();
		sActiveSession.openForRead(new OpenRequest(activity).setCallback(callback));
		return sActiveSession;
	}

	public void openForRead(OpenRequest request) {
		if (request.mCallback != null)
			addCallback(request.mCallback);
		mPermissions.addAll(request.mPermissions);
		setState(SessionState.OPENED);
	}

	public void requestNewPublishPermissions(NewPermissionsRequest request) {
		mPermissions.addAll(request.mPermissions);
		setState(SessionState.OPENED_TOKEN_UPDATED);
	}

	public void close() {
		setState(SessionState.CLOSED);
	}

	public boolean isOpened() {
		return mState == SessionState.OPENED || mState == SessionState.OPENED_TOKEN_UPDATED;
	}

	public boolean isClosed() {
		return mState == SessionState.CLOSED || mState == SessionState.CLOSED_LOGIN_FAILED;
	}

	public String getAccessToken() {
		return isOpened() ? "fb-token-" + USER_ID : null;
	}

	public List<String> getPermissions() {
		return mPermissions;
	}

	public void addCallback(StatusCallback callback) {
		mCallbacks.add(callback);
	}

	public void removeCallback(StatusCallback callback) {
		mCallbacks.remove(callback);
	}

	/** Callbacks may remove themselves while they hear. */
	private void setState(SessionState state) {
		mState = state;
		for (StatusCallback callback : new ArrayList<StatusCallback>(mCallbacks))
			callback.call(this, state, null);
	}
}
