/*
 * Signs into Facebook through its Android SDK session, then either posts the shared message with
 * an optional photo or fetches the signed-in user's id. makeRequest opens or reuses the active
 * session with the email read permission. Once the session is open, PUBLISH goes to
 * requestPublishPermissions, which asks for publish_stream if it is missing before calling
 * publish, and GET_PROFILE goes to requestProfileURL. Results and failures go to mListener, and
 * activity lifecycle calls are forwarded to a UiLifecycleHelper so the SDK can complete its login
 * flows.
 */
package com.obsaria.poputchik.sharing;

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

    private static final List<String> BASIC_PERMISSIONS = Arrays.asList("email");
    private static final List<String> PUBLISH_PERMISSIONS = Arrays.asList("publish_stream");
    private final String mAppID;
    /**
     * Created with the activity and no status callback; the forwarding methods below keep it in
     * step with the activity.
     */
    private UiLifecycleHelper mUiLifecycleHelper;

    public FacebookSharingHelper(Activity activity, String name, String appID) {
        super(activity, name);
        mAppID = appID;
        mUiLifecycleHelper = new UiLifecycleHelper(activity, null);
    }

    @Override
    protected void makeRequest(final RequestType type) {
        final Activity activity = getActivity(true);
        if(activity != null) {
            // Removes itself once the session opens or fails, so later state changes on the shared
            // session don't repeat the request; request types other than PUBLISH and GET_PROFILE
            // do nothing after login.
            Session.StatusCallback loginCallback = new Session.StatusCallback() {
                @Override
                public void call(Session session, SessionState state, Exception exception) {
                    if (session.isOpened()) {
                        session.removeCallback(this);
                        if(type == RequestType.PUBLISH) requestPublishPermissions(activity, session);
                        else if(type == RequestType.GET_PROFILE) requestProfileURL(session);
                    }
                    else if (exception != null && mListener != null) {
                        session.removeCallback(this);
                        mListener.onError(exception != null ? exception.getMessage() : activity.getString(R.string.FB_auth_failed), false);
                    }
                }
            };

            Session session = Session.getActiveSession();
            // An active session that is neither opened nor closed is opened for read with this
            // callback; otherwise openActiveSession creates or reopens one and allows the login
            // UI.
            if (session != null && !session.isOpened() && !session.isClosed()) session.openForRead(new Session.OpenRequest(activity).setPermissions(BASIC_PERMISSIONS).setCallback(loginCallback));
            else Session.openActiveSession(activity, true, loginCallback);
        }
    }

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
        // Lets the session process the results of its login and permission screens, which the
        // status callbacks depend on.
        mUiLifecycleHelper.onActivityResult(requestCode, resultCode, data);
    }

    private void requestPublishPermissions(final Activity activity, Session session) {
        List<String> permissions = session.getPermissions();
        // Posting goes straight ahead when all publish permissions are already granted; otherwise
        // a one-shot callback waits for the token update.
        if(permissions == null || !permissions.containsAll(PUBLISH_PERMISSIONS)) {
            final Session.StatusCallback statusCallback = new Session.StatusCallback() {
                @Override
                public void call(Session session, SessionState state, Exception exception) {
                    // Only a token update that now includes publish_stream counts as success. An
                    // exception or a closed or failed-login state reports an error, and any other
                    // state leaves the callback waiting.
                    if (state == SessionState.OPENED_TOKEN_UPDATED && session.getPermissions().containsAll(PUBLISH_PERMISSIONS)) {
                        session.removeCallback(this);
                        publish(session);
                    } else if (exception != null || state.equals(SessionState.CLOSED) || state.equals(SessionState.CLOSED_LOGIN_FAILED)) {
                        session.removeCallback(this);
                        if(exception != null) exception.printStackTrace();
                        if(mListener != null) mListener.onError(exception != null ? exception.getMessage() : activity.getString(R.string.FB_auth_failed), false);
                    }
                }
            };
            session.addCallback(statusCallback);
            Session.NewPermissionsRequest rq = new Session.NewPermissionsRequest(activity, PUBLISH_PERMISSIONS);
            session.requestNewPublishPermissions(rq);
        }
        else publish(session);
    }

    private void publish(Session session) {
        Request.Callback publishCallback = new Request.Callback() {
            @Override
            public void onCompleted(Response response) {
                if(mListener != null) {
                    if (response.getError() != null) mListener.onError(response.getError().toString(), false);
                    else mListener.onSuccess(response);
                }
                // The active session is closed once the post completes, whatever the outcome.
                Session.getActiveSession().close();
            }
        };
        Request rq;
        // With an image the photo upload request is used; without one the message is posted to
        // /me/feed. The message parameter is added to either request.
        if(mImage != null) rq = Request.newUploadPhotoRequest(session, mImage, publishCallback);
        else rq = new Request(session, "/me/feed", new Bundle(), HttpMethod.POST, publishCallback);
        Bundle params = rq.getParameters();
        if(mMessage != null) params.putString("message", mMessage);
        rq.executeAsync();
    }

    private void requestProfileURL(Session session) {
        Request.GraphUserCallback callback = new Request.GraphUserCallback() {
            @Override
            public void onCompleted(GraphUser user, Response response) {
                if(mListener != null) {
                    if (response.getError() != null) mListener.onError(response.getError().toString(), false);
                    else mListener.onSuccess(user.getId());
                }
            }
        };
        Request.newMeRequest(session, callback).executeAsync();
    }

    @Override
    public Intent getProfileViewIntent(String id) {
        String uri;
        try {
            getActivity(false).getPackageManager().getApplicationInfo("com.facebook.katana", 0);
            uri = "fb://profile/" + id;
        } catch (Exception e) {
            uri = "http://facebook.com/" + id;
        }

        Uri address = Uri.parse(uri);
        return new Intent(Intent.ACTION_VIEW, address);
    }

    @Override
    public Intent getGroupViewIntent(String id) {
        String uri = "http://facebook.com/" + id;
        Uri address = Uri.parse(uri);
        return new Intent(Intent.ACTION_VIEW, address);
    }
}
