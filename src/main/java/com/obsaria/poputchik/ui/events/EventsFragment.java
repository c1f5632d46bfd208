/*
 * A tab container with "my" and "all" tabs, backed by MyEventsFragment and AllEventsFragment. The
 * overload that takes a page builds the same tabs and also stores the page as the current-page
 * argument.
 */
package com.obsaria.poputchik.ui.events;

import android.content.Context;

import com.obsaria.poputchik.R;
import com.obsaria.poputchik.ui.common.TabsFragment;

public class EventsFragment extends TabsFragment {
	public static EventsFragment newInstance(Context ctx, int page) {
		// Builds the two-tab fragment first, then adds the starting page.
		EventsFragment fragment = newInstance(ctx);
		fragment.putArg(TabsFragment.ARG_CURRENT_PAGE, page);
		return fragment;
	}

	public static EventsFragment newInstance(Context ctx) {
		EventsFragment fragment = new EventsFragment();

		fragment.putFragment("my", ctx.getString(R.string.my), MyEventsFragment.class.getName(), null)
				.putFragment("all", ctx.getString(R.string.all), AllEventsFragment.class.getName(), null);

		return fragment;
	}

	@Override
	public String getTitle(Context ctx) {
		return getString(R.string.events_title);
	}
}
