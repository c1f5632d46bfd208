/*
 * Creates Android dialogs and toasts for one Context and tracks the dialogs it created so they can
 * be closed together. Every dialog builder ends in pushAndReturnDialog, which first dismisses and
 * forgets all earlier dialogs. As a result only the newest dialog stays tracked, and creating one
 * closes any this instance was showing. Methods only create dialogs; the caller must call show().
 * Overloads differ in string versus resource-id text, message versus custom view, and which
 * buttons and listeners are set.
 */
package com.obsaria.poputchik.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.obsaria.poputchik.R;

import java.util.ArrayList;
import java.util.List;

public class DialogModel {
    /**
     * Helper named after this class's simple name via the Debug(Object) constructor.
     */
    Debug debug = new Debug(this) {
        protected boolean isDBG() {
            return true;
        }
    };
    private final Context mContext;
    /**
     * Dialogs that dismiss() will close; after each pushAndReturnDialog it holds exactly the new
     * dialog.
     */
    private final List<Dialog> mDialogList;

    public static interface InputListener {
        void onInput(String input);
    }

    public static interface TwoInputListener {
        void onTwoInput(String mail, String password);
    }

    public DialogModel(Context context) {
        mContext = context;
        mDialogList = new ArrayList<Dialog>();
    }

    /**
     * Order matters: dismissing and clearing first means the new dialog is added afterwards and is
     * not closed by its own push.
     */
    private Dialog pushAndReturnDialog (Dialog dialog) {
        dismiss();
        mDialogList.add(dialog);
        return dialog;
    }

