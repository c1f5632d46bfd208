/*
 * Adds two buttons to BaseDialogFragment: the first goes to the listener's onButtonOnePressed and
 * the second to onButtonTwoPressed. Their labels default to yes and no, and the bundled simple
 * listener dismisses on either press.
 */
package com.obsaria.poputchik.dialogs;

import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;

import com.obsaria.poputchik.R;

public class Base2ButtonDialogFragment extends BaseDialogFragment {

    /**
     * Dismisses on either button; a subclass can override one callback to act on that button and
     * still dismiss on the other.
     */
    public static class SimpleButtonsDialogListener extends SimpleDialogListener implements ButtonsDialogListener {

        @Override
        public void onButtonOnePressed(DialogFragment dialogFragment) {
            dialogFragment.dismiss();
        }

        @Override
        public void onButtonTwoPressed(DialogFragment dialogFragment) {
            dialogFragment.dismiss();
        }
    }

    public static interface ButtonsDialogListener extends DialogListener {
        void onButtonOnePressed(DialogFragment dialogFragment);
        void onButtonTwoPressed(DialogFragment dialogFragment);
    }

    /**
     * The listener must implement ButtonsDialogListener, or a click throws ClassCastException;
     * with no listener, clicks do nothing. Each button reads its label from its own hook, so a
     * subclass can relabel one without touching the other.
     */
    protected View getButtons() {
        View rv = View.inflate(getActivity(), R.layout.dialog_2_buttons, null);

        Button btnOne = (Button) rv.findViewById(R.id.btnOne);
        Button btnTwo = (Button) rv.findViewById(R.id.btnTwo);

        btnOne.setText(getButtonOneText());

        btnOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getListener() != null) {
                    ((ButtonsDialogListener) getListener()).onButtonOnePressed(Base2ButtonDialogFragment.this);
                }
            }
        });

        btnTwo.setText(getButtonTwoText());

        btnTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getListener() != null) {
                    ((ButtonsDialogListener) getListener()).onButtonTwoPressed(Base2ButtonDialogFragment.this);
                }
            }
        });

        return rv;
    }

    protected CharSequence getButtonOneText() {
        return getString(R.string.common_dialog_yes);
    }

    protected CharSequence getButtonTwoText() {
        return getString(R.string.common_dialog_no);
    }
}
