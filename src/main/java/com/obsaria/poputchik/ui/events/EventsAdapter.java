/*
 * Lists events and can add "active" and "archive" header rows. The headers are private Event
 * subclasses put into the item list itself, and WITH_TITLES_COMPARATOR places them among the
 * events. The view type comes from the item's class: headers get a title layout and events get an
 * EventPreview whose clicks go to the controller. When titles are enabled, addAll inserts each
 * header once, and only when at least one event falls in its group.
 */
package com.obsaria.poputchik.ui.events;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obsaria.poputchik.R;
import com.obsaria.poputchik.model.Event;
import com.obsaria.poputchik.ui.common.AbstractAdapter;
import com.obsaria.poputchik.ui.views.EventPreview;
import com.obsaria.poputchik.utils.fun.FunList;
import com.obsaria.poputchik.utils.fun.Func1;

import java.util.Comparator;
import java.util.List;

public class EventsAdapter extends AbstractAdapter<Event> {
	/**
	 * Ranks are active header MAX_VALUE, upcoming event MAX-1, archive header MAX-2 and past event
	 * MAX-3. Negating the comparison sorts by rank from highest to lowest, giving active header,
	 * upcoming events, archive header, past events. Events in the same group compare equal.
	 */
	public static Comparator<Event> WITH_TITLES_COMPARATOR = new Comparator<Event>() {
		@Override
		public int compare(Event lhs, Event rhs) {
			return -getRang(lhs).compareTo(getRang(rhs));
		}

		private Integer getRang(Event model) {
			// An event starting exactly now counts as upcoming, because the test is >=.
			return model instanceof ActiveEventsTitle ? Integer.MAX_VALUE
					: model instanceof ArchiveEventsTitle ? Integer.MAX_VALUE - 2
					: model.getStartTime() >= System.currentTimeMillis()
					? Integer.MAX_VALUE - 1
					: Integer.MAX_VALUE - 3;
		}
	};

	private static final int TYPE_ACTIVE_TITLE = 0;
	private static final int TYPE_ARCHIVE_TITLE = 1;
	private static final int TYPE_ITEM = 2;

	/**
	 * Empty marker subclasses. Only their class is used, by the instanceof checks in the
	 * comparator, getItemViewType and addAll.
	 */
	private class ActiveEventsTitle extends Event {

	}

	private class ArchiveEventsTitle extends Event {

	}

	private Event.OnEventClickListener mController;
	private boolean mWithTitles;

	public EventsAdapter(boolean withTitles, Context context, Event.OnEventClickListener controller) {
		super(context);
		mController = controller;

		mWithTitles = withTitles;
	}

	@Override
	protected View newView(int position) {
		int type = getItemViewType(position);


		View view;
		switch (type) {
			case TYPE_ACTIVE_TITLE:
			case TYPE_ARCHIVE_TITLE:
				// bindView casts this view to TextView, so the events_title layout's root must be
				// a TextView.
				view = LayoutInflater.from(getContext()).inflate(R.layout.events_title, null);
				break;
			case TYPE_ITEM:
			default:
				view = new EventPreview(getContext());
				break;
		}

		return view;
	}

	@Override
	protected void bindView(int position, View view) {
		int type = getItemViewType(position);

		switch (type) {
			case TYPE_ACTIVE_TITLE: {
				((TextView) view).setText(R.string.common_active);
				break;
			}
			case TYPE_ARCHIVE_TITLE: {
				((TextView) view).setText(R.string.common_archive);
				break;
			}
			case TYPE_ITEM: {
				EventPreview eventPreview = (EventPreview) view;
				final Event event = getItem(position);

				eventPreview.bindEvent(event);

				eventPreview.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mController.onEventClick(event);
					}
				});
				break;
			}
			default:
				break;
		}
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		Event model = getItem(position);

		// Anything that is not a header is treated as an event row.
		return model instanceof ActiveEventsTitle ? TYPE_ACTIVE_TITLE
				: model instanceof ArchiveEventsTitle ? TYPE_ARCHIVE_TITLE
				: TYPE_ITEM;
	}

	@Override
	public void addAll(List<Event> items, Comparator<Event> comparator) {
		super.addAll(items, comparator);

		// allItems leaves out the headers, so only real events decide which headers are needed.
		// The forall checks stop a second addAll from inserting a duplicate header. Example: with
		// one event an hour ahead and one a day past, both headers are added, giving four rows in
		// the order active header, future event, archive header, past event.
		if (mWithTitles) {
			FunList<Event> allItems = getItems().where(new Func1<Event, Boolean>() {
				@Override
				public Boolean call(Event model) {
					return !(model instanceof ActiveEventsTitle)
							&& !(model instanceof ArchiveEventsTitle);
				}
			});

			if (allItems.any(new Func1<Event, Boolean>() {
				@Override
				public Boolean call(Event event) {
					return event.getStartTime() >= System.currentTimeMillis();
				}
			}) && getItems().forall(new Func1<Event, Boolean>() {
				@Override
				public Boolean call(Event event) {
					return !(event instanceof ActiveEventsTitle);
				}
			})) {
				add(new ActiveEventsTitle(), WITH_TITLES_COMPARATOR);
			}

			if (allItems.any(new Func1<Event, Boolean>() {
				@Override
				public Boolean call(Event event) {
					return event.getStartTime() < System.currentTimeMillis();
				}
			}) && getItems().forall(new Func1<Event, Boolean>() {
				@Override
				public Boolean call(Event event) {
					return !(event instanceof ArchiveEventsTitle);
				}
			})) {
				add(new ArchiveEventsTitle(), WITH_TITLES_COMPARATOR);
			}
		}
	}

	@Override
	public int getCount() {
		// Only delegates to the base count.
		return super.getCount();
	}
}
