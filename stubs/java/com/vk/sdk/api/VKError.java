// Stand-in for the VK SDK 1.x (a social network; no served version has this API): a failed call.
// The stand-in's calls do not fail.
package com.vk.sdk.api;

public class VKError {
	public String errorMessage;
}
