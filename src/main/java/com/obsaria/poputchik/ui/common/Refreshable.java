/*
 * Marks objects that react to a swipe-to-refresh gesture through onRefresh.
 */
package com.obsaria.poputchik.ui.common;

import android.support.v4.widget.SwipeRefreshLayout;

public interface Refreshable extends SwipeRefreshLayout.OnRefreshListener {

}
