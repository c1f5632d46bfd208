/*
 * Card that lists a user's routes, filtered by what a ProfileTemplateMethod allows, with the
 * ListView sized to fit every row. setRoutes copies the routes into mRouteList, removes hidden and
 * old ones when they are not allowed, hands the result to a new RoutesAdapter, and shows the add
 * button and the gray separators as needed. Row taps and the add button go to the IProfile
 * listener; setListener also updates the current adapter's controller, so the listener can be set
 * before or after setRoutes.
 */
package com.obsaria.poputchik.profile.profile_v15;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.obsaria.poputchik.R;
import com.obsaria.poputchik.db.Route;
import com.obsaria.poputchik.utils.Debug;
import com.obsaria.poputchik.utils.RouteUtils;
import com.obsaria.poputchik.utils.Utils;

import java.util.LinkedList;
import java.util.List;

public class ProfileRoutesCard extends FrameLayout implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    /**
     * Copy of the routes being shown, cleared and refilled on each setRoutes; filtering happens
     * here, so the caller's list stays as it was.
     */
    private final List<Route> mRouteList = new LinkedList<Route>();
    private RoutesAdapter mAdapter;
    Debug debug = new Debug(this) {
        @Override
        protected boolean isDBG() {
            return true;
        }
    };
    private IProfile listener = null;

    public ProfileRoutesCard(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.profile_v15_routes, this);
    }

    /**
     * Each call builds a new adapter and attaches it, so repeated calls replace the shown routes
     * instead of adding to them. Requires a non-null template.
     */
    public void setRoutes(List<Route> routes, ProfileTemplateMethod profileTemplateMethod) {
        mRouteList.clear();
        mRouteList.addAll(routes);

        // define filters
        boolean isFilterHiddenRoutes = !profileTemplateMethod.canUserSeeHiddenRoutes();
        boolean isFilterOldRoutes = !profileTemplateMethod.canUserSeeOldRoutes();
        boolean canCreateRoutes = profileTemplateMethod.canUserCreateRoutes();

        Button addRoutesBtn = (Button) findViewById(R.id.profile_v15_routes_btn_route_add);
        View sepViewAbove = findViewById(R.id.profile_v15_routes_view_sep_gray_above);
        View sepViewBelow = findViewById(R.id.profile_v15_routes_view_sep_gray_below);

        ListView list = (ListView) findViewById(R.id.profile_v15_routes_lv_routes);
        setupListViewAppearance(list);
        View emptyView = findViewById(R.id.profile_v15_routes_empty);
        list.setEmptyView(emptyView);
        mAdapter = new RoutesAdapter(getContext());
        // The adapter gets the listener that is set at this moment; a later setListener updates
        // it.
        mAdapter.setController(getListener());
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(this);

        // do filtering
        if (isFilterHiddenRoutes) {
            Utils.filter(mRouteList, RouteUtils.FILTER_HIDDEN_ROUTES_OLD);
        }
        if (isFilterOldRoutes) {
            Utils.filter(mRouteList, RouteUtils.FILTER_OLD_ROUTES_OLD);
        }

        mAdapter.refresh(mRouteList);

        // separator gray line
        sepViewAbove.setVisibility(mRouteList.size() > 0 ? VISIBLE : GONE);
        sepViewBelow.setVisibility(mRouteList.size() > 0 ? VISIBLE : GONE);

        // + button
        addRoutesBtn.setOnClickListener(this);
        addRoutesBtn.setVisibility(canCreateRoutes ? VISIBLE : GONE);

        // change list view height in the parent frame layout
        final int ROUTES_ITEM_HEIGHT = Utils.dpToPixel(164, getContext());
        int routesCount = mRouteList.size();
        boolean noListItmes = routesCount == 0;
        int listViewHeight = noListItmes ? 0 : routesCount * ROUTES_ITEM_HEIGHT;
        LinearLayout.LayoutParams lllp = (LinearLayout.LayoutParams) list.getLayoutParams();
        // Existing params are cast to LinearLayout params, so the list's parent in the layout must
        // be a LinearLayout; new params are made only when none exist yet.
        if (lllp == null) {
            lllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, listViewHeight);
        } else {
            lllp.height = listViewHeight;
        }
        list.setLayoutParams(lllp);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.profile_v15_routes_btn_route_add:
                if (getListener() != null) {
                    getListener().onClickRouteCreate();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Hides the scroll bar, draws a 1 px gray divider and uses a fully transparent selector; a
     * cache colour hint of 0 is transparent.
     */
    private void setupListViewAppearance(final ListView lv) {
        lv.setVerticalScrollBarEnabled(false);
        lv.setCacheColorHint(0);

        int div_color = Color.parseColor("#C6C6C6");
        lv.setDivider(new ColorDrawable(div_color));
        lv.setDividerHeight(1);
        lv.setSelector(new ColorDrawable(0x00000000));
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        if (getListener() != null) {
            // The route comes from the adapter at the tapped position, not from mRouteList, and
            // goes to the listener's onClickRouteDetailed.
            getListener().onClickRouteDetailed((Route) adapterView.getAdapter().getItem(position));
        }
    }

    public IProfile getListener() {
        return listener;
    }

    public void setListener(IProfile listener) {
        this.listener = listener;
        if (mAdapter != null) {
            mAdapter.setController(listener);
        }
    }

}
