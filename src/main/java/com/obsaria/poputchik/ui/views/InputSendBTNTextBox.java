/*
 * Combines an edit field and a send button in one row. It hands the field's text to a listener
 * when the button is pressed, and it can make the button's enabled state follow the field's
 * validity. Construction inflates the layout and finds both children, so every other method
 * depends on it. Callers then install a validator through setBtnEnabledChecker and receive the
 * text through setOnSendBtnClickListener. setEnabled switches the container and both children
 * together.
 */
package com.obsaria.poputchik.ui.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.obsaria.poputchik.R;
import com.obsaria.poputchik.ui.views.validatedTextViews.IStateChangedListener;
import com.obsaria.poputchik.ui.views.validatedTextViews.IValidator;
import com.obsaria.poputchik.ui.views.validatedTextViews.ValidatedEditText;
import com.obsaria.poputchik.utils.Utils;

public class InputSendBTNTextBox extends LinearLayout {
    private ValidatedEditText   mEditText;
    private Button mSendBtn;

    public InputSendBTNTextBox(Context context) {
        super(context);
        initView(context, null);
    }

    public InputSendBTNTextBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public InputSendBTNTextBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs){
        // Attaching to this view makes the layout's children its own children, which the two
        // findViewById lookups below depend on.
        LayoutInflater.from(context).inflate(R.layout.view_input_send_btn_text_box, this, true);
        mEditText = (ValidatedEditText) findViewById(R.id.edit_field);
        mSendBtn = (Button) findViewById(R.id.send_button);
    }

    public void setOnSendBtnClickListener(final OnSendBtnClickListener listener) {
        mSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // With a null listener the button stays clickable but a press does nothing; the
                // listener gets the field's raw text, not the normalized value from getText().
                if (listener != null)
                    listener.onClick(mEditText.getText());
            }
        });
    }

    public void setBtnEnabledChecker(IValidator checker) {
        mEditText.setValidator(checker);
        mEditText.addStateChangedListener(new IStateChangedListener() {
            @Override
            public void onValidStateChanged(boolean isValidState) {
                // The button mirrors each change in validity that the validator reports for the
                // field.
                mSendBtn.setEnabled(isValidState);
            }
        });
    }

    public CharSequence getText() {
        CharSequence text = mEditText.getText();
        // Turns null or empty text into "", so callers of this method always get a non-null value.
        if (TextUtils.isEmpty(text)) text = "";
        return text;
    }

    public void setText(CharSequence text) {
        mEditText.setText(text);
    }

    @Override
    public void setEnabled(final boolean enabled) {
        super.setEnabled(enabled);
        // Disabling a ViewGroup does not disable its children, so the button and the field are
        // switched explicitly.
        mSendBtn.setEnabled(enabled);
        mEditText.setEnabled(enabled);
    }

    public boolean requestFocusEditArea() {
        mEditText.requestFocus();
        Utils.showKeyboard(getContext(), mEditText);
        // Puts the cursor after the existing text, e.g. "abc" gives selection 3; it is skipped for
        // empty text, and the method returns true whether or not focus was gained.
        if (!TextUtils.isEmpty(mEditText.getText())) {
            mEditText.setSelection(mEditText.getText().length());
        }
        return true;
    }

    public void setHint(String hint) {
        mEditText.setHint(hint);
    }

    public static interface OnSendBtnClickListener {
        public void onClick(CharSequence text);
    }
}
