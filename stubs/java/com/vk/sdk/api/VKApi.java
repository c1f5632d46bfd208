// Stand-in for the VK SDK 1.x (a social network; no served version has this API): the calls the app
// makes.
package com.vk.sdk.api;

import com.vk.sdk.api.methods.VKApiFriends;
import com.vk.sdk.api.methods.VKApiUsers;
import com.vk.sdk.api.methods.VKApiWall;
import com.vk.sdk.api.photo.VKUploadImage;

public class VKApi {
	private VKApi() {
	}

	public static VKApiUsers users() {
		return new VKApiUsers();
	}

	public static VKApiFriends friends() {
		return new VKApiFriends();
	}

	public static VKApiWall wall() {
		return new VKApiWall();
	}

	/** The image is not sent anywhere; the request answers a new photo id. */
	public static VKRequest uploadWallPhotoRequest(VKUploadImage image, long userId, int groupId) {
		return new VKRequest("photos.saveWallPhoto", VKParameters.from("user_id", userId, "group_id", groupId), VKRequest.HttpMethod.POST);
	}
}
