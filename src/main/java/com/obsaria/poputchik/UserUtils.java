/*
 * Helpers for the signed-in user, all static. The current user is loaded from the content provider
 * by the id that PoputchikApp stores. Guest status means the stored login equals the guest login
 * constant. Features blocked for guests call showDialogDoYouWantRegister, which offers
 * registration and tells the caller whether to stop.
 */
package com.obsaria.poputchik;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import com.obsaria.poputchik.db.PoputchikProvider;
import com.obsaria.poputchik.db.User;
import com.obsaria.poputchik.reg.RegActivity_1_5;
import com.obsaria.poputchik.utils.Utils;

public class UserUtils {
	public static final String GUEST_PASSWORD = "12345";
	public static final String GUETS_LOGIN = "anonymous@anonymous.com";

	private UserUtils() {

	}

	public static boolean isUserProfileFilled(Context context) {
		Utils.notNullObject(context);

		User user = getUser(context);
		return isUserProfileFilled(user);
	}

	/**
	 * A profile counts as filled when it has a first or last name plus a mobile phone. First "A",
	 * empty last name and phone "1" gives true; both names empty gives false whatever the phone.
	 */
	public static boolean isUserProfileFilled(User user) {
		boolean result = false;
		Utils.notNullObject(user);

		if (user != null) {
			boolean isNameFilled = !TextUtils.isEmpty(user.getFirstName());
			boolean isLastNameFilled = !TextUtils.isEmpty(user.getLastName());
			boolean isMobilePhoneFilled = !TextUtils.isEmpty(user.getMobilePhone());

			if ((isNameFilled || isLastNameFilled) &&
					isMobilePhoneFilled) {
				result = true;
			}
		}

		return result;
	}

	public static boolean isUserGuest(Context context) {
		Utils.notNullObject(context);
		return GUETS_LOGIN.equals(PoputchikApp.getLogin(context));
	}

	/**
	 * Queries the user row with the current user id appended to the user URI and fills a new User
	 * from the cursor.
	 */
	public static User getUser(Context context) {
		Utils.notNullObject(context);

		int currentUserId = PoputchikApp.getCurrentUserId(
				context);

		Cursor cursor = context.getContentResolver().query(
				PoputchikProvider.USER_URI.buildUpon().appendPath(String.valueOf(
						currentUserId)).build(),
				null,
				null,
				null,
				null
		);

		User u = new User();
		u.getDataFromCursor(cursor, true, true);
		return u;
	}

	/**
	 * Gives an empty string for a null user; otherwise first and last name are joined with a
	 * single space.
	 */
	public static String getUserNames(User user) {
		String names = "";
		if (user != null) {
			names = Utils.join(
					" ",
					new String[]{
							user.getFirstName(),
							user.getLastName(),
					}
			);
		}
		return names;
	}

	/**
	 * For guests, shows a yes/no dialog and returns true so that the caller skips the guarded
	 * action; "yes" opens the registration activity for a result. For other users it shows nothing
	 * and returns false.
	 */
	public static boolean showDialogDoYouWantRegister(final BaseActivity activity) {
		Utils.notNullObject(activity);

		boolean handled = isUserGuest(activity);
		if (handled) {
			try {
				DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (DialogInterface.BUTTON_POSITIVE == which) {
							activity.startActivityForResult(
									new Intent(activity, RegActivity_1_5.class), 7);
						}
					}
				};

				activity
						.dialogModel()
						.getButtonDialog(
								R.string.app_name,
								R.string.common_guest_dialog_func_unavailable_in_guest_mode,
								new int[]{
										R.string.common_yes,
										R.string.common_no,
								},
								true,
								onClick
						).show();
			} catch (Exception e) {
			}
		}

		return handled;
	}
}
