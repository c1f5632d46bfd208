/*
 * Request listener base that reports failures as a long toast on the listener's fragment, leaving
 * onSuccess to subclasses.
 */
package com.obsaria.poputchik.ui;

import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.obsaria.poputchik.R;
import com.obsaria.poputchik.api.PRequestListener;
import com.obsaria.poputchik.api.PResponse;

public abstract class PToastedRequestListener<RESULT extends PResponse> extends PRequestListener<RESULT> {

	protected PToastedRequestListener(Fragment fragment) {
		super(fragment);
	}

    @Override
    public void onFailure(PResponse responseBase) {
        // The toast needs the fragment's activity, so nothing is shown once the fragment is no
        // longer added.
        if (mFragment.isAdded()) {
            String message = makeShorter(responseBase.getMessage());
            Toast.makeText(mFragment.getActivity(), message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A message containing an html tag is replaced by a generic string resource; if that lookup
     * throws, the original message is kept.
     */
    private String makeShorter(String message) {
        try {
            if (message != null && (message.contains("<html>") || message.contains("<HTML>")))
                message = mFragment.getString(R.string.something_went_wrong);
        } catch (Exception ignore) {
        }
        return message;
    }
}
