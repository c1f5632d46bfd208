/*
 * Callback that is handed the support ActionBar to configure.
 */
package com.obsaria.poputchik.slide;

import android.support.v7.app.ActionBar;

public interface ActionBarHandler {
	public void handleActionBar(ActionBar actionBar);
}
