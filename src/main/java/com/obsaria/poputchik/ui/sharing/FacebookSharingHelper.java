/*
 * Runs sharing requests through the Facebook SDK's Session API. Each request opens or reuses the
 * active session with the basic read permissions, and once the session reports it is open it runs
 * the requested action: a feed post or photo upload, the user's id or full profile, or the access
 * token. Results and failures go to mListener. The UiLifecycleHelper made in the constructor has
 * to receive the host activity's lifecycle and onActivityResult calls through the overrides, or
 * the login flow cannot finish. Publish permissions are requested only when the session lacks
 * them.
 */
package com.obsaria.poputchik.ui.sharing;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.obsaria.poputchik.R;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;

import java.util.Arrays;
import java.util.List;

public class FacebookSharingHelper extends SharingHelper {

	/**
	 * Requested when a session is opened for reading. PUBLISH_PERMISSIONS is requested on top of
	 * them only before publishing.
	 */
	private static final List<String> BASIC_PERMISSIONS = Arrays.asList("email", "user_birthday");
	private static final List<String> PUBLISH_PERMISSIONS = Arrays.asList("publish_stream");

	private final String mAppID;
	/**
	 * Created with a null callback, so session changes reach only the callbacks attached in
	 * makeRequest and requestPublishPermissions.
	 */
	private UiLifecycleHelper mUiLifecycleHelper;

	public FacebookSharingHelper(Activity hostActivity, String attributionId, String appID) {
		super(hostActivity, attributionId);
		mAppID = appID;
		mUiLifecycleHelper = new UiLifecycleHelper(hostActivity, null);
	}

	@Override
	protected void makeRequest(final RequestType type) {
		final Activity activity = getActivity(true);
		if (activity != null) {
			// The session may call this several times as it moves through states. It removes
			// itself once the session is open, or on an error, so the action runs only once.
			Session.StatusCallback statusCallback = new Session.StatusCallback() {
				@Override
				public void call(Session session, SessionState state, Exception exception) {
					if (session.isOpened()) {
						session.removeCallback(this);
						// GET_FRIENDS and SEND_MESSAGE have no branch here, so for them an opened
						// session produces no listener call.
						if (type == RequestType.PUBLISH)
							requestPublishPermissions(activity, session);
						else if (type == RequestType.GET_USER_ID)
							requestProfile(session, false);
						else if (type == RequestType.GET_MY_PROFILE)
							requestProfile(session, true);
						else if (type == RequestType.GET_TOKEN) {
							if (mListener != null) {
								mListener.onSuccess(session.getAccessToken());
							}
						}
					}
					else if (exception != null && mListener != null) {
						// States that are neither open nor carry an exception are ignored, so the
						// callback keeps waiting while the session is still opening.
						session.removeCallback(this);
						mListener.onError(exception != null ? exception.getMessage() : activity.getString(R.string.FB_auth_failed),
								false);
					}
				}
			};
			Session session = Session.getActiveSession();
			// A session that exists but is neither open nor closed is opened in place for reading.
			// In every other case openActiveSession is asked for an active session and may show
			// the login UI.
			if (session != null && !session.isOpened() && !session.isClosed()) {
				session.openForRead(new Session.OpenRequest(activity).setPermissions(BASIC_PERMISSIONS).setCallback(statusCallback));
			}
			else {
				Session.openActiveSession(activity, true, statusCallback);
			}
		}
	}

