/*
 * Callback that receives the new validity each time a field's state flips.
 */
package com.obsaria.poputchik.view.validatedTextViews;

public interface IStateChangedListener {
	void onValidStateChanged(boolean isValid);
}
