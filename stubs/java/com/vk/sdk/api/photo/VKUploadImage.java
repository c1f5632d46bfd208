// Stand-in for the VK SDK 1.x (a social network; no served version has this API): an image to
// upload. The stand-in uploads nothing, so nothing is kept.
package com.vk.sdk.api.photo;

import android.graphics.Bitmap;

public class VKUploadImage {
	public VKUploadImage(Bitmap image, VKImageParameters parameters) {
	}
}
