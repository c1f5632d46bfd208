/*
 * Callback run on a back press that returns a boolean.
 */
package com.obsaria.poputchik.slide;

public interface OnBackObserver {

	public boolean onBackPressed();
}
