/*
 * Asks the user for a line of text, with an optional message and hint and a prefilled default
 * value. The factory stores the strings in the arguments and registers the dialog itself as the
 * handler for its cancel and OK buttons. getContent fills the input field and hides the message or
 * hint views when their text is empty. On confirm, onClick passes the typed text to the listener
 * given through setListener, then dismisses the dialog.
 */
package com.obsaria.poputchik.ui.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obsaria.poputchik.R;
import com.obsaria.poputchik.ui.PBaseDialogFragment;

public class TextInputDialog extends PBaseDialogFragment implements DialogInterface.OnClickListener {
    private final static String ARG_MESSAGE = "message";
    private final static String ARG_HINT = "hint";
    private final static String ARG_DEFAULT_TEXT = "deftext";
    private TextInputDialogListener mListener;
    private EditText mText;

    public static final TextInputDialog newInstance(Context ctx, String title, String message, String hint, String defaultText){
        TextInputDialog dialog = new TextInputDialog();
        dialog.putArg("title", title)
                .putArg(ARG_DEFAULT_TEXT, defaultText)
                .putArg(ARG_HINT, hint)
                .putArg(ARG_MESSAGE, message)
                .setButtons(dialog, getCancelBtn(ctx), getOkBtn(ctx));
        return dialog;
    }

    @Override
    protected View getContent(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_input, container, false);
        mText = (EditText)v.findViewById(R.id.dialog_input_field);
        // A missing default text falls back to "", which leaves the field empty.
        mText.setText(getArg(ARG_DEFAULT_TEXT, String.class, ""));
        // если нет сообщения, прячу его TextView
        String messageText = getArg(ARG_MESSAGE, String.class, "");
        TextView message = (TextView)v.findViewById(R.id.dialog_input_message);
        message.setVisibility(TextUtils.isEmpty(messageText) ? View.GONE : View.VISIBLE);
        message.setText(messageText);
        // аналогично с подсказкой
        String hintText = getArg(ARG_HINT, String.class, "");
        TextView hint = (TextView)v.findViewById(R.id.dialog_input_hint);
        hint.setVisibility(TextUtils.isEmpty(hintText) ? View.GONE : View.VISIBLE);
        hint.setText(hintText);
        return v;
    }



    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only which values 1 (submit) and 2 (cancel) are handled; any other value does nothing.
        switch (which) {
            case 1:
                // setListener must have been called before the user confirms, because mListener is
                // used here without a null check.
                mListener.onFinishInputText(dialog, mText.getText().toString());
                dialog.dismiss();
                break;
            case 2:
                // cancel() rather than dismiss() also notifies any cancel listener before the
                // dialog closes.
                dialog.cancel();
                break;
        }
    }

    public TextInputDialog setListener(TextInputDialogListener listener) {
        mListener = listener;
        return this;
    }

    public interface TextInputDialogListener {
        void onFinishInputText(DialogInterface dialog, String text);
    }

}
