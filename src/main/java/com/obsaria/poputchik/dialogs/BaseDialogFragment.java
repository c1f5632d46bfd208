/*
 * Builds every dialog from the shared dialog_base layout, which has four optional blocks: title,
 * message, custom content and buttons. onCreateView calls getTitle, getMessage, getContent and
 * getButtons in that order, and makes a block visible only when its hook returns a value.
 * Subclasses store their inputs in the fragment arguments through putArgs in a static factory,
 * then read them back with getArg inside the hooks. An optional DialogListener is told about
 * dismiss and cancel after the framework has handled them.
 */
package com.obsaria.poputchik.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obsaria.poputchik.R;

public class BaseDialogFragment extends DialogFragment {

    /**
     * A no-op listener to extend when only some callbacks matter.
     */
    public static class SimpleDialogListener implements DialogListener {

        @Override
        public void onDismiss(DialogFragment dialogFragment) {

        }

        @Override
        public void onCancel(DialogFragment dialogFragment) {

        }
    }

    public static interface DialogListener {

        void onDismiss(DialogFragment dialogFragment);

        void onCancel(DialogFragment dialogFragment);

    }

    private View llTitleBlock;
    private FrameLayout flContent;
    private FrameLayout flButtons;

    private TextView tvMessage;

    /**
     * One listener serves dismiss, cancel and, in subclasses, button events; those subclasses cast
     * it to their own listener type.
     */
    private DialogListener mListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_FRAME removes the platform frame, so dialog_base draws the whole dialog, themed
        // by JEM2_Dialog.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.JEM2_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rv = getActivity().getLayoutInflater().inflate(R.layout.dialog_base, container);

        llTitleBlock = rv.findViewById(R.id.llTitle);

        CharSequence title = getTitle();
        if (title != null) {
            ((TextView) rv.findViewById(R.id.tvTitleText)).setText(title);
            llTitleBlock.setVisibility(View.VISIBLE);
        }

        // The view is kept in a field so getMessageView can return it after creation; before
        // onCreateView it is null.
        tvMessage = (TextView) rv.findViewById(R.id.tvMessage);

        CharSequence message = getMessage();
        if (message != null) {
            tvMessage.setText(message);
            tvMessage.setVisibility(View.VISIBLE);
        }

        flContent = (FrameLayout) rv.findViewById(R.id.flContent);
        View contentView = getContent();
        if (contentView != null) {
            flContent.addView(contentView);
            flContent.setVisibility(View.VISIBLE);
        }

        flButtons = (FrameLayout) rv.findViewById(R.id.flButtons);
        View buttonsView = getButtons();
        if (buttonsView != null) {
            flButtons.addView(buttonsView);
            flButtons.setVisibility(View.VISIBLE);
        }

        return rv;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The framework dismissal runs first, and only then is the listener told.
        super.onDismiss(dialog);
        if (mListener != null) {
            mListener.onDismiss(this);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (mListener != null) {
            mListener.onCancel(this);
        }
    }

    public void setListener(DialogListener listener) {
        this.mListener = listener;
    }

    protected DialogListener getListener() {
        return mListener;
    }

    /**
     * Takes alternating key and value pairs: putArgs("title", "Hi", "items", arr) does
     * putString("title", "Hi") and putStringArray("items", arr), merged into any existing
     * arguments. Keys must be Strings or the cast throws. A null value skips its key, and a
     * trailing key with no value is dropped. Values other than String, Integer, Parcelable or
     * String[] throw IllegalArgumentException.
     */
    protected void putArgs(Object... args) {
        Bundle dialogArgs = getArguments();
        String fieldName = null;
        if (dialogArgs == null) {
            dialogArgs = new Bundle();
        }
        for (Object arg : args) {
            if (fieldName == null) {
                fieldName = (String) arg;
            } else {
                if (arg != null) {
                    if (arg instanceof String) {
                        dialogArgs.putString(fieldName, (String) arg);
                    } else if (arg instanceof Integer) {
                        dialogArgs.putInt(fieldName, ((Integer) arg).intValue());
                    } else if (arg instanceof Parcelable) {
                        dialogArgs.putParcelable(fieldName, (Parcelable) arg);
                    } else if (arg instanceof String[]) {
                        dialogArgs.putStringArray(fieldName, (String[]) arg);
                    } else {
                        throw new IllegalArgumentException("Non-null argument must be either String or Parcelable!");
                    }
                }
                // fieldName is reset after every value, null or not, so the next element is read
                // as a key.
                fieldName = null;
            }
        }
        setArguments(dialogArgs);
    }

    /**
     * The unchecked cast lets the caller's target type decide, so a type mismatch shows up as
     * ClassCastException where the result is used. Returns null when there are no arguments or the
     * key is absent.
     */
    @SuppressWarnings("unchecked")
    public <T> T getArg(String fieldName) {
        return getArguments() != null ? (T) getArguments().get(fieldName) : null;
    }

    /**
     * These hooks return null, which leaves the matching block unfilled; subclasses override only
     * the ones they need.
     */
    protected CharSequence getTitle() {
        return null;
    }

    protected CharSequence getMessage() {
        return null;
    }

    protected View getContent() {
        return null;
    }

    protected View getButtons() {
        return null;
    }

    public TextView getMessageView() {
        return tvMessage;
    }
}
