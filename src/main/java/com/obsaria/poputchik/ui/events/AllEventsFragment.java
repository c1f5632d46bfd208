/*
 * Shows a paged list of all events, and a tap on an event opens its card. The pagination base
 * class asks this fragment for request objects, cache keys, a controller, an adapter and
 * empty-list text. Each request turns the base's offset and limit into a page number.
 */
package com.obsaria.poputchik.ui.events;

import android.content.Context;

import com.obsaria.poputchik.R;
import com.obsaria.poputchik.api.events.EventsListResponse;
import com.obsaria.poputchik.api.events.GetAllEventsRequest;
import com.obsaria.poputchik.model.Event;
import com.obsaria.poputchik.ui.common.PaginationListFragment;
import com.obsaria.poputchik.ui.views.EmptyView;

public class AllEventsFragment extends PaginationListFragment<Event, EventsAdapter, EventsListResponse, GetAllEventsRequest>
        implements Event.OnEventClickListener {
    /**
     * Every page request shares this one cache key, whatever its offset or direction.
     */
    public static final int KEY_ALL_EVENTS = 2324;

    @Override
    public GetAllEventsRequest createPaginationCommand(int id, int offset, int limit, int direction) {
        // Converts the offset to a 1-based page number: offset 0 with limit 15 gives page 1, and
        // offset 30 gives page 3. An offset that is not a multiple of the limit is truncated, so
        // offset 20 also gives page 2.
        return new GetAllEventsRequest(offset / limit + 1, limit);
    }

    @Override
    public int getPaginationCommandKey(int id, int offset, int limit, int direction) {
        return KEY_ALL_EVENTS;
    }

    @Override
    protected FragmentPaginationController createPaginationController() {
        return new FragmentPaginationController(15, 1, 0);
    }

    @Override
    protected EventsAdapter createAdapter(Context ctx) {
        return new EventsAdapter(false, getActivity(), this);
    }

    @Override
    protected void prepareEmptyView(EmptyView emptyView) {
        emptyView.setText(getString(R.string.no_all_events));
    }

    @Override
    public String getTitle(Context ctx) {
        return ctx.getString(R.string.all);
    }

    @Override
    public void onEventClick(Event event) {
        // Opens the event's card on top of the current screen.
        pushFragment(EventCardFragment.newInstance(event));
    }
}
