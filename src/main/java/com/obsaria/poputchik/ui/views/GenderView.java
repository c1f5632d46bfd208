package com.obsaria.poputchik.ui.views;

import android.content.Context;
import android.util.AttributeSet;

import com.obsaria.poputchik.R;
import com.obsaria.poputchik.common.Gender;
import com.obsaria.poputchik.ui.views.font.TextViewCustomFont;

/**
 * Shows a gender code as text: 0 male, 1 female, any other code unknown (-1). Setting a gender
 * changes the text, so text watchers of this view hear the change.
 */
public class GenderView extends TextViewCustomFont {

	private int mGender = -1;

	public GenderView(Context context) {
		super(context);
	}

	public GenderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GenderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public int getGender() {
		return mGender;
	}

	public void setGender(int gender) {
		mGender = gender;
		switch (Gender.fromInt(gender)) {
			case MISTER:
				setText(R.string.profile_edit_gender_male);
				break;
			case MISSES:
				setText(R.string.profile_edit_gender_female);
				break;
			default:
				setText(R.string.profile_edit_gender_alien);
				break;
		}
	}
}
