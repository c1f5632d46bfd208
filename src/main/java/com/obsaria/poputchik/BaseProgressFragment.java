/*
 * Base for fragments whose action bar has one always-visible refresh-style item that turns into an
 * indeterminate spinner while work runs. Subclasses supply the click action through
 * onActionItemClick and can swap the hint text and icon. isRefreshing records the spinner state
 * even before the menu exists, so onCreateOptionsMenu can restore it later. The home button is
 * passed to the controller.
 */
package com.obsaria.poputchik;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.obsaria.poputchik.slide.ISliding;

public abstract class BaseProgressFragment extends BaseFragment<ISliding> {
	/**
	 * True while the item shows the spinner; it can be set before the menu is created.
	 */
	protected boolean isRefreshing;
	/**
	 * Null until onCreateOptionsMenu runs, so every use checks it first.
	 */
	protected MenuItem menuItem;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this call the system never invokes onCreateOptionsMenu for this fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clears any items already in the menu so that this fragment's single item is the only
		// one.
		menu.clear();
		menuItem = menu.add(getString(getHintResourceId()));
		menuItem.setIcon(getMenuItemDrawableId());
		MenuItemCompat.setShowAsAction(menuItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
		// The menu can be rebuilt while a refresh is still running, so the spinner state is
		// applied again here.
		if (isRefreshing) enableMenuItem(false);
	}



	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		// The home (up) button is passed to the controller; any other item counts only if it is
		// this fragment's own item.
		if (item.getItemId() == android.R.id.home) {
			getController().onClickHome(this);
			handled = true;
		} else {
			if (menuItem != null &&
					menuItem.getItemId() == item.getItemId()) {
				onActionItemClick();
				handled = true;
			}
		}
		return handled;
	}



	protected int getHintResourceId() {
		return R.string.common_refresh_item_hint;
	}



	protected int getMenuItemDrawableId() {
		return R.drawable.ic_refresh;
	}



	protected void enableMenuItem(boolean enable) {
		// Stored before the null check so that a call made before the menu exists still takes
		// effect when the menu is built.
		isRefreshing = !enable;
		if (menuItem != null) {
			if (enable) {
				MenuItemCompat.setActionView(menuItem, null);
				menuItem.setIcon(getMenuItemDrawableId());
			} else {
				// The icon is removed so that only the progress action view shows while the item
				// is disabled.
				menuItem.setIcon(0);
				MenuItemCompat.setActionView(menuItem, R.layout.actionbar_indeterminate_progress);
			}

			menuItem.setEnabled(enable);
		}
	}



	protected abstract void onActionItemClick();


	/**
	 * Shows the spinner and puts the normal icon back after 500 ms without doing any work. The
	 * Handler is bound to the calling thread's looper.
	 */
	protected void emuleProgress() {
		enableMenuItem(false);
		new Handler().postDelayed(
				new Runnable() {
					@Override
					public void run() {
						enableMenuItem(true);
					}
				},
				500
		);
	}

}
