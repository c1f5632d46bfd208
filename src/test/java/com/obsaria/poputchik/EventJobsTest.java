/*
 * Robolectric scenarios for events: browsing the My and All lists and a card, joining and leaving,
 * a guest sent to log in, rides to an event found from the phone's location or on the map search,
 * creating a route to an event, its chat with paging and polling, and sharing or suggesting an
 * event. The replacement backend is used two ways: through the app's screens, and through direct
 * calls at the file's end that play other phones, seeding subscriptions, routes and messages and
 * reading results back as Jackson trees. The seeded events' ids are looked up by name before each
 * test, and the view helpers find lists, rows and texts by walking the view tree.
 */
package com.obsaria.poputchik;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.obsaria.poputchik.api.PRequestBase;
import com.obsaria.poputchik.api.auth.LoginResponse;
import com.obsaria.poputchik.api.google.GoogleUtils;
import com.obsaria.poputchik.ui.common.CycleRunnable;
import com.obsaria.poputchik.ui.dialogs.EventSharingDialog;
import com.obsaria.poputchik.ui.dialogs.SimpleListDialog;
import com.obsaria.poputchik.ui.events.AllEventsFragment;
import com.obsaria.poputchik.ui.events.EventCardFragment;
import com.obsaria.poputchik.ui.events.EventChatFragment;
import com.obsaria.poputchik.ui.events.EventMapSearch;
import com.obsaria.poputchik.ui.events.EventsFragment;
import com.obsaria.poputchik.ui.events.MyEventsFragment;
import com.obsaria.poputchik.ui.login.LoginFragment;
import com.obsaria.poputchik.ui.navigation.NavigationActivity;
import com.obsaria.poputchik.ui.profile.ProfileFragment;
import com.obsaria.poputchik.ui.routes.RouteCardFragment;
import com.obsaria.poputchik.ui.routes.edit.ChooseRoutePointActivity;
import com.obsaria.poputchik.ui.routes.edit.CreateRouteFragment;
import com.obsaria.poputchik.ui.views.AvatarView;
import com.obsaria.poputchik.utils.ISO8601DateUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EventJobsTest extends AppTest {
	/** The events the backend seeds: their ids, looked up by name. */
	private static int MARATHON, BOOK_FAIR, WHITE_NIGHTS, WINTER_JAZZ;
	/**
	 * Coordinates used as route ends, the phone's location and map taps; the first three are in
	 * Moscow, the last three in St Petersburg, so routes in one city never end near the other.
	 */
	private static final LatLng RED_SQUARE = new LatLng(55.7539, 37.6208);
	private static final LatLng KAZANSKY = new LatLng(55.7737, 37.6566);
	private static final LatLng LUZHNIKI = new LatLng(55.7158, 37.5537);
	private static final LatLng PALACE_SQUARE = new LatLng(59.9390, 30.3158);
	private static final LatLng MOSKOVSKY = new LatLng(59.9296, 30.3617);
	private static final LatLng PULKOVO = new LatLng(59.8003, 30.2625);
	/**
	 * Parses the backend's replies into trees for the helpers below.
	 */
	private static final ObjectMapper JSON = new ObjectMapper();

	/**
	 * Set by each test from startProgram; menu() and the intent and toast checks read it.
	 */
	private NavigationActivity activity;

	@Before
	public void findSeededEvents() {
		MARATHON = eventId("Moscow Marathon");
		BOOK_FAIR = eventId("Book Fair");
		WHITE_NIGHTS = eventId("White Nights Festival");
		WINTER_JAZZ = eventId("Winter Jazz Evening");
	}

	/**
	 * Two subscriptions are made on the backend before the start, one to an event still ahead and
	 * one to an event that has ended, so both sections of My appear.
	 */
	@Test
	public void browseEvents() throws Exception {
		LoginResponse me = signUp("browse@events.test", "secret");
		subscribe(me, BOOK_FAIR);
		subscribe(me, WINTER_JAZZ);
		loginAs("browse@events.test", "secret");
		activity = startProgram();

		pressSideBarItem(R.string.events_title);
		assertTrue(topFragment() instanceof EventsFragment);
		// My: the active events under their title, then the past ones under theirs.
		MyEventsFragment my = find(MyEventsFragment.class);
		// Four rows are expected: the Active title, Book Fair, the Archive title and Winter Jazz
		// Evening.
		waitFor(() -> rows(my).size() == 4);
		List<String> mine = rows(my);
		assertEquals("Active", mine.get(0));
		assertTrue(mine.get(1).startsWith("Book Fair"));
		assertEquals("Archive", mine.get(2));
		assertTrue(mine.get(3).startsWith("Winter Jazz Evening"));

		// All: the events not over yet, the soonest first.
		openTab(1);
		AllEventsFragment all = find(AllEventsFragment.class);
		waitFor(() -> rows(all).size() >= 3);
		List<String> names = new ArrayList<>();
		for (String row : rows(all))
			names.add(row.split(" \\| ")[0]);
		// Rows are cut at the first " | " to get the event name; the three names must be adjacent
		// and in this order, and the ended event must be absent.
		assertEquals(names.indexOf("Book Fair") + 1, names.indexOf("Moscow Marathon"));
		assertEquals(names.indexOf("Moscow Marathon") + 1, names.indexOf("White Nights Festival"));
		assertFalse(names.contains("Winter Jazz Evening"));

		// A row opens its card, with the event's subscribers: the last one to join is me.
		clickRow(all, "Book Fair");
		assertTrue(topFragment() instanceof EventCardFragment);
		EventCardFragment card = (EventCardFragment) topFragment();
		// The expected number of avatars comes from the backend's own subscriber count.
		int subscribers = event(BOOK_FAIR, me.getToken()).get("subscribers_count").asInt();
		waitFor(() -> subscriberAvatars(card).size() == subscribers);
		assertTrue(visibleTexts(card.getView()).contains("VDNKh, prospekt Mira 119, Moscow, Russia"));
		// The last avatar must open the profile of this test's user, who was the last to
		// subscribe.
		click(subscriberAvatars(card).get(subscribers - 1));
		assertTrue(topFragment() instanceof ProfileFragment);
		assertEquals(me.getUser().getId(), topFragment().getArguments().getInt("user_id"));
	}

	/**
	 * Joins through the go button, checks the backend, the refreshed subscribers and the route
	 * offer dialog, then leaves through the toolbar menu and sees go again.
	 */
	@Test
	public void joinOrLeaveAnEvent() throws Exception {
		LoginResponse me = signUp("join@events.test", "secret");
		loginAs("join@events.test", "secret");
		activity = startProgram();
		EventCardFragment card = openEventCard("White Nights Festival");
		View go = card.getView().findViewById(R.id.go);
		waitFor(go::isShown);
		// Read before joining, so the refreshed list must hold exactly one more avatar.
		int before = event(WHITE_NIGHTS, me.getToken()).get("subscribers_count").asInt();

		click(go);
		waitFor(() -> isSubscriber(me, WHITE_NIGHTS));
		// The subscribers are loaded again, now with me.
		waitFor(() -> subscriberAvatars(card).size() == before + 1);
		assertFalse(go.isShown());
		// Right after joining, the user is offered a route to the event.
		SimpleListDialog<?> offer = find(SimpleListDialog.class);
		assertNotNull(offer);
		// The offer dialog must list the driver choice.
		assertTrue(visibleTexts(offer.getDialog().getWindow().getDecorView()).contains(activity.getString(R.string.common_driver)));
		offer.dismiss();
		idle();

		// Runs the toolbar's leave item as if chosen from the menu.
		menu().performIdentifierAction(R.id.ab_leave_event, 0);
		waitFor(() -> !isSubscriber(me, WHITE_NIGHTS));
		waitFor(go::isShown);
	}

	/**
	 * A guest pressing go is sent to the login screen and stays unsubscribed on the backend.
	 */
	@Test
	public void aGuestIsSentToLogInBeforeJoining() throws Exception {
		activity = startProgram();
		waitFor(() -> PSessionInfo.getInstance().getCurrentUser() != null);
		EventCardFragment card = openEventCard("Moscow Marathon");
		View go = card.getView().findViewById(R.id.go);
		waitFor(go::isShown);

		click(go);
		assertNotNull(find(LoginFragment.class));
		// Lets pending work run before the guest token is read and the backend is asked.
		idle();
		String guestToken = PSessionInfo.getInstance().getToken();
		// The backend is asked with the guest's own token, so the flag is the guest's subscription
		// state.
		assertFalse(event(MARATHON, guestToken).get("is_subscriber").asBoolean());
	}

	/**
	 * Two routes share a driver and an end; only the first is tied to the marathon. The phone
	 * stands at the start of the second, so a single offered ride shows the card searches by
	 * event, not by nearness.
	 */
	@Test
	public void findARideToAnEvent() throws Exception {
		LoginResponse driver = signUp("driver@ride.test", "secret");
		int route = createRoute(driver, "To the marathon", RED_SQUARE, LUZHNIKI, false, MARATHON);
		createRoute(driver, "To the stadium", KAZANSKY, LUZHNIKI, false, null);
		signUp("rider@ride.test", "secret");
		loginAs("rider@ride.test", "secret");
		// Set before the start, so the card can read the location when it opens.
		beAt(KAZANSKY);
		activity = startProgram();
		EventCardFragment card = openEventCard("Moscow Marathon");

		// The card looks for rides to the event from where the phone is.
		ViewPager drivers = (ViewPager) card.getView().findViewById(R.id.nearest_drivers_pager);
		// The pager has children only once the search has answered.
		waitFor(() -> drivers.isShown() && drivers.getChildCount() > 0);
		assertEquals(1, drivers.getAdapter().getCount());
		click(drivers.getChildAt(0));
		assertTrue(topFragment() instanceof RouteCardFragment);
		assertEquals(route, topFragment().getArguments().getInt("route_id"));
	}

	/**
	 * Three routes with the same ends: the driver's to the festival, the driver's with no event,
	 * and a walking one to the festival. Only the first may be found, so both the event and the
	 * walking flag filter the search.
	 */
	@Test
	public void theMapSearchFindsRidesToThatEventOnly() throws Exception {
		LoginResponse driver = signUp("driver@map.test", "secret");
		int toEvent = createRoute(driver, "To the festival", MOSKOVSKY, PALACE_SQUARE, false, WHITE_NIGHTS);
		createRoute(driver, "To the square", MOSKOVSKY, PALACE_SQUARE, false, null);
		LoginResponse walker = signUp("walker@map.test", "secret");
		createRoute(walker, "Walk to the festival", MOSKOVSKY, PALACE_SQUARE, true, WHITE_NIGHTS);
		signUp("seeker@map.test", "secret");
		loginAs("seeker@map.test", "secret");
		activity = startProgram();
		EventCardFragment card = openEventCard("White Nights Festival");
		click(card.getView().findViewById(R.id.search));
		// The dialog's item text is built from a string resource with the count 1, matching what
		// the dialog shows.
		chooseInDialog(activity.getString(R.string.event_search_dialog_drivers, 1));
		assertTrue(topFragment() instanceof EventMapSearch);
		EventMapSearch search = (EventMapSearch) topFragment();

		// A tap sets the start; the event is the end: only its drivers are found.
		search.getMap().getOnMapClickListener().onMapClick(PULKOVO);
		ViewPager pager = (ViewPager) search.getView().findViewById(R.id.pager);
		waitFor(() -> pager.isShown() && pager.getChildCount() > 0);
		assertEquals(1, pager.getAdapter().getCount());
		click(pager.getChildAt(0));
		assertTrue(topFragment() instanceof RouteCardFragment);
		assertEquals(toEvent, topFragment().getArguments().getInt("route_id"));
	}

	/**
	 * The card's add-route flow: the default time zone is moved so the event starts at 18 local
	 * time, a start point is picked on the map, and the form's departure must reach the event at
	 * its start.
	 */
	@Test
	public void createARouteToAnEvent() throws Exception {
		LoginResponse me = signUp("creator@events.test", "secret");
		subscribe(me, BOOK_FAIR);
		loginAs("creator@events.test", "secret");
		JsonNode fair = event(BOOK_FAIR, me.getToken());
		// The event's start, in epoch milliseconds, from its ISO 8601 text.
		long start = ISO8601DateUtils.parseISODate(fair.get("start_at").asText());
		TimeZone zone = TimeZone.getDefault();
		// The phone's zone puts the event in the evening, where the hours of a 12-hour clock differ.
		TimeZone.setDefault(zoneWhereHourIs(start, 18));
		// The default zone is changed for the whole JVM, so finally puts it back even when an
		// assertion fails.
		try {
			activity = startProgram();
			EventCardFragment card = openEventCard("Book Fair");
			View addRoute = card.getView().findViewById(R.id.add_route);
			waitFor(addRoute::isShown);
			click(addRoute);
			chooseInDialog(activity.getString(R.string.common_driver));

			// The map screen: a tap on Red Square.
			ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
			assertEquals(ChooseRoutePointActivity.class.getName(), pick.intent.getComponent().getClassName());
			ActivityController<ChooseRoutePointActivity> picker = Robolectric.buildActivity(ChooseRoutePointActivity.class, pick.intent).setup();
			SupportMapFragment mapFragment = (SupportMapFragment) picker.get().getSupportFragmentManager().findFragmentById(R.id.map_fragment_holder);
			mapFragment.getMap().getOnMapClickListener().onMapClick(RED_SQUARE);
			// A map tap makes the picker finish; its result code and intent are only read once it
			// has.
			waitFor(() -> picker.get().isFinishing());
			shadowOf(activity).receiveResult(pick.intent, shadowOf(picker.get()).getResultCode(), shadowOf(picker.get()).getResultIntent());
			idle();

			// The form holds the event's point and the departure that reaches it at its start.
			assertTrue(topFragment() instanceof CreateRouteFragment);
			View form = topFragment().getView();
			// The same directions call the app makes, asked of the backend, gives the driving time
			// in seconds.
			int seconds = drivingSeconds(RED_SQUARE, new LatLng(fair.get("latitude").asDouble(), fair.get("longitude").asDouble()));
			Calendar departure = Calendar.getInstance();
			departure.setTimeInMillis(start - seconds * 1000L);
			// Minutes after local midnight. Example: a start at 18:00 and 1500 s of driving give
			// 17:35, that is 1055 minutes, shown as "17:35" and saved as the departure.
			int minutes = departure.get(Calendar.HOUR_OF_DAY) * 60 + departure.get(Calendar.MINUTE);
			// A departure in the afternoon, so a 12-hour display would show a different hour than
			// the one checked.
			assertTrue(minutes >= 12 * 60);
			assertEquals(String.format(Locale.ROOT, "%02d:%02d", minutes / 60, minutes % 60),
					((TextView) form.findViewById(R.id.route_form_time)).getText().toString());
			assertTrue(visibleTexts(form).contains(fair.get("address").asText()));

			((TextView) form.findViewById(R.id.route_form_seat_count)).setText("3");
			click(form.findViewById(R.id.route_form_save));
			// Waits for the saved route on the backend, then checks its event, that it is not a
			// walking route and its first point's departure in minutes.
			waitFor(() -> myRoutes(me).size() == 1);
			JsonNode created = myRoutes(me).get(0);
			assertEquals(BOOK_FAIR, created.get("event_id").asInt());
			assertFalse(created.get("is_footer").asBoolean());
			assertEquals(minutes, created.get("route_points").get(0).get("departure").asInt());
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	/**
	 * Another user, renamed, posts to the marathon chat before the start; this user reads it,
	 * sends a reply that must reach the backend as theirs, and opens the other author's profile.
	 */
	@Test
	public void eventChat() throws Exception {
		LoginResponse other = signUp("talker@chat.test", "secret");
		rename(other, "Talking Tom");
		post(other, MARATHON, "Who drives from Tverskaya?");
		LoginResponse me = signUp("listener@chat.test", "secret");
		loginAs("listener@chat.test", "secret");
		activity = startProgram();
		EventCardFragment card = openEventCard("Moscow Marathon");
		waitFor(() -> card.getView().findViewById(R.id.go).isShown());

		// The chat button is the action view of a toolbar item, so it is clicked as a view.
		click(menu().findItem(R.id.ab_chat_holder).getActionView());
		assertTrue(topFragment() instanceof EventChatFragment);
		EventChatFragment chat = (EventChatFragment) topFragment();
		waitFor(() -> rows(chat).stream().anyMatch(r -> r.contains("Who drives from Tverskaya?")));

		((TextView) chat.getView().findViewById(R.id.edit_field)).setText("I do, from Red Square");
		click(chat.getView().findViewById(R.id.send_button));
		// Checked on the backend by text and author id, since the list alone does not show who
		// sent it.
		waitFor(() -> messages(MARATHON).stream().anyMatch(m -> m.get("text").asText().equals("I do, from Red Square")
				&& m.get("author").get("id").asInt() == me.getUser().getId()));

		// An author's avatar opens their profile.
		View tomsRow = rowView(chat, "Who drives from Tverskaya?");
		click(tomsRow.findViewById(R.id.avatar));
		assertTrue(topFragment() instanceof ProfileFragment);
		assertEquals(other.getUser().getId(), topFragment().getArguments().getInt("user_id"));

		// The chat, stopped under the profile, leaves no poll behind to run beside the next one.
		java.lang.reflect.Field updater = EventChatFragment.class.getDeclaredField("msgsUpdater");
		updater.setAccessible(true);
		CycleRunnable polls = (CycleRunnable) updater.get(chat);
		assertFalse(polls.hasCallbacks(polls));
	}

	/**
	 * 65 notes, loaded 30 per page newest first, then older pages on scrolling to the top; a
	 * failed page and a failed send are provoked by pointing the app at a port nothing listens on,
	 * and polling must then add Note 66 once.
	 */
	@Test
	public void theEventChatLoadsOlderPagesAndPollsForNewerOnes() throws Exception {
		LoginResponse other = signUp("poster@chat.test", "secret");
		for (int i = 1; i <= 65; i++)
			post(other, WHITE_NIGHTS, String.format(Locale.ROOT, "Note %02d", i));
		signUp("reader@chat.test", "secret");
		loginAs("reader@chat.test", "secret");
		activity = startProgram();
		EventCardFragment card = openEventCard("White Nights Festival");
		waitFor(() -> card.getView().findViewById(R.id.go).isShown());
		click(menu().findItem(R.id.ab_chat_holder).getActionView());
		EventChatFragment chat = (EventChatFragment) topFragment();

		// The newest page first; the older ones when scrolled to the top.
		waitFor(() -> notes(chat).contains("Note 65"));
		// The first page holds Notes 36 to 65: 65 minus 30 plus 1 gives 36.
		assertEquals(30, notes(chat).size());
		assertEquals("Note 36", notes(chat).get(0));
		// The next page, Notes 06 to 35, arrives without a scroll here; Notes 01 to 05 are left
		// for the failing page.
		waitFor(() -> notes(chat).contains("Note 06"));
		// An older page that fails comes on the next scroll to the top.
		String server = PRequestBase.sServerUrl;
		// Requests to this address fail, so the next page load ends in an error toast.
		PRequestBase.setServerUrl("http://127.0.0.1:" + freePort());
		int toasts = ShadowToast.shownToastCount();
		list(chat.getView()).setSelection(0);
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
		PRequestBase.setServerUrl(server);
		// The list is moved off the top and back, so the next top reach asks again for the page
		// that failed.
		list(chat.getView()).setSelection(1);
		idle();
		list(chat.getView()).setSelection(0);
		waitFor(() -> notes(chat).contains("Note 01"));

		// A message that could not be sent stays, marked; newer messages still come, each once.
		PRequestBase.setServerUrl("http://127.0.0.1:" + freePort());
		((TextView) chat.getView().findViewById(R.id.edit_field)).setText("Are you there?");
		click(chat.getView().findViewById(R.id.send_button));
		// The unsent message keeps its row, with the error button shown.
		waitFor(() -> rowView(chat, "Are you there?").findViewById(R.id.error_button).getVisibility() == View.VISIBLE);
		PRequestBase.setServerUrl(server);
		post(other, WHITE_NIGHTS, "Note 66");
		for (int i = 0; i < 3; i++) {
			// Advances the looper's clock five seconds at a time so the chat's timed polls fire,
			// waiting after each until the chat is not busy.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
			waitFor(() -> !chat.isBusy());
		}
		List<String> expected = new ArrayList<>();
		for (int i = 1; i <= 66; i++)
			expected.add(String.format(Locale.ROOT, "Note %02d", i));
		// Every note exactly once and in order: no page or poll added any twice.
		assertEquals(expected, notes(chat));
	}

	/**
	 * The My events suggest button must sit low in its parent and start an e-mail chooser with a
	 * fixed address and subject; the card's share dialog must name the event and its tags and
	 * close after a successful Google+ share.
	 */
	@Test
	public void shareOrSuggestAnEvent() throws Exception {
		LoginResponse me = signUp("sharer@events.test", "secret");
		subscribe(me, WHITE_NIGHTS);
		loginAs("sharer@events.test", "secret");
		activity = startProgram();

		// My events: suggest an event by e-mail to the support address.
		pressSideBarItem(R.string.events_title);
		String suggest = activity.getString(R.string.suggest_event);
		waitFor(() -> withText(topFragment().getView(), suggest) != null);
		// The button sits at the bottom of the list, not over its first row.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		View button = (View) withText(topFragment().getView(), suggest).getParent();
		// Its top must lie in the lower half of its parent.
		assertTrue(button.getTop() > ((View) button.getParent()).getHeight() / 2);
		click(button);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		// The chooser wraps the real mail intent in its EXTRA_INTENT.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:support@poputchik.example?subject=An%20event%20suggestion", mail.getDataString());

		// The card's share: the text names the event and its tags; G+ takes it.
		EventCardFragment card = openEventCard("White Nights Festival");
		waitFor(() -> card.getView().findViewById(R.id.add_route).isShown());
		menu().performIdentifierAction(R.id.ab_share_event, 0);
		idle();
		EventSharingDialog dialog = find(EventSharingDialog.class);
		assertNotNull(dialog);
		idle();
		View shareView = dialog.getView();
		assertTrue(visibleTexts(shareView).stream().anyMatch(t -> t.contains("White Nights Festival") && t.contains("music, festival")));
		click(shareView.findViewById(R.id.tbShareGPlus));
		ShadowActivity.IntentForResult plus = shadowOf(activity).getNextStartedActivityForResult();
		assertNotNull(plus);
		assertTrue(plus.intent.getStringExtra(Intent.EXTRA_TEXT).contains("White Nights Festival"));
		// A successful result is handed back to the activity as the Google+ screen would.
		shadowOf(activity).receiveResult(plus.intent, Activity.RESULT_OK, new Intent());
		idle();
		assertEquals(activity.getString(R.string.successfully), ShadowToast.getTextOfLatestToast());
		assertNull(find(EventSharingDialog.class));
	}

	// ---------------------------------------------------------------- helpers

	/** Side bar Events, tab All, the row of that event: its card. */
	private EventCardFragment openEventCard(String name) throws Exception {
		// Opens Events, then the All tab, waits for a row starting with the name and presses it;
		// the test fails unless the card is on top.
		pressSideBarItem(R.string.events_title);
		openTab(1);
		AllEventsFragment all = find(AllEventsFragment.class);
		waitFor(() -> rows(all).stream().anyMatch(r -> r.startsWith(name)));
		clickRow(all, name);
		assertTrue(topFragment() instanceof EventCardFragment);
		return (EventCardFragment) topFragment();
	}

	/** Presses the tab at that place in the tab strip on top (0: My, 1: All). */
	private void openTab(int index) {
		// The strip's first child holds the tabs, one per index.
		ViewGroup strip = (ViewGroup) topFragment().getView().findViewById(R.id.tab_strip);
		click(((ViewGroup) strip.getChildAt(0)).getChildAt(index));
	}
	private Menu menu() {
		// The activity's toolbar menu, where the card's items live.
		return ((Toolbar) activity.findViewById(R.id.navigation_activity_toolbar)).getMenu();
	}

	/** Presses the item with this text in the list dialog that is showing. */
	private void chooseInDialog(String text) {
		// Fails if no such dialog is shown or no item's text matches; the match is against the
		// adapter item's string form.
		SimpleListDialog<?> dialog = find(SimpleListDialog.class);
		assertNotNull(dialog);
		ListView items = (ListView) dialog.getDialog().findViewById(R.id.lvItems);
		for (int i = 0; i < items.getAdapter().getCount(); i++)
			if (text.equals(String.valueOf(items.getAdapter().getItem(i)))) {
				// Passes the position as both position and id.
				items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
				idle();
				return;
			}
		throw new AssertionError("no item " + text);
	}

	/** The texts of each row of the fragment's list, joined by " | ". */
	private static List<String> rows(Fragment f) {
		// The fragment's first ListView, depth first; rows with no visible text are left out, and
		// a list with no adapter gives an empty result.
		List<String> rows = new ArrayList<>();
		ListView lv = list(f.getView());
		ListAdapter a = lv.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			// Each row is built fresh from the adapter rather than read from the screen, so rows
			// scrolled off are included.
			List<String> texts = visibleTexts(a.getView(i, null, lv));
			if (!texts.isEmpty())
				rows.add(String.join(" | ", texts));
		}
		return rows;
	}

	/** The texts of the chat's messages "Note NN", in their order. */
	private static List<String> notes(EventChatFragment chat) {
		List<String> notes = new ArrayList<>();
		// Rows are split back into their texts and only the texts starting with "Note " are kept,
		// so other chat messages and any names or times in a row are ignored.
		for (String row : rows(chat))
			for (String text : row.split(" \\| "))
				if (text.startsWith("Note "))
					notes.add(text);
		return notes;
	}

	/** The avatars of the card's subscribers, in their order. */
	private static List<View> subscriberAvatars(EventCardFragment card) {
		List<View> avatars = new ArrayList<>();
		ListView lv = list(card.getView());
		ListAdapter a = lv.getAdapter();
		// Starts after the list's header views, so only subscriber rows are looked at; only a
		// row's direct children that are AvatarView count.
		for (int i = lv.getHeaderViewsCount(); i < a.getCount(); i++) {
			View row = a.getView(i, null, lv);
			if (row instanceof ViewGroup)
				for (int j = 0; j < ((ViewGroup) row).getChildCount(); j++)
					if (((ViewGroup) row).getChildAt(j) instanceof AvatarView)
						avatars.add(((ViewGroup) row).getChildAt(j));
		}
		return avatars;
	}

	/**
	 * The first row whose joined visible texts contain the text; a part of a row's text is enough,
	 * and no match fails the test.
	 */
	private static View rowView(Fragment f, String text) {
		ListView lv = list(f.getView());
		ListAdapter a = lv.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			View row = a.getView(i, null, lv);
			if (String.join(" | ", visibleTexts(row)).contains(text))
				return row;
		}
		throw new AssertionError("no row " + text);
	}

	private static void clickRow(Fragment f, String text) {
		click(rowView(f, text));
	}

	/**
	 * Depth first; null when the view holds no ListView.
	 */
	private static ListView list(View v) {
		if (v instanceof ListView)
			return (ListView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView l = list(((ViewGroup) v).getChildAt(i));
				if (l != null)
					return l;
			}
		return null;
	}

	/** The first shown TextView under root with exactly this text, or null. */
	private static TextView withText(View root, String text) {
		// A view that is gone or invisible hides its whole subtree.
		if (root.getVisibility() != View.VISIBLE)
			return null;
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText()))
			return (TextView) root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = withText(((ViewGroup) root).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Presses the view, or the nearest view around it that takes presses. */
	private static void click(View view) {
		// Climbs parents until one has a click listener, then runs what the press posted.
		assertNotNull(view);
		while (!view.hasOnClickListeners())
			view = (View) view.getParent();
		view.performClick();
		idle();
	}

	/** The added fragment of that class, in the activity or nested in its fragments. */
	/** The phone knows where it is. */
	private static void beAt(LatLng where) {
		// Grants the location permissions, enables GPS and reports the point with the current
		// time.
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(where.latitude);
		location.setLongitude(where.longitude);
		location.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(location);
	}

	/** A port nothing listens on. */
	private static int freePort() throws Exception {
		// The port is released when the socket closes, so a request to it finds nothing listening.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/** A zone in which the moment falls in that hour of the day. */
	private static TimeZone zoneWhereHourIs(long moment, int hour) {
		// The offset is kept between minus 12 and plus 11. Example: a moment at 02 UTC and hour 18
		// give floorMod(28, 24) - 12 = -8, so GMT-08:00, where it is 18 the day before.
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		utc.setTimeInMillis(moment);
		int offset = Math.floorMod(hour - utc.get(Calendar.HOUR_OF_DAY) + 12, 24) - 12;
		return TimeZone.getTimeZone(String.format(Locale.ROOT, "GMT%+03d:00", offset));
	}

	// ---------------------------------------------------------------- the backend, as other phones use it

	private static JsonNode json(String body) throws Exception {
		return JSON.readTree(body);
	}

	private static int eventId(String name) {
		try {
			// A throwaway account, with a nanoTime e-mail so each lookup signs up a new one, reads
			// the events.
			String token = signUp("seek" + System.nanoTime() + "@events.test", "secret").getToken();
			// Tries ids 1 to 999; a missing name field gives an empty text, so that id does not
			// match.
			for (int id = 1; id < 1000; id++)
				if (name.equals(json(backend().call("GET", "/v17/events/" + id, null, token)).path("name").asText()))
					return id;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		throw new AssertionError("no event " + name);
	}

	private static void rename(LoginResponse user, String name) {
		backend().call("PUT", "/v17/users/" + user.getUser().getId(), "{\"name\":\"" + name + "\"}", user.getToken());
	}

	private static void subscribe(LoginResponse user, int event) {
		backend().call("POST", "/v17/events/" + event + "/subscribe", null, user.getToken());
	}

	private static JsonNode event(int event, String token) throws Exception {
		// Without a token, a throwaway account is signed up to ask.
		if (token == null)
			token = signUp("look" + System.nanoTime() + "@events.test", "secret").getToken();
		return json(backend().call("GET", "/v17/events/" + event, null, token));
	}

	private static boolean isSubscriber(LoginResponse user, int event) throws Exception {
		return event(event, user.getToken()).get("is_subscriber").asBoolean();
	}

	private static void post(LoginResponse user, int event, String text) {
		backend().call("POST", "/v17/events/" + event + "/event_messages", "{\"text\":\"" + text + "\"}", user.getToken());
	}

	private static List<JsonNode> messages(int event) throws Exception {
		// A throwaway reader fetches up to 1000 messages of the event in one request.
		String token = signUp("read" + System.nanoTime() + "@events.test", "secret").getToken();
		List<JsonNode> l = new ArrayList<>();
		json(backend().call("GET", "/v17/events/" + event + "/event_messages?start_id=0&offset=0&limit=1000&direction=1", null, token))
				.forEach(l::add);
		return l;
	}

	private static List<JsonNode> myRoutes(LoginResponse user) throws Exception {
		List<JsonNode> l = new ArrayList<>();
		json(backend().call("GET", "/v17/routes/my", null, user.getToken())).forEach(l::add);
		return l;
	}

	/** A regular route on every day at 10:00; answers its id. */
	private static int createRoute(LoginResponse owner, String name, LatLng from, LatLng to, boolean footer, Integer event) throws Exception {
		String body = String.format(Locale.ROOT, "{\"name\":\"%s\",\"regular\":true,\"dates\":\"0;1;2;3;4;5;6\",\"seat_count\":3,"
						+ "\"is_footer\":%b,%s\"route_points_attributes\":[{\"latitude\":%f,\"longitude\":%f,\"departure\":600,\"name\":\"A\"},"
						+ "{\"latitude\":%f,\"longitude\":%f,\"departure\":-1,\"name\":\"B\"}]}",
				name, footer, event == null ? "" : "\"event_id\":" + event + ",", from.latitude, from.longitude, to.latitude, to.longitude);
		// The backend's reply is read for the new route's id.
		return json(backend().call("POST", "/v17/routes", body, owner.getToken())).get("id").asInt();
	}

	/** The travel time the directions call answers, in seconds. */
	private static int drivingSeconds(LatLng from, LatLng to) throws Exception {
		// The coordinates are formatted with the app's own GoogleUtils, so the request matches the
		// one the app makes.
		String path = "/maps/api/directions/json?origin=" + GoogleUtils.formatDouble(from.latitude) + "," + GoogleUtils.formatDouble(from.longitude)
				+ "&destination=" + GoogleUtils.formatDouble(to.latitude) + "," + GoogleUtils.formatDouble(to.longitude);
		return json(backend().call("GET", path, null, null)).get("routes").get(0).get("legs").get(0).get("duration").get("value").asInt();
	}
}
