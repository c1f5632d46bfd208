/*
 * Declares what a sliding-menu host offers to the fragments it shows: pushing a BaseFragment,
 * optionally onto the back stack, and popping one, registering back-press observers, and
 * refreshing or redrawing the side menu. The many onClick methods are navigation entry points that
 * fragments and menu rows call on the host. Fragments can also hand the host an ActionBarHandler
 * and register views that are to be left out of swipe handling.
 */
package com.obsaria.poputchik.slide;

import android.os.Bundle;
import android.view.View;

import com.obsaria.poputchik.BaseFragment;

public interface ISliding {
	public abstract void refreshSideBarList();

	public abstract void redrawNavigationOnUserChange();

	public abstract void pushFragment(BaseFragment<ISliding> fragment,
			boolean addToBack);

	public abstract void addOnBackObserver(OnBackObserver o);

	public abstract void removeOnBackObserver(OnBackObserver o);

	public abstract boolean isMenuShowing();

	public abstract boolean popFragment();


	public abstract void onClickHome(BaseFragment<ISliding> currentFragment);

	public abstract void onClickFindDriver();

	public abstract void onClickFindPassenger();

	public abstract void onClickMyRoutes();

	public abstract void onClickFavorites();
	
	public abstract void onClickRequests();

	public abstract void onClickMessages();

	public abstract void onClickAbout();

	public abstract void onClickLogout();

	public abstract void onClickExit();

	public abstract void onClickDashboard();

	public abstract void onClickRoute(Bundle data);

	public abstract void onClickMyProfile();

	public abstract void onClickHitchers();

	public abstract void onClickEdit();

	public abstract boolean isAtTop();

	public abstract void onClickRegister();

	public abstract void onClickMap();

	public abstract void onClickNews();

	public abstract void setActionBarHandler(ActionBarHandler handler);

	public abstract void addSwipeIgnoreView(View v);

	public abstract void removeSwipeIgnoreView(View v);

}
