/*
 * Phone entry field that re-masks its text after every change and manages a leading plus sign when
 * focus changes. When focus enters an empty field, "+" is written with the formatter detached.
 * When focus leaves an empty field, or the field holds only "+", the text is cleared. In other
 * cases it is rewritten as it stands, and both of these writes run with the formatter attached.
 */
package com.obsaria.poputchik.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;

import com.obsaria.poputchik.profile.edit.SimpleTextWatcher;
import com.obsaria.poputchik.utils.Utils;
import com.obsaria.poputchik.view.validatedTextViews.ValidatedEditText;

public class PhoneTextView extends ValidatedEditText {

	public PhoneTextView(Context context) {
		super(context);
		initView();
	}

	public PhoneTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public PhoneTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		setFocusable(true);
		setFocusableInTouchMode(true);
		addTextChangedListener(phoneFormatterWatcher);
		
		setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				final String txt = getText().toString();
				final boolean isEmpty = getText().toString().length() == 0;
				
				if (hasFocus && isEmpty) {
					// Detaching the formatter means that inserting "+" does not run the masking.
					removeTextChangedListener(phoneFormatterWatcher);
					setText("+");
					addTextChangedListener(phoneFormatterWatcher);
				} else if ((!hasFocus && isEmpty) || "+".equals(txt)) {
					removeTextChangedListener(phoneFormatterWatcher);
					addTextChangedListener(phoneFormatterWatcher);
					setText("");
				} else {
					removeTextChangedListener(phoneFormatterWatcher);
					addTextChangedListener(phoneFormatterWatcher);
					setText(txt);
				}
			}
		});
	}
	
	private TextWatcher phoneFormatterWatcher = new SimpleTextWatcher() {

		@Override
		public void afterTextChanged(Editable _s) {
			final String s = _s.toString();
			final boolean hasFocus = hasFocus();
			String phone = Utils.maskedPhone(s);
			// While the field is focused, an empty mask result becomes "+", so a focused field
			// never ends up fully empty.
			if ((hasFocus && TextUtils.isEmpty(phone)) || "+".equals(phone))
				phone = "+";
			// setText calls this watcher again; the equality check ends that loop once masking
			// leaves the text unchanged.
			if (!s.equals(phone)) {
				setText(phone);
				Utils.setEditTextCursorToEnd(PhoneTextView.this);
			}
		}
	};
}
