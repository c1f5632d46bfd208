// Stand-in for the VK SDK 1.x (a social network; no served version has this API): the arguments of
// a call.
package com.vk.sdk.api;

import java.util.HashMap;

public class VKParameters extends HashMap<String, Object> {
	public VKParameters() {
	}

	/** Takes names and values in turn: from("owner_id", 5, "message", "hi"). */
	public static VKParameters from(Object... args) {
		VKParameters parameters = new VKParameters();
		for (int i = 0; i + 1 < args.length; i += 2) {
			parameters.put((String) args[i], args[i + 1]);
		}
		return parameters;
	}
}
