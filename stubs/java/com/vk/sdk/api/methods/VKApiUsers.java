// Stand-in for the VK SDK 1.x (a social network; no served version has this API): the users calls.
package com.vk.sdk.api.methods;

import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;

public class VKApiUsers {
	public VKRequest get(VKParameters parameters) {
		return new VKRequest("users.get", parameters, VKRequest.HttpMethod.GET);
	}
}
