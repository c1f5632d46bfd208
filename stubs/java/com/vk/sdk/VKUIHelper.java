// Stand-in for the VK SDK 1.x (sign-in; no served version has this API): the stand-in opens no
// screens, so there is nothing to follow.
package com.vk.sdk;

import android.app.Activity;
import android.content.Intent;

public class VKUIHelper {
	private VKUIHelper() {
	}

	public static void onResume(Activity activity) {
	}

	public static void onDestroy(Activity activity) {
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
