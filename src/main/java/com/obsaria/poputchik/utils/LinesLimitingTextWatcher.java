/*
 * Keeps an EditText within a line count by undoing any edit that pushes it over: afterTextChanged
 * records the last accepted text and cursor, and when the limit is exceeded it restores that text
 * and, on a later UI pass, the cursor.
 */
package com.obsaria.poputchik.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class LinesLimitingTextWatcher implements TextWatcher {
    EditText mEditText;
    CharSequence mOldText;
    int mOldPos;
    int mMaxLines;
    boolean mFlag;

    public LinesLimitingTextWatcher(EditText editText, int maxLines) {
        mEditText = editText;
        mMaxLines = maxLines;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
            int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

        // setText below re-enters this method; with mFlag already cleared, that nested call takes
        // the else branch and records the restored text as accepted.
        if (mEditText.getLineCount() > mMaxLines && mFlag) {
            mFlag = false;
            final int pos = mOldPos;
            mEditText.setText(mOldText);
            // The cursor is restored via post because setText moves it; pos is copied first since
            // the nested call overwrites mOldPos.
            mEditText.post(new Runnable() {
                @Override
                public void run() {
                    mEditText.setSelection(pos);
                }
            });

        } else {
            mOldText = s.toString();
            mOldPos = mEditText.getSelectionEnd();
            mFlag = true;
        }

    }
}
