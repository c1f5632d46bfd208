package com.obsaria.poputchik.ui.views.validatedTextViews;

/**
 * A field whose text is checked by a replaceable validator and that reports validity changes.
 */
public interface IValidatedField {
	void setValidator(IValidator validator);
	void addStateChangedListener(IStateChangedListener listener);
	boolean stateIsValid();
}
