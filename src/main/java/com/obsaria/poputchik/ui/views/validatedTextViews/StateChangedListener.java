package com.obsaria.poputchik.ui.views.validatedTextViews;

/**
 * Implementors supply only onValidStateChanged. This class adds no behaviour of its own.
 */
public abstract class StateChangedListener implements IStateChangedListener {
	@Override
	public abstract void onValidStateChanged(boolean valid);
}
