/*
 * Builds the My Routes screen as three tabs (active, archive and recent routes, in that order).
 * TabsFragment creates each tab from its class name, with a localized title and no arguments.
 */
package com.obsaria.poputchik.ui.routes;

import android.content.Context;

import com.obsaria.poputchik.R;
import com.obsaria.poputchik.ui.common.Refreshable;
import com.obsaria.poputchik.ui.common.TabsFragment;

public class MyRoutesFragment extends TabsFragment implements Refreshable {

    public static MyRoutesFragment newInstance(Context ctx) {
        MyRoutesFragment fragment = new MyRoutesFragment();
        fragment.putFragment("active", ctx.getString(R.string.my_routes_active_routes),
                            ActiveRoutesFragment.class.getName(), null)
                                .putFragment("archive", ctx.getString(R.string.my_routes_archive_routes),
                                        ArchiveRoutesFragment.class.getName(), null)
                             .putFragment("new", ctx.getString(R.string.main_menu_recent_routes),
                                             RecentRoutesFragment.class.getName(), null);
        return fragment;
    }

    @Override
    public String getTitle(Context ctx) {
        // Uses the fragment's own getString rather than ctx, so the fragment must be attached when
        // this is called.
        return getString(R.string.main_menu_my_routes);
    }

}
