/*
 * Shows the user's events, split into active and archive groups with headers. runAsyncRequest
 * starts two requests, current and history, which share one listener. The listener keeps the
 * latest result of each and rebuilds the whole adapter on every response. A blank footer adds
 * space at the end of the list. The bottom button opens an email chooser to suggest an event, and
 * tapping an event pushes its card.
 */
package com.obsaria.poputchik.ui.events;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.obsaria.poputchik.R;
import com.obsaria.poputchik.api.events.EventsListResponse;
import com.obsaria.poputchik.api.events.GetMyEventsHistoryRequest;
import com.obsaria.poputchik.api.events.GetMyEventsRequest;
import com.obsaria.poputchik.model.Event;
import com.obsaria.poputchik.ui.PToastedRequestListener;
import com.obsaria.poputchik.ui.common.PBaseListFragment;
import com.obsaria.poputchik.ui.views.EmptyView;
import com.obsaria.poputchik.ui.views.MainActionButton;
import com.obsaria.poputchik.ui.views.PListView;
import com.obsaria.poputchik.utils.fun.FunList;

import java.util.List;

public class MyEventsFragment extends PBaseListFragment<EventsAdapter, Event> implements Event.OnEventClickListener {
	/**
	 * Separate cache keys let the current and history requests run or resume on their own.
	 */
	public static final int KEY_MY_EVENTS = 4587;
	public static final int KEY_MY_EVENTS_HISTORY = 4589;

	@Override
	protected EventsAdapter createAdapter(Context ctx) {
		// true turns on the active and archive headers.
		return new EventsAdapter(true, getActivity(), this);
	}

	@Override
	protected void prepareEmptyView(EmptyView emptyView) {
		emptyView.setText(getString(R.string.no_my_events));
	}

	@Override
	protected void prepareListView(PListView listView) {
		// Blank spacer two item heights tall, disabled and added without a footer divider.
		View footer = new View(getActivity());
		footer.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				getResources().getDimensionPixelSize(R.dimen.common_item_size) * 2
		));
		footer.setEnabled(false);

		listView.setFooterDividersEnabled(false);
		listView.addFooterView(footer);
	}

	@Override
	protected void runAsyncRequest(final EventsAdapter adapter, ListView listView) {
		// One listener serves both requests, so these two fields keep each request's latest result
		// across callbacks.
		PToastedRequestListener<EventsListResponse> listener = new PToastedRequestListener<EventsListResponse>(this) {
			List<Event> active = new FunList<Event>();
			List<Event> archive = new FunList<Event>();

			@Override
			public void onSuccess(EventsListResponse response) {
				showProgressView(false);
				// The originating request's type tells the current list from the history.
				if (response.getRequest() instanceof GetMyEventsRequest) {
					active = response;
				} else {
					archive = response;
				}

				// Each response clears and re-adds both lists. Example: if history arrives first
				// with 3 events, the list shows those 3; when current then brings 2, all 5 are
				// shown with their headers.
				adapter.clear();

				adapter.addAll(active, EventsAdapter.WITH_TITLES_COMPARATOR);
				adapter.addAll(archive, EventsAdapter.WITH_TITLES_COMPARATOR);
			}
		};

		executeOrContinueRequestNoCache(new GetMyEventsRequest(), getOrCreateCacheKey(KEY_MY_EVENTS), listener);
		executeOrContinueRequestNoCache(new GetMyEventsHistoryRequest(), getOrCreateCacheKey(KEY_MY_EVENTS_HISTORY), listener);
	}

	@Override
	protected View getListCover(LayoutInflater inflater) {
		MainActionButton mainActionButton = MainActionButton.getBottomButton(inflater);
		mainActionButton.setText(getString(R.string.suggest_event));
		mainActionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Builds a mailto URI to the support address, with the subject URI-encoded.
				String uriText = String.format("mailto:%s", getString(R.string.support_jem)) +
						"?subject=" + Uri.encode(getString(R.string.event_theme));
				Uri uri = Uri.parse(uriText);

				Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
				sendIntent.setData(uri);
				startActivity(Intent.createChooser(sendIntent, "Send email"));
			}
		});

		return mainActionButton;
	}

	@Override
	public String getTitle(Context ctx) {
		return ctx.getString(R.string.my);
	}

	@Override
	public void onEventClick(Event event) {
		pushFragment(EventCardFragment.newInstance(event));
	}
}
