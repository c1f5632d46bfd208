/*
 * Shared UI and string helpers: a short toast for incomplete input, a blue or red status dot on a
 * text field, a tag built from an id and a URL, and a null-or-empty string check.
 */
package com.obsaria.poputchik;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.TextView;
import android.widget.Toast;

public class AppUtils {
	public static void showToastDataNotReady(Context context) {
		Toast.makeText(context, R.string.login_screen_data_not_full_message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Shows the blue dot when isOk is true and the red dot otherwise, placed at the right edge of
	 * the text.
	 */
	public static void setStateDrawable(TextView editText, boolean isOk) {
		Drawable drawable = editText.getResources().getDrawable(
				isOk? R.drawable.common_ic_point_blue: R.drawable.common_ic_point_red);
		// setCompoundDrawables draws nothing unless the drawable already has bounds, so the
		// intrinsic size is set first.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		editText.setCompoundDrawables(null, null, drawable, null);
	}

	public static String createTag(int id, String url) {
		// A null URL counts as empty: id 5 with URL "a/b" gives "5a/b", and id 5 with a null URL
		// gives "5".
		return String.format("%d%s", id, url == null? "": url);
	}

	public static boolean stringIsNullOrEmpty(String string) {
		return string == null ||
			string.isEmpty();
	}
}
