package com.obsaria.poputchik.ui.views.validatedTextViews;

import android.text.Editable;

import com.obsaria.poputchik.ui.common.SimpleTextWatcher;

/**
 * One listener for a whole form: it is added as a TextWatcher to the form's fields and as a
 * validity listener to its validated views, and each text edit or validity flip calls
 * notifyChanges.
 */
public abstract class ChangesNotifier extends SimpleTextWatcher implements IStateChangedListener {

	public abstract void notifyChanges();

	@Override
	public void afterTextChanged(Editable s) {
		notifyChanges();
	}

	@Override
	public void onValidStateChanged(boolean valid) {
		notifyChanges();
	}
}
