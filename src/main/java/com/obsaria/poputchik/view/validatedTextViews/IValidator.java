/*
 * A single check that says whether a string value is acceptable.
 */
package com.obsaria.poputchik.view.validatedTextViews;

public interface IValidator {
	boolean isValid(String value);
}
