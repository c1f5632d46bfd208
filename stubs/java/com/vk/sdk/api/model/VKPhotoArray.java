// Stand-in for the VK SDK 1.x (a social network; no served version has this API): a list of photos.
package com.vk.sdk.api.model;

public class VKPhotoArray extends VKList<VKApiPhoto> {
}
