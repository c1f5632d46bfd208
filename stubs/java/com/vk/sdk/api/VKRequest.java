// Stand-in for the VK SDK 1.x (a social network; no served version has this API): answers each call
// at once with what a signed-in user with a few friends would get.
package com.vk.sdk.api;

import com.vk.sdk.VKSdk;
import com.vk.sdk.api.model.VKApiPhoto;
import com.vk.sdk.api.model.VKApiUserFull;
import com.vk.sdk.api.model.VKPhotoArray;
import com.vk.sdk.api.model.VKUsersArray;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * "users.get" answers the signed-in user, "friends.get" three fixed friends,
 * "photos.saveWallPhoto" one new photo, and any other call a response with no model. The
 * parameters are not read.
 */
public class VKRequest {
	public enum HttpMethod {
		GET, POST
	}

	public enum VKProgressType {
		Download, Upload
	}

	public abstract static class VKRequestListener {
		public void onComplete(VKResponse response) {
		}

		public void onError(VKError error) {
		}

		public void onProgress(VKProgressType progressType, long bytesLoaded, long bytesTotal) {
		}

		public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {
		}
	}

	private static int sLastPhotoId;

	private final String mMethodName;

	public VKRequest(String methodName, VKParameters parameters, HttpMethod httpMethod) {
		mMethodName = methodName;
	}

	/** The listener hears at once, on the calling thread. */
	public void executeWithListener(VKRequestListener listener) {
		VKResponse response = new VKResponse();
		if ("users.get".equals(mMethodName)) {
			VKUsersArray users = new VKUsersArray();
			users.add(user(Integer.parseInt(VKSdk.getAccessToken().userId), "VK", "User", 2, "1.1.1990"));
			response.parsedModel = users;
		} else if ("friends.get".equals(mMethodName)) {
			VKUsersArray friends = new VKUsersArray();
			friends.add(user(1000002, "Anna", "Smirnova", 1, "12.3.1992"));
			friends.add(user(1000003, "Ivan", "Petrov", 2, "5.7.1988"));
			friends.add(user(1000004, "Sergey", "Ivanov", 2, "21.11.1990"));
			response.parsedModel = friends;
		} else if ("photos.saveWallPhoto".equals(mMethodName)) {
			VKApiPhoto photo = new VKApiPhoto();
			photo.id = ++sLastPhotoId;
			VKPhotoArray photos = new VKPhotoArray();
			photos.add(photo);
			response.parsedModel = photos;
		}
		listener.onComplete(response);
	}

	private static VKApiUserFull user(int id, String firstName, String lastName, int sex, String birthday) {
		Map<String, Object> json = new HashMap<String, Object>();
		json.put("id", id);
		json.put("first_name", firstName);
		json.put("last_name", lastName);
		json.put("sex", sex);
		json.put("bdate", birthday);
		return new VKApiUserFull(new JSONObject(json));
	}
}
