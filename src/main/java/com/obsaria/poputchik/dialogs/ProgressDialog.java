/*
 * Shows the dialog_progress layout as its only content, with no title, message or buttons;
 * newInstance decides whether the user can cancel it.
 */
package com.obsaria.poputchik.dialogs;

import android.view.View;

import com.obsaria.poputchik.R;

public class ProgressDialog extends BaseDialogFragment {

    public static ProgressDialog newInstance(boolean isCancelable) {
        ProgressDialog rv = new ProgressDialog();
        rv.setCancelable(isCancelable);
        return rv;
    }

    protected View getContent() {
        View rv = View.inflate(getActivity(), R.layout.dialog_progress, null);
        return rv;
    }

}
