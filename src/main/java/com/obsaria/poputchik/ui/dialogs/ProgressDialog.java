package com.obsaria.poputchik.ui.dialogs;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obsaria.poputchik.R;
import com.obsaria.poputchik.ui.PBaseDialogFragment;

/**
 * Dialog whose only part is a progress layout as content: no title, message or buttons.
 * The user cannot cancel it; the caller dismisses it when the work is done.
 */
public class ProgressDialog extends PBaseDialogFragment {

    public static ProgressDialog newInstance() {
        ProgressDialog rv = new ProgressDialog();
        rv.setCancelable(false);
        return rv;
    }

    @Override
    protected View getContent(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_progress, container, false);
    }

}
