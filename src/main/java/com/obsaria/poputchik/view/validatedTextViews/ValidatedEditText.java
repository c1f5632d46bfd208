package com.obsaria.poputchik.view.validatedTextViews;

import android.content.Context;
import android.util.AttributeSet;

import com.obsaria.poputchik.R;
import com.obsaria.poputchik.view.font.EditTextCustomFont;

import java.util.ArrayList;

public class ValidatedEditText extends EditTextCustomFont implements IValidatedField {
	/*
	 * The validator itself
	 */
	private IValidator mValidator;

	private ArrayList<IStateChangedListener> mValidStateChangedListeners = new ArrayList<IStateChangedListener>();

	/*
	 * Store old state (it will be used only if listeners are notified)
	 */
	private boolean mValidState;

	public ValidatedEditText(Context context) {
		super(context);
	}

	public ValidatedEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ValidatedEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/*
	 * The magic happens here. This function is used to calculate state of EditText. If state is valid then we add
	 * state "valid" to standard states list.
	 */
	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		final int[] VALID_STATE = new int[] {R.attr.state_valid};
		// The +1 reserves a slot for state_valid. Without it, mergeDrawableStates has no room to
		// add it.
		final int[] drawableState = super.onCreateDrawableState(extraSpace+1);
		if (stateIsValid())
			mergeDrawableStates(drawableState, VALID_STATE);
		return drawableState;
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);

		final boolean newValidState = stateIsValid();
		// Listeners fire and drawables refresh only on a flip. mValidState starts false, so a
		// field that is invalid at first fires nothing. The null check covers calls made from the
		// superclass constructor, before field initializers run.
		if (mValidStateChangedListeners != null && mValidState != newValidState) {
			mValidState = newValidState;
			for (IStateChangedListener listener : mValidStateChangedListeners)
				listener.onValidStateChanged(mValidState);
			// This re-runs onCreateDrawableState so state_valid is added or dropped to match the
			// new state.
			refreshDrawableState();
		}
	}

	@Override
	public void addStateChangedListener(IStateChangedListener listener) {
		mValidStateChangedListeners.add(listener);
	}

    @Override
	public void setValidator(IValidator validator) {
		mValidator = validator;
		mValidState = stateIsValid();
		refreshDrawableState();
	}

	@Override
	public boolean stateIsValid() {
		// With no validator the field is always invalid. String.valueOf means validators never see
		// a null reference.
		return (mValidator != null)
				? mValidator.isValid(String.valueOf(getText()))
				: false;
	}
}
