/*
 * Callback that hands a listener the new list after data changes.
 */
package com.obsaria.poputchik.utils;

import com.obsaria.poputchik.utils.fun.FunList;

public interface OnNotifyDataSetChangeListener<T> {
	void onNotifyDataSetChanged(FunList<T> routes);
}
