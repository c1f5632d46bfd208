// Stand-in for the VK SDK 1.x (a social network; no served version has this API): the friends calls.
package com.vk.sdk.api.methods;

import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;

public class VKApiFriends {
	public VKRequest get(VKParameters parameters) {
		return new VKRequest("friends.get", parameters, VKRequest.HttpMethod.GET);
	}
}
