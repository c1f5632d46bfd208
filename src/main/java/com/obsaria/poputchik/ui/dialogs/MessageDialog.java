package com.obsaria.poputchik.ui.dialogs;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obsaria.poputchik.R;
import com.obsaria.poputchik.ui.PBaseDialogFragment;

public class MessageDialog extends PBaseDialogFragment {
    public static final String ARG_MESSAGE = "message";
    public static final String ARG_VIEWS = "views";

    /**
     * Create new Message dialog.
     * Custom layouts given in {@code views} are added to the dialog below the message.
     *
     * @param title   Title of dialog.
     * @param message Message to show; the message view is hidden when it is null.
     * @param views   Layout resource IDs of custom layouts to add.
     * @return New instance of Message dialog.
     */
    public static MessageDialog newInstance(String title, String message, int... views) {
        MessageDialog dialog = new MessageDialog();
        dialog.putArg("title", title).putArg(ARG_MESSAGE, message);
        // With no varargs Java passes an empty array, so the argument is still stored and nothing
        // is inflated. Null comes only from an explicit null.
        if (views != null) {
            dialog.putJsonArg(ARG_VIEWS, views);
        }
        return dialog;
    }

    @Override
    protected View getContent(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_message, container, false);
        TextView msg = (TextView) v.findViewById(R.id.dialog_message);
        if (getMessage() != null) {
            msg.setText(getMessage());
        } else {
            msg.setVisibility(View.GONE);
        }
        LinearLayout viewsHolder = (LinearLayout) v.findViewById(R.id.dialog_custom_views_holder);
        if (hasArg(ARG_VIEWS)) {
            // Layouts are inflated in the given order, each attached to the holder below the
            // message.
            for (int viewId : getJsonArg(ARG_VIEWS, int[].class)) {
                inflater.inflate(viewId, viewsHolder, true);
            }
        }
        return v;
    }

    /**
     * Subclasses may override this to supply a message other than the stored string.
     */
    protected CharSequence getMessage() {
        return getArg(ARG_MESSAGE, String.class);
    }
}
