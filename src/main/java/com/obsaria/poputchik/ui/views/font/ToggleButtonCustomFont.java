package com.obsaria.poputchik.ui.views.font;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ToggleButton;

public class ToggleButtonCustomFont extends ToggleButton {

        public ToggleButtonCustomFont(Context context)
        {
            super(context);

            initAll(null);

        }

        public ToggleButtonCustomFont(Context context, AttributeSet attrs)
        {
            super(context, attrs);

            initAll(attrs);
        }

        public ToggleButtonCustomFont(Context context, AttributeSet attrs, int defStyle)
        {
            super(context, attrs, defStyle);

            initAll(attrs);
        }

        /**
         * Sets the font from the CustomFont attribute. Views built in code (null attrs) and the
         * layout editor preview keep the default typeface, with no asset load.
         */
        private void initAll(AttributeSet attrs) {
            if (attrs != null && !isInEditMode())
                FontLazyLoader.setFont(this, attrs);
        }
    }
