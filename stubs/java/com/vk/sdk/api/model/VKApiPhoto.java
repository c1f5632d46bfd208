// Stand-in for the VK SDK 1.x (a social network; no served version has this API): an uploaded photo.
package com.vk.sdk.api.model;

public class VKApiPhoto extends VKApiModel {
	public int id;
}
