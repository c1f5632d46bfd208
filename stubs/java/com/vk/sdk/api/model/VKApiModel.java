// Stand-in for the VK SDK 1.x (a social network; no served version has this API): a model parsed
// from a JSON answer.
package com.vk.sdk.api.model;

import org.json.JSONObject;

public class VKApiModel {
	/** The JSON the model was parsed from. */
	public JSONObject fields;
}
