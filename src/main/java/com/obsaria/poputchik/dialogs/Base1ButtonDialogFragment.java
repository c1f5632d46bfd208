/*
 * Adds a single button to BaseDialogFragment whose click goes to the listener's onButtonPressed;
 * the bundled simple listener only dismisses the dialog.
 */
package com.obsaria.poputchik.dialogs;

import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;

import com.obsaria.poputchik.R;

public class Base1ButtonDialogFragment extends BaseDialogFragment {

    public static class SimpleButtonsDialogListener extends SimpleDialogListener implements ButtonsDialogListener {

        @Override
        public void onButtonPressed(DialogFragment dialogFragment) {
            dialogFragment.dismiss();
        }

    }

    public static interface ButtonsDialogListener extends DialogListener {
        void onButtonPressed(DialogFragment dialogFragment);
    }

    /**
     * The listener passed to setListener must implement ButtonsDialogListener, or the cast in the
     * click handler throws; with no listener a click does nothing.
     */
    protected View getButtons() {
        View rv = View.inflate(getActivity(), R.layout.dialog_1_button, null);

        Button btnOne = (Button) rv.findViewById(R.id.btnOne);

        btnOne.setText(getButtonText());

        btnOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getListener() != null) {
                    ((ButtonsDialogListener) getListener()).onButtonPressed(Base1ButtonDialogFragment.this);
                }
            }
        });

        return rv;
    }

    /**
     * Defaults to the common OK string; subclasses override this for another label.
     */
    protected CharSequence getButtonText() {
        return getString(R.string.common_ok);
    }
}
