/*
 * Hosts the point-picking map screen. onCreate copies the point A, point B, which-point and footer
 * extras from the launching intent into a new ChooseRoutePointFragment's arguments and places that
 * fragment in the map holder. When the intent lacks them, the which-point value defaults to
 * WHICH_A and the footer flag to true.
 */
package com.obsaria.poputchik.ui.routes.edit;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ProgressBar;

import com.obsaria.poputchik.R;

public class ChooseRoutePointActivity extends FragmentActivity {
    private ProgressBar mProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent args = getIntent();
        setContentView(R.layout.lt_chose_route_point_activity);
        ChooseRoutePointFragment fr = new ChooseRoutePointFragment();
        Bundle frArgs = new Bundle();
        frArgs.putParcelable(ChooseRoutePointFragment.KEY_POINT_A, args.getParcelableExtra(ChooseRoutePointFragment.KEY_POINT_A));
        frArgs.putParcelable(ChooseRoutePointFragment.KEY_POINT_B, args.getParcelableExtra(ChooseRoutePointFragment.KEY_POINT_B));
        frArgs.putInt(ChooseRoutePointFragment.KEY_WHICH_POINT, args.getIntExtra(ChooseRoutePointFragment.KEY_WHICH_POINT, ChooseRoutePointFragment.WHICH_A));
        frArgs.putBoolean(ChooseRoutePointFragment.KEY_IS_FOOTER, args.getBooleanExtra(ChooseRoutePointFragment.KEY_IS_FOOTER, true));
        fr.setArguments(frArgs);
        getSupportFragmentManager().beginTransaction().replace(R.id.map_fragment_holder, fr).commit();
        // The bar is looked up after setContentView, so showProgress only works once onCreate has
        // run.
        mProgress = (ProgressBar) findViewById(R.id.progress);
    }
    public void showProgress(boolean show){
        // GONE is used rather than INVISIBLE, so a hidden bar takes no layout space.
        mProgress.setVisibility(show?View.VISIBLE:View.GONE);
    }
}
