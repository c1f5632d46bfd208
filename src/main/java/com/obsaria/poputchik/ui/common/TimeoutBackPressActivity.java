/*
 * Makes the user press back twice within two seconds to close the activity. The first press shows
 * a toast and records its time. A second press within BACK_PRESS_TIMEOUT calls finish. Presses at
 * 0 and 1500 ms exit. Presses at 0 and 2500 ms only restart the window.
 */
package com.obsaria.poputchik.ui.common;

import android.widget.Toast;

import com.obsaria.poputchik.R;
import com.obsaria.poputchik.ui.PBaseActivity;

public abstract class TimeoutBackPressActivity extends PBaseActivity {
    private static final int BACK_PRESS_TIMEOUT = 2 * 1000;
    private long mLastBackPress;

    @Override
    public void onBackPressed() {
        long curBackPress = System.currentTimeMillis();
        if (curBackPress - mLastBackPress <= BACK_PRESS_TIMEOUT) {
            finish();
        } else {
            mLastBackPress = curBackPress;
            Toast.makeText(this, R.string.pust_back_once_again_to_exit, Toast.LENGTH_SHORT).show();
        }
    }
}
