// Stand-in for the Facebook SDK 3.x (the Graph API; not available here): answers each request at
// once with what the signed-in user would get.
package com.facebook;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.facebook.model.GraphUser;

import java.util.HashMap;
import java.util.Map;

/**
 * /me answers the signed-in user; a post or a photo upload keeps what it was given and succeeds.
 * The callback hears at once, on the calling thread.
 */
public class Request {
	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private final String mGraphPath;
	private final Bundle mParameters;
	private final Callback mCallback;
	private GraphUserCallback mUserCallback;
	private Bitmap mImage;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		mGraphPath = graphPath;
		mParameters = parameters;
		mCallback = callback;
	}

	public static Request newUploadPhotoRequest(Session session, Bitmap image, Callback callback) {
		Request request = new Request(session, "/me/photos", new Bundle(), HttpMethod.POST, callback);
		request.mImage = image;
		return request;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		Request request = new Request(session, "/me", new Bundle(), null, null);
		request.mUserCallback = callback;
		return request;
	}

	public Bundle getParameters() {
		return mParameters;
	}

	public void executeAsync() {
		if (mUserCallback != null) {
			Map<String, Object> me = new HashMap<String, Object>();
			me.put("id", Session.USER_ID);
			me.put("first_name", "Facebook");
			me.put("last_name", "User");
			me.put("name", "Facebook User");
			me.put("birthday", "01/01/1990");
			me.put("gender", "male");
			mUserCallback.onCompleted(new GraphUser(me), new Response());
		} else if (mCallback != null) {
			mCallback.onCompleted(new Response());
		}
	}
}
