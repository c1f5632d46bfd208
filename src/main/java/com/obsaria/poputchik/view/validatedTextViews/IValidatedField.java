/*
 * Contract for a text field that checks its text with a pluggable validator and reports validity
 * changes to listeners.
 */
package com.obsaria.poputchik.view.validatedTextViews;

import android.text.TextWatcher;

public interface IValidatedField {
	void addStateChangedListener(IStateChangedListener listener);

	void addTextChangedListener(TextWatcher watcher);

	void setValidator(IValidator editTextValidator);

	boolean stateIsValid();
}
