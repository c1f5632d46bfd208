/*
 * A custom-font text view that judges its text with an IValidator and shows the result both as the
 * state_valid drawable state and as listener callbacks. setValidator records the starting state
 * and refreshes drawables. Each later text change recomputes validity, and only an actual flip
 * updates mValidState, notifies listeners and refreshes the drawable state. With no validator the
 * view always counts as invalid.
 */
package com.obsaria.poputchik.view.validatedTextViews;

import android.content.Context;
import android.util.AttributeSet;

import com.obsaria.poputchik.R;
import com.obsaria.poputchik.view.font.TextViewCustomFont;

import java.util.ArrayList;

public class ValidatedTextView extends TextViewCustomFont implements IValidatedField {
	/*
	 **************************************************************
	 * Private fields
	 **************************************************************
	 */
	private boolean mValidState;
	private IValidator mValidator;
	/**
	 * Listeners are called in the order they were added; the same listener added twice is called
	 * twice.
	 */
	private ArrayList<IStateChangedListener> mValidStateChangedListeners = new ArrayList<>();

	public ValidatedTextView(Context context) {
		super(context);
	}

	public ValidatedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ValidatedTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		final int[] VALID_STATE = new int[]{R.attr.state_valid};
		int amount = 1;
		// One extra slot is requested from super so that merging state_valid has room in the
		// returned array.
		final int[] drawableState = super.onCreateDrawableState(extraSpace + amount);

		if (stateIsValid()) {
			mergeDrawableStates(drawableState, VALID_STATE);
		}
		return drawableState;
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		boolean newValidState = stateIsValid();


		// The null check matters because the TextView constructor can call onTextChanged before
		// this class's field initializers run, when the list is still null.
		if (mValidStateChangedListeners != null && mValidState != newValidState) {

			mValidState = newValidState;

			for (IStateChangedListener listener : mValidStateChangedListeners) {
				listener.onValidStateChanged(mValidState);
			}

			// Refreshing makes onCreateDrawableState run again so state_valid follows the new
			// validity.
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
		// The state is stored here without calling listeners, so for text "abc" a new not-empty
		// validator sets true silently.
		mValidState = stateIsValid();
		refreshDrawableState();
	}

	@Override
	public boolean stateIsValid() {
		// String.valueOf gives a non-null string for the validator; with no validator set the
		// answer is false.
		return mValidator != null ? mValidator.isValid(String.valueOf(getText())) : false;
	}

}
