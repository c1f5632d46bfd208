package com.obsaria.poputchik.ui.views.validatedTextViews;

public interface IValidator {
	/**
	 * Receives the field's current text. True means the text is acceptable.
	 */
	public boolean isValid(String value);
}
