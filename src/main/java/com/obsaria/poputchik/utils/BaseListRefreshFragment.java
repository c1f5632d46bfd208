/*
 * Fragment base that shows or hides a placeholder view; subclasses must assign emptyView before
 * calling showEmptyView.
 */
package com.obsaria.poputchik.utils;

import android.view.View;

import com.obsaria.poputchik.BaseProgressFragment;

public abstract class BaseListRefreshFragment extends BaseProgressFragment {

    protected View emptyView;
    protected void showEmptyView(boolean show) {
        // GONE removes the view from layout entirely, unlike INVISIBLE.
        emptyView.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
