/*
 * Base for list screens holding Route items shown through a RoutesAdapter.
 */
package com.obsaria.poputchik.ui.common;

import com.obsaria.poputchik.model.Route;
import com.obsaria.poputchik.ui.routes.RoutesAdapter;

public abstract class RoutesFragment extends PBaseListFragment<RoutesAdapter, Route> {
}
