package com.obsaria.poputchik.ui.views.validatedTextViews;

public abstract interface IStateChangedListener {
	/**
	 * Called only when validity flips, and it receives the new state.
	 */
	public void onValidStateChanged(boolean valid);
}