    /**
     * Items call onItemClick. The neutral button's listener is empty, but AlertDialog closes after
     * any button click, so it works as a close button. A null or empty title is simply omitted;
     * null labels, listener or neutral label throw IllegalArgumentException.
     */
    public Dialog getListDialog (String title, String[] lables, DialogInterface.OnClickListener onItemClick, String neutralLable) {
        if (lables == null || onItemClick == null || neutralLable == null) {
            throw new IllegalArgumentException("getListDialog() bad params");
        }

        Dialog dialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setItems(lables, onItemClick);
        builder.setCancelable(true);
        builder.setNeutralButton(neutralLable, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialog = builder.create();
        return pushAndReturnDialog(dialog);
    }

    /**
     * Same list dialog with no button; being cancelable, the back key closes it.
     */
    public Dialog getListDialog (String title, String[] lables, DialogInterface.OnClickListener onItemClick) {
        if (lables == null || onItemClick == null) {
            throw new IllegalArgumentException("getListDialog() bad params");
        }

        Dialog dialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setItems(lables, onItemClick);
        builder.setCancelable(true);
        dialog = builder.create();
        return pushAndReturnDialog(dialog);
    }

    /**
     * Not cancelable, so it stays until dismiss() runs or another dialog from this instance
     * replaces it. A null message throws IllegalArgumentException.
     */
    public Dialog getWaitingDialog (String waitMsg) {
        if (waitMsg == null)
            throw new IllegalArgumentException();

        Dialog dialog;
        ProgressDialog pd = new ProgressDialog(mContext);
        pd.setMessage(waitMsg);
        pd.setCancelable(false);
        dialog = pd;
        return pushAndReturnDialog(dialog);
    }

    /**
     * Uses the common_waiting_dialog_message resource and lets the user cancel.
     */
    public Dialog getWaitingDialog () {
        Dialog dialog;
        String message = mContext.getString(R.string.common_waiting_dialog_message);
        ProgressDialog pd = new ProgressDialog(mContext);
        pd.setMessage(message);
        pd.setCancelable(true);
        dialog = pd;
        return pushAndReturnDialog(dialog);
    }

    /**
     * Default resource message with caller-chosen cancelability.
     */
    public Dialog getWaitingDialog (boolean isCancelable) {
        Dialog dialog;
        String message = mContext.getString(R.string.common_waiting_dialog_message);
        ProgressDialog pd = new ProgressDialog(mContext);
        pd.setMessage(message);
        pd.setCancelable(isCancelable);
        dialog = pd;
        return pushAndReturnDialog(dialog);
    }

    /**
     * Caller text and cancelability; a null message throws IllegalArgumentException.
     */
    public Dialog getWaitingDialog (String waitMsg, boolean isCancelable) {
        if (waitMsg == null)
            throw new IllegalArgumentException();

        Dialog dialog;
        ProgressDialog pd = new ProgressDialog(mContext);
        pd.setMessage(waitMsg);
        pd.setCancelable(isCancelable);
        dialog = pd;
        return pushAndReturnDialog(dialog);
    }

    /**
     * All four arguments must be non-null, or notNullOrThrow throws NullPointerException. An empty
     * title passes the check and is just not set. The single positive button is labelled
     * cancelText and calls onClick.
     */
    public Dialog getInfoDialog(String titleText, String messageText, String cancelText, boolean isCancelable, DialogInterface.OnClickListener onClick) {
        notNullOrThrow(titleText, messageText, cancelText, onClick);
        Dialog dialog;
        AlertDialog.Builder adb = new AlertDialog.Builder(mContext);
        if (!TextUtils.isEmpty(titleText)) {
            adb.setTitle(titleText);
        }
        adb.setMessage(messageText);
        adb.setCancelable(isCancelable);
        adb.setPositiveButton(cancelText, onClick);
        dialog = adb.create();
        return pushAndReturnDialog(dialog);
    }

    /**
     * Positive button labelled with common_yes; its listener does nothing, so the click only
     * closes the dialog.
     */
    private Dialog getInfoDialog(String titleText, String messageText) {
        String cancelText = mContext.getString(R.string.common_yes);
        notNullOrThrow(titleText, messageText);
        Dialog dialog;
        AlertDialog.Builder adb = new AlertDialog.Builder(mContext);
        if (!TextUtils.isEmpty(titleText)) {
            adb.setTitle(titleText);
        }
        adb.setMessage(messageText);
        adb.setCancelable(true);
        adb.setPositiveButton(cancelText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialog = adb.create();
        return pushAndReturnDialog(dialog);
    }

    /**
     * Element 0 is the title; each later element that is neither null nor empty is appended with a
     * trailing newline. For example, {"T","a","","b"} gives title "T" and message "a\nb\n". Fewer
     * than two elements throw IllegalArgumentException.
     */
    public Dialog getInfoDialog(String[] textAndTitle) {
        if (textAndTitle.length < 2)
            throw new IllegalArgumentException("Need more args");
        String title = textAndTitle[0];
        StringBuilder sb = new StringBuilder();
        for (int i = 1, len = textAndTitle.length; i < len; ++i) {
            if (TextUtils.isEmpty(textAndTitle[i]))
                continue;
            sb.append(textAndTitle[i]).append('\n');
        }
        return getInfoDialog(title, sb.toString());
    }

    /**
     * Same joining as above, but with a common_yes button that calls onClick, and the dialog is
     * cancelable.
     */
    public Dialog getInfoDialog(String[] textAndTitle, DialogInterface.OnClickListener onClick) {
        if (textAndTitle.length < 2)
            throw new IllegalArgumentException("Need more args");
        String title = textAndTitle[0];
        StringBuilder sb = new StringBuilder();
        for (int i = 1, len = textAndTitle.length; i < len; ++i) {
            if (TextUtils.isEmpty(textAndTitle[i]))
                continue;
            sb.append(textAndTitle[i]).append('\n');
        }
        return getInfoDialog(title, sb.toString(), mContext.getString(R.string.common_yes), true, onClick);
    }

    /**
     * Same joining of title and lines; the result gets a common_cancel button.
     */
    public Dialog getErrorDialog(String[] textAndTitle) {
        if (textAndTitle.length < 2)
            throw new IllegalArgumentException("Need more args");
        String title = textAndTitle[0];
        StringBuilder sb = new StringBuilder();
        for (int i = 1, len = textAndTitle.length; i < len; ++i) {
            if (TextUtils.isEmpty(textAndTitle[i]))
                continue;
            sb.append(textAndTitle[i]).append('\n');
        }
        return getErrorDialog(title, sb.toString());
    }

    /**
     * Like the private info dialog, but the no-op button is labelled common_cancel.
     */
    private Dialog getErrorDialog(String titleText, String messageText) {
        String cancelText = mContext.getString(R.string.common_cancel);
        notNullOrThrow(titleText, messageText);
        Dialog dialog;
        AlertDialog.Builder adb = new AlertDialog.Builder(mContext);
        if (!TextUtils.isEmpty(titleText)) {
            adb.setTitle(titleText);
        }
        adb.setMessage(messageText);
        adb.setCancelable(true);
        adb.setPositiveButton(cancelText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialog = adb.create();
        return pushAndReturnDialog(dialog);
    }

    /**
     * Title comes from common_error_dialog_title; only messageText is checked for null.
     */
    public Dialog getErrorDialog(String messageText) {
        final String titleText = mContext.getString(R.string.common_error_dialog_title);
        final String cancelText = mContext.getString(R.string.common_cancel);
        notNullOrThrow(messageText);

        Dialog dialog;
        AlertDialog.Builder adb = new AlertDialog.Builder(mContext);
        if (!TextUtils.isEmpty(titleText)) {
            adb.setTitle(titleText);
        }
        adb.setMessage(messageText);
        adb.setCancelable(true);
        adb.setPositiveButton(cancelText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialog = adb.create();
        return pushAndReturnDialog(dialog);
    }

    /**
     * Toasts are not added to mDialogList, so dismiss() never affects them.
     */
    public Toast getErrorToast(String messageText) {
        return Utils.getToast(mContext, messageText, Toast.LENGTH_SHORT);
    }

    /**
     * Fixed error title and common_cancel label; the button calls onClick. A null message or
     * listener throws NullPointerException.
     */
    public Dialog getErrorDialog(String messageText, DialogInterface.OnClickListener onClick) {
        final String titleText = mContext.getString(R.string.common_error_dialog_title);
        final String cancelText = mContext.getString(R.string.common_cancel);
        notNullOrThrow(messageText, onClick);

        Dialog dialog;
        AlertDialog.Builder adb = new AlertDialog.Builder(mContext);
        if (!TextUtils.isEmpty(titleText)) {
            adb.setTitle(titleText);
        }
        adb.setMessage(messageText);
        adb.setCancelable(true);
        adb.setPositiveButton(cancelText, onClick);
        dialog = adb.create();
        return pushAndReturnDialog(dialog);
    }

    /**
     * The caller labels the button, which has an empty listener and so only closes the dialog.
     */
    public Dialog getInfoDialog(String titleText, String messageText, String cancelText) {
        notNullOrThrow(titleText, messageText, cancelText);

        Dialog dialog;
        AlertDialog.Builder adb = new AlertDialog.Builder(mContext);
        if (!TextUtils.isEmpty(titleText)) {
            adb.setTitle(titleText);
        }
        adb.setMessage(messageText);
        adb.setCancelable(true);
        final DialogInterface.OnClickListener onCLick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        };
        adb.setPositiveButton(cancelText, onCLick);
        dialog = adb.create();
        return pushAndReturnDialog(dialog);
    }

    /**
     * Labels map in order to positive, negative and neutral buttons; entries past the third are
     * ignored, and an empty array gives no buttons. All buttons share onClick, which tells them
     * apart by its which argument (BUTTON_POSITIVE and so on).
     */
    public Dialog getButtonDialog(String titleText, String messageText, String[] bNamesPosNegNeu, boolean isCancelable, DialogInterface.OnClickListener onClick) {
        Dialog dialog;
        if (messageText == null || bNamesPosNegNeu == null || onClick == null) {
            // When the labels array is null, its length appears as null in the message, because %d
            // prints a null argument as "null".
            throw new IllegalArgumentException(String.format("text:%s, lables:%s, onClick:%s, lables.length:%d", messageText, bNamesPosNegNeu, onClick,
                    bNamesPosNegNeu == null ? null : Integer.valueOf(bNamesPosNegNeu.length)));
        }

        AlertDialog.Builder adb = new AlertDialog.Builder(mContext);
        if (!TextUtils.isEmpty(titleText)) {
            adb.setTitle(titleText);
        }
        adb.setMessage(messageText);
        adb.setCancelable(isCancelable);
        int count = bNamesPosNegNeu.length;
        if (count > 0) {
            adb.setPositiveButton(bNamesPosNegNeu[0], onClick);
        }
        if (count > 1) {
            adb.setNegativeButton(bNamesPosNegNeu[1], onClick);
        }
        if (count > 2) {
            adb.setNeutralButton(bNamesPosNegNeu[2], onClick);
        }
        dialog = adb.create();
        return pushAndReturnDialog(dialog);
    }

    /**
     * Resource-id form: every id is resolved with getString, so each id must exist. A title
     * resolving to an empty string is skipped. Button mapping is the same as in the string form.
     */
    public Dialog getButtonDialog(int i_title, int i_messageText, int[] i_bNamesPosNegNeu, boolean isCancelable, DialogInterface.OnClickListener onClick) {
        Dialog dialog;
        if (i_bNamesPosNegNeu == null || onClick == null) {
            throw new IllegalArgumentException();
        }

        AlertDialog.Builder adb = new AlertDialog.Builder(mContext);

        String titleText = mContext.getString(i_title);
        String messageText = mContext.getString(i_messageText);
        if (!TextUtils.isEmpty(titleText)) {
            adb.setTitle(titleText);
        }
        adb.setMessage(messageText);
        adb.setCancelable(isCancelable);
        int count = i_bNamesPosNegNeu.length;
        if (count > 0) {
            adb.setPositiveButton(mContext.getString(i_bNamesPosNegNeu[0]), onClick);
        }
        if (count > 1) {
            adb.setNegativeButton(mContext.getString(i_bNamesPosNegNeu[1]), onClick);
        }
        if (count > 2) {
            adb.setNeutralButton(mContext.getString(i_bNamesPosNegNeu[2]), onClick);
        }

        dialog = adb.create();
        return pushAndReturnDialog(dialog);
    }

    /**
     * A custom view replaces the message; button mapping is the same as in the string form.
     */
    public Dialog getButtonDialog(
            String titleText,
            View customView,
            String[] bNamesPosNegNeu,
            boolean isCancelable,
            DialogInterface.OnClickListener onClick
    ) {
        Utils.notNull(titleText, customView, bNamesPosNegNeu, onClick);

        Dialog dialog;
        AlertDialog.Builder adb = new AlertDialog.Builder(mContext);

        if (!TextUtils.isEmpty(titleText)) {
            adb.setTitle(titleText);
        }
        adb.setView(customView);
        adb.setCancelable(isCancelable);
        int count = bNamesPosNegNeu.length;
        if (count > 0) {
            adb.setPositiveButton(bNamesPosNegNeu[0], onClick);
        }
        if (count > 1) {
            adb.setNegativeButton(bNamesPosNegNeu[1], onClick);
        }
        if (count > 2) {
            adb.setNeutralButton(bNamesPosNegNeu[2], onClick);
        }

        dialog = adb.create();
        return pushAndReturnDialog(dialog);
    }

    /**
     * onDismiss is registered as a cancel listener on the created dialog. It therefore runs when
     * the dialog is cancelled, e.g. by the back key, and not when a button closes it. A null
     * onDismiss leaves no listener.
     */
    public Dialog getButtonDialog(
            int i_titleText,
            View customView,
            int[] i_bNamesPosNegNeu,
            boolean isCancelable,
            DialogInterface.OnClickListener onClick,
            DialogInterface.OnCancelListener onDismiss
    ) {
        Utils.notNull(i_titleText, customView, i_bNamesPosNegNeu, onClick);

        AlertDialog dialog;
        AlertDialog.Builder adb = new AlertDialog.Builder(mContext);

        adb.setTitle(i_titleText);
        adb.setView(customView);
        adb.setCancelable(isCancelable);
        int count = i_bNamesPosNegNeu.length;
        if (count > 0) {
            adb.setPositiveButton(i_bNamesPosNegNeu[0], onClick);
        }
        if (count > 1) {
            adb.setNegativeButton(i_bNamesPosNegNeu[1], onClick);
        }
        if (count > 2) {
            adb.setNeutralButton(i_bNamesPosNegNeu[2], onClick);
        }
        dialog = adb.create();
        if (onDismiss != null) {
            dialog.setOnCancelListener(onDismiss);
        }
        return pushAndReturnDialog(dialog);
    }

    /**
     * The same with no cancel listener.
     */
    public Dialog getButtonDialog(int i_titleText, View customView, int[] i_bNamesPosNegNeu,
            boolean isCancelable, DialogInterface.OnClickListener onClick) {
        // Passes a null cancel listener, so none is registered.
        return getButtonDialog(i_titleText, customView, i_bNamesPosNegNeu, isCancelable, onClick, null);
    }

    /**
     * Sets both a message and a custom view, and does not check its arguments: a null id array
     * throws NullPointerException at length. The cancel listener goes on the builder, so it is set
     * before create().
     */
    public Dialog getButtonDialog(
            int i_titleText,
            int i_messageText,
            View customView,
            int[] i_bNamesPosNegNeu,
            boolean isCancelable,
            DialogInterface.OnClickListener onClick,
            DialogInterface.OnCancelListener onDismiss
    ) {
        AlertDialog dialog;
        AlertDialog.Builder adb = new AlertDialog.Builder(mContext)
                .setTitle(i_titleText)
                .setView(customView)
                .setMessage(i_messageText)
                .setCancelable(isCancelable);

        int count = i_bNamesPosNegNeu.length;
        if (count > 0) {
            adb.setPositiveButton(i_bNamesPosNegNeu[0], onClick);
        }
        if (count > 1) {
            adb.setNegativeButton(i_bNamesPosNegNeu[1], onClick);
        }
        if (count > 2) {
            adb.setNeutralButton(i_bNamesPosNegNeu[2], onClick);
        }

        if (onDismiss != null) {
            adb.setOnCancelListener(onDismiss);
        }
        return pushAndReturnDialog(adb.create());
    }

    /**
     * Only dialogs still showing are dismissed. Any exception from dismiss is ignored so the loop
     * always reaches clear(). The list is then emptied, including dialogs that were not showing.
     */
    public void dismiss() {
        for (Dialog d : mDialogList) {
            if (d.isShowing()) {
                try {
                    d.dismiss();
                } catch (Exception e) {
                }
            }
        }
        mDialogList.clear();
    }

    /**
     * A null varargs array throws IllegalArgumentException, and any null element throws
     * NullPointerException. A single null String argument is wrapped in a one-element array, so it
     * hits the second case.
     */
    public static void notNullOrThrow(Object... objects) {
        if (objects == null)
            throw new IllegalArgumentException();
        for (Object o : objects) {
            if (o == null) {
                throw new NullPointerException();
            }
        }
    }
}
