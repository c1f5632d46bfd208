// Stand-in for the VK SDK 1.x (a social network; no served version has this API): the answer to a
// call.
package com.vk.sdk.api;

public class VKResponse {
	/** The answer as a model, or null for calls that answer none. */
	public Object parsedModel;
}
