/*
 * Autocomplete text field that takes its font from a CustomFont attribute in XML. Only
 * constructors given an AttributeSet can apply one; the code-only constructor passes null and
 * keeps the default typeface.
 */
package com.obsaria.poputchik.view.font;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

public class AutocompleteTextViewCustomFont extends AutoCompleteTextView {

    public AutocompleteTextViewCustomFont(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAll(attrs);
    }

    public AutocompleteTextViewCustomFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAll(attrs);
    }

    public AutocompleteTextViewCustomFont(Context context) {
        super(context);
        initAll(null);
    }

    private void initAll(AttributeSet attrs) {
        // Without attributes or in the editor preview nothing is loaded; with no font name in the
        // attributes setFont leaves the typeface unchanged.
        if (attrs != null && !isInEditMode()) {
            FontLazyLoader.setFont(this, attrs);
        }
    }

}
