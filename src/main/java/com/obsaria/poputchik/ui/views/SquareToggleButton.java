/*
 * A toggle button kept square whose text size follows its height and whose drawable state includes
 * state_valid when the attached validator accepts. Validity is recomputed each time the drawable
 * state is rebuilt, including on check changes and in setValidator. A change is forwarded to the
 * IStateChangedListener from inside that computation.
 */
package com.obsaria.poputchik.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.CompoundButton;

import com.obsaria.poputchik.R;
import com.obsaria.poputchik.ui.views.font.ToggleButtonCustomFont;
import com.obsaria.poputchik.ui.views.validatedTextViews.IStateChangedListener;
import com.obsaria.poputchik.ui.views.validatedTextViews.IValidator;

public class SquareToggleButton extends ToggleButtonCustomFont
{

	private boolean              mState;
	private IValidator           mValidator;
	private IStateChangedListener mListener;

	public SquareToggleButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b)
			{
				refreshDrawableState();
			}
		});
	}

	public SquareToggleButton(Context context)
	{
		super(context);
		setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b)
			{
				refreshDrawableState();
			}
		});
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace)
	{
		final int[] stateInvalid = {R.attr.state_valid};
		// extraSpace + 1 reserves room for the merged state_valid.
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		if(this.stateIsValid())
			mergeDrawableStates(drawableState, stateInvalid);
		return drawableState;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// keep the button square, sized by the smaller of the two dimensions
		if(MeasureSpec.getSize(widthMeasureSpec) < MeasureSpec.getSize(heightMeasureSpec))
		{
			// The smaller spec is passed for both dimensions. Example: 100 wide and 140 high both
			// measure against the 100 spec.
			super.onMeasure(widthMeasureSpec, widthMeasureSpec);
		}
		else
		{
			super.onMeasure(heightMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		if(changed)
		{
			// Text is half the laid-out height in pixels, so 80 px tall gives 40 px text. It is
			// recomputed only when the bounds change.
			int h = bottom - top;
			setTextSize(TypedValue.COMPLEX_UNIT_PX, h / 2);
		}
	}

	private boolean stateIsValid()
	{
		boolean isValid = false;
		// The validator is asked about an empty string. With no validator the button is invalid.
		if(mValidator != null && mValidator.isValid(""))
		{
			isValid = true;
		}
		// mState starts false, so the listener hears only transitions, and only when a drawable
		// refresh runs this check.
		if(mState != isValid)
		{
			mState = isValid;
			if(mListener != null)
				mListener.onValidStateChanged(mState);
		}
		return isValid;
	}

	public void setValidator(IValidator validator)
	{
		mValidator = validator;
		refreshDrawableState();
	}

	public void setValidStateChangeListener(IStateChangedListener listener)
	{
		// Only one listener is kept; each call replaces the previous one.
		mListener = listener;
	}
}