	/**
	 * These overrides only forward to UiLifecycleHelper, which keeps the active session in step
	 * with the host activity.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		mUiLifecycleHelper.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		mUiLifecycleHelper.onResume();
	}

	@Override
	public void onPause() {
		mUiLifecycleHelper.onPause();
	}

	@Override
	public void onStop() {
		mUiLifecycleHelper.onStop();
	}

	@Override
	public void onDestroy() {
		mUiLifecycleHelper.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		mUiLifecycleHelper.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Hands back the result of the login or permission dialog, so the session changes state
		// and the attached callbacks fire.
		mUiLifecycleHelper.onActivityResult(requestCode, resultCode, data);
	}

	private void requestPublishPermissions(final Activity activity, final Session session) {
		List<String> permissions = session.getPermissions();
		// If the publish permissions are already granted, the post goes out at once with no
		// dialog.
		if (permissions != null && permissions.containsAll(PUBLISH_PERMISSIONS)) {
			publish(session);
		}
		else {
			Session.StatusCallback statusCallback = new Session.StatusCallback() {
				@Override
				public void call(Session session, SessionState state, Exception exception) {
					// OPENED_TOKEN_UPDATED follows a permission request. The permission list is
					// checked again, and any other update is ignored while the callback keeps
					// waiting.
					if (state == SessionState.OPENED_TOKEN_UPDATED && session.getPermissions().containsAll(PUBLISH_PERMISSIONS)) {
						session.removeCallback(this);
						publish(session);
					}
					else if (exception != null || state.equals(SessionState.CLOSED) || state.equals(SessionState.CLOSED_LOGIN_FAILED)) {
						session.removeCallback(this);
						if (exception != null)
							exception.printStackTrace();
						if (mListener != null)
							mListener.onError(
									exception != null ? exception.getMessage() : activity.getString(R.string.FB_auth_failed), false);
					}
				}
			};
			// The callback is attached before the request, so the token update that the request
			// causes is not missed.
			session.addCallback(statusCallback);
			Session.NewPermissionsRequest rq = new Session.NewPermissionsRequest(activity, PUBLISH_PERMISSIONS);
			session.requestNewPublishPermissions(rq);
		}
	}

	@SuppressWarnings("deprecation")
	private void publish(Session session) {
		Request.Callback callback = new Request.Callback() {
			@Override
			public void onCompleted(com.facebook.Response response) {
			if (mListener != null) {
				if (response.getError() != null)
					mListener.onError(response.getError().toString(), false);
				else
					mListener.onSuccess(response);
			}
			// The active session is closed after every publish, so the next request has to open a
			// session again.
			Session session = Session.getActiveSession();
			session.close();
			}
		};
		Request rq;
		// A photo upload is used when mImage is set, otherwise a POST to /me/feed. The message is
		// added to either request's parameters.
		if (mImage != null)
			rq = Request.newUploadPhotoRequest(session, mImage, callback);
		else
			rq = new Request(session, "/me/feed", new Bundle(), HttpMethod.POST, callback);
		// getParameters gives the bundle that executeAsync sends, so putting the message into it
		// changes that request.
		Bundle rqBundle = rq.getParameters();
		if (mMessage != null)
			rqBundle.putString("message", mMessage);
		rq.executeAsync();
	}

	private void requestProfile(final Session session, final boolean full) {
		Request.GraphUserCallback cb = new Request.GraphUserCallback() {
			@Override
			public void onCompleted(GraphUser user, Response response) {
				if (mListener != null) {
					if (response.getError() != null)
						mListener.onError(response.getError().toString(), false);
					else {
						// A full request delivers a UserInfo with id, token, names, birthday,
						// picture URL and gender code. Otherwise only the id string is delivered.
						if (full)
							mListener.onSuccess(new UserInfo(user.getId(), session.getAccessToken(), user.getFirstName(), user
									.getLastName(), user.getName(), user.getBirthday(), getPictureUrl(user), getGender(user)));

						else
							mListener.onSuccess(user.getId());
					}
				}
			}
		};

		Request rq = Request.newMeRequest(session, cb);
		rq.executeAsync();

	}

	private int getGender(GraphUser user) {
		String g = (String) user.getProperty("gender");
		// "male" gives 0, "female" gives 1, and a missing or other value gives -1.
		return "male".equals(g) ? 0 : ("female".equals(g) ? 1 : -1);
	}

	private String getPictureUrl(GraphUser user) {
		// Builds the square profile-picture URL from the user id alone, with no request.
		return "http://graph.facebook.com/" + user.getId() + "/picture?type=square";
	}

	@Override
	public Intent getProfileViewIntent(String userId) {
		String packageName = "com.facebook.katana";
		String address;
		try {
			getActivity(false).getPackageManager().getApplicationInfo(packageName, 0);
			address = "fb://profile/" + userId;
		}
		catch (Exception e) {
			address = "http://facebook.com/" + userId;
		}
		Uri uri = Uri.parse(address);
		return new Intent(Intent.ACTION_VIEW, uri);
	};

	@Override
	public Intent getGroupViewIntent(String groupName) {
		// The group name is appended unchanged as the URL path.
		String address = "http://facebook.com/" + groupName;
		Uri uri = Uri.parse(address);
		return new Intent(Intent.ACTION_VIEW, uri);
	};

}
