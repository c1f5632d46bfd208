/*
 * Fragment for an ISliding host that turns refresh off when created and leaves both options-menu
 * callbacks empty, so it contributes no menu items.
 */
package com.obsaria.poputchik;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;

import com.obsaria.poputchik.slide.ISliding;

public class InnerFragment extends BaseFragment<ISliding> {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRefreshEnabled(false);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
	}
		
}
