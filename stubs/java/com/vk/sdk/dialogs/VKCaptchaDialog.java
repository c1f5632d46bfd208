// Stand-in for the VK SDK 1.x (sign-in; no served version has this API): the stand-in asks no
// captcha, so the dialog shows nothing.
package com.vk.sdk.dialogs;

import com.vk.sdk.api.VKError;

public class VKCaptchaDialog {
	public VKCaptchaDialog(VKError captchaError) {
	}

	public void show() {
	}
}
