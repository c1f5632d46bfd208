package com.obsaria.poputchik.view.validatedTextViews;

/**
 * Abstract base that re-declares onValidStateChanged, leaving subclasses only that callback.
 */
public abstract class StateChangedListener implements IStateChangedListener {
	@Override
	public abstract void onValidStateChanged(boolean isValid);
}
