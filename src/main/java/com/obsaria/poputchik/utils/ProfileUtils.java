package com.obsaria.poputchik.utils;

import android.content.Context;
import android.content.DialogInterface;

import com.obsaria.poputchik.BaseActivity;
import com.obsaria.poputchik.R;

public abstract class ProfileUtils {
    /** User with no phone filled. */
    public static void showDialogUserDoesntFillPhone(
            final BaseActivity activity) {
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
}
