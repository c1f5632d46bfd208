/*
 * Static helpers for profile screens: confirmation and notice dialogs built through a DialogModel,
 * avatar urls resolved against the configured API host, dialing a phone number, loading the
 * signed-in user from the content provider, and small checks and formatting on a User. The
 * confirmation dialogs run the caller's Runnable only when the positive button is pressed and do
 * nothing on any other button. The class is abstract and its members are static, so it is used
 * without instances.
 */
package com.obsaria.poputchik.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.obsaria.poputchik.BaseActivity;
import com.obsaria.poputchik.PoputchikApp;
import com.obsaria.poputchik.R;
import com.obsaria.poputchik.db.PoputchikProvider;
import com.obsaria.poputchik.db.User;
import com.obsaria.poputchik.preferences.HostPortManager;

public abstract class ProfileUtils {
    /** User with no phone filled. */
    public static void showDialogUserDoesntFillPhone(
            final BaseActivity activity) {
        // The title and the first button label are null, leaving only the OK label; the listener
        // ignores the click.
        activity.dialogModel()
                .getButtonDialog(
                        null,
                        activity.getString(R.string.user_doesnt_fill_phone),
                        new String[] {
                        null, activity.getString(android.R.string.ok)
                        }, true, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                            }
                        }).show();
    }

    /** Shows a confirmation deleting Bid dialog. */
    public static void showDialogBidCancel(final Context context,
            final String userName, DialogModel dialogModel, final Runnable onConfirmed) {
        Utils.notNull(context, userName, dialogModel, onConfirmed);
        dialogModel
                .getButtonDialog(
                        context.getString(R.string.profile_screen_confirmation),
                        context.getString(R.string.profile_screen_cancel_my_request),
                        new String[] {
                                context.getString(R.string.common_yes), context.getString(R.string.common_no)
                        }, true, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only BUTTON_POSITIVE runs onConfirmed; any other which value
                                // falls to default and does nothing.
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        onConfirmed.run();
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }).show();
    }

    /** Shows a confirmation bid rejection dialog. */
    public static void showDialogBidReject(
            final BaseActivity activity, final String userName,
            final Runnable onConfirmed) {
        activity.dialogModel()
                .getButtonDialog(
                        activity.getString(R.string.profile_screen_confirmation),
                        activity.getString(
                                R.string.profile_screen_reject_user_request, userName),
                        new String[] {
                                activity.getString(R.string.common_yes),
                                activity.getString(R.string.common_no)
                        }, true, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        onConfirmed.run();
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }).show();
    }

    // Members the older screens call.

    /**
     * An avatar url from the server is a path on the API host; a full url (http..., drawable://...)
     * is kept.
     */
    public static String userAvatarUrl(Context context, String url) {
        if (url == null || url.contains("://")) {
            return url;
        }
        Utils.Touple2<String, Integer> hostPort = HostPortManager.INSTANCE.getHostAndPort(context);
        return "http://" + hostPort.first + ":" + hostPort.second + (url.startsWith("/") ? "" : "/") + url;
    }

    /**
     * A "drawable://<resource id>" url, which the image loader shows as it is.
     */
    public static boolean isLocalDrawableUrl(String url) {
        // A null url is not local.
        return url != null && url.startsWith("drawable://");
    }

    public static void startPhoneIntent(String phone, Activity activity) {
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    /**
     * The signed-in user as the content provider keeps it, or null.
     */
    public static User getCurrentUser(Activity activity) {
        // Selects the user row by appending the current user's id as a path segment to USER_URI.
        Cursor cursor = activity.getContentResolver().query(PoputchikProvider.USER_URI.buildUpon()
                .appendPath(String.valueOf(PoputchikApp.getCurrentUserId(activity))).build(), null, null, null, null);
        // A null cursor or an empty result both give null; the empty cursor is closed here.
        if (cursor == null) {
            return null;
        }
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }
        User user = new User();
        user.getDataFromCursor(cursor, true, true);
        return user;
    }

    /**
     * The old profile keeps the mobile phone only once it is confirmed by SMS.
     */
    public static boolean userPhoneConfirmed(User user) {
        // Any non-empty mobile phone counts as confirmed; null and "" do not.
        return !TextUtils.isEmpty(user.getMobilePhone());
    }

    /**
     * A car type is a car brand id; -1 (or 0, when the reply left it out) means no car.
     */
    public static boolean userHasCar(User user) {
        // Only positive ids count, so both -1 and 0 mean no car.
        return user.getCarType() > 0;
    }

    /**
     * "First Last", or the anonymous name when both are empty.
     */
    public static String getName(Activity activity, String firstName, String lastName) {
        // trim drops the separator space when one side is empty, e.g. "Ann" and "" give "Ann";
        // when both are empty or blank the result is empty and the anonymous string resource is
        // used.
        String name = (Utils.getString(firstName, "") + " " + Utils.getString(lastName, "")).trim();
        return name.isEmpty() ? activity.getString(R.string.anonymous) : name;
    }
}
