// Stand-in for the VK SDK 1.x (a social network; no served version has this API): how an image is
// encoded for upload. The stand-in uploads nothing, so nothing is kept.
package com.vk.sdk.api.photo;

public class VKImageParameters {
	private VKImageParameters() {
	}

	public static VKImageParameters jpgImage(float quality) {
		return new VKImageParameters();
	}
}
