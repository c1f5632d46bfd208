/*
 * Instrumented-style Robolectric tests drive the route screens of the navigation activity: lists
 * of my, archived, recent and related routes, the route card, favourites, requests, companions,
 * sharing, the map and the edit and reverse flows. Each test first builds its data on the backend
 * as separate accounts, then starts the program as one user or as the guest and presses views as a
 * person would. waitFor, idle and framesPass let queued work, network results and animations land
 * before the next check. Many checks read the UI, and others read the backend's JSON afterwards to
 * confirm the server state.
 */
package com.obsaria.poputchik;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.obsaria.poputchik.api.auth.LoginResponse;
import com.obsaria.poputchik.model.Request;
import com.obsaria.poputchik.model.Route;
import com.obsaria.poputchik.model.User;
import com.obsaria.poputchik.ui.PBaseDialogFragment;
import com.obsaria.poputchik.ui.common.PBaseListFragment;
import com.obsaria.poputchik.ui.dialogs.MessageDialog;
import com.obsaria.poputchik.ui.dialogs.RemoveUserFromRouteDialog;
import com.obsaria.poputchik.ui.login.LoginFragment;
import com.obsaria.poputchik.ui.map.RouteMapFragment;
import com.obsaria.poputchik.ui.navigation.NavigationActivity;
import com.obsaria.poputchik.ui.routes.ActiveRoutesFragment;
import com.obsaria.poputchik.ui.routes.ArchiveRoutesFragment;
import com.obsaria.poputchik.ui.routes.MyRoutesFragment;
import com.obsaria.poputchik.ui.routes.RecentRoutesFragment;
import com.obsaria.poputchik.ui.routes.RelatedRoutesFragment;
import com.obsaria.poputchik.ui.routes.RouteCardFragment;
import com.obsaria.poputchik.ui.routes.edit.CreateRouteFragment;
import com.obsaria.poputchik.ui.routes.edit.RouteEditFragment;
import com.obsaria.poputchik.ui.routes.hitchers.HitcherItemWrapper;
import com.obsaria.poputchik.ui.routes.hitchers.HitchersAdapter;
import com.obsaria.poputchik.ui.sharing.SharingEnabledActivity;
import com.obsaria.poputchik.ui.sharing.SharingFragment;
import com.obsaria.poputchik.ui.sharing.SharingHelper;
import com.obsaria.poputchik.utils.ISO8601DateUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class RouteJobsTest extends AppTest {
	/**
	 * Fixed places used as route ends; the long Tver address is there to test how a name too long
	 * for one card line is split.
	 */
	private static final Place RED_SQUARE = new Place("Red Square", 55.7539, 37.6208), VDNKH = new Place("VDNKh", 55.8262, 37.6377),
			KHIMKI = new Place("Khimki", 55.8890, 37.4450), MYTISHCHI = new Place("Mytishchi", 55.9116, 37.7308),
			KHIMKI_MALL = new Place("Khimki Mall", 55.8925, 37.4420), MYTISHCHI_STN = new Place("Mytishchi Stn", 55.9090, 37.7330),
			TVER_STATION = new Place("Privokzalnaya ploshchad 1, Tver", 56.8344, 35.8710);
	/**
	 * Milliseconds in a day, 86,400,000; the long literal keeps the product in long, so daysAhead
	 * * DAY in route cannot overflow int.
	 */
	private static final long DAY = 24 * 3600 * 1000L;
	/**
	 * Counter shared by all tests in the run; newUser bumps it first, so every sign-up email is
	 * distinct, e.g. routes1-driver then routes2-reader.
	 */
	private static int sUsers;

	// ---------------------------------------------------------------- jobs

	@Test
	public void myActiveRoutes() throws Exception {
		// A fresh account per test keeps other tests' routes out of this user's lists.
		Account me = newUser("Driver");
		startAs(me);
		ActiveRoutesFragment active = tab(R.string.my_routes_active_routes, ActiveRoutesFragment.class);
		waitFor(() -> active.getView().findViewById(R.id.empty_view).isShown());
		assertTrue(visibleTexts(active.getView()).contains("You have no active routes"));

		// Created out of date order, so the assertion below shows the list sorts by departure day,
		// soonest first, not by creation.
		route(me, "In three days", RED_SQUARE, VDNKH, 3, false, 3);
		route(me, "Tomorrow", RED_SQUARE, VDNKH, 1, false, 3);
		// A route with footer true and one seat still counts as an active route of its owner.
		route(me, "In two days", VDNKH, RED_SQUARE, 2, true, 1);
		// Back to the app: the list loads again.
		controller.pause().resume();
		// Pausing and resuming makes the fragment load again, so the three routes made after start
		// appear without restarting.
		waitFor(() -> routeNames(active).size() == 3);
		assertEquals(Arrays.asList("Tomorrow", "In two days", "In three days"), routeNames(active));
		assertFalse(active.getView().findViewById(R.id.empty_view).isShown());
		// The list's button says what it does and sits at the bottom, not over the first row.
		framesPass();
		View create = (View) viewWithText(active.getView(), "Create a route").getParent();
		// The button's top must lie below half of its parent's height, so it sits at the bottom
		// and not over the first row.
		assertTrue(create.getTop() > ((View) create.getParent()).getHeight() / 2);
	}

	@Test
	public void myArchiveViewAndClear() throws Exception {
		// The archive should hold the past route and the deleted one, but not the route a week
		// ahead.
		Account me = newUser("Archivist");
		route(me, "Last week", RED_SQUARE, VDNKH, -7, false, 3);
		int cancelled = route(me, "Cancelled", RED_SQUARE, VDNKH, 2, false, 3);
		// Deleting through the backend makes this route a deleted one that still shows in the
		// archive.
		backend().call("DELETE", "/v17/routes/" + cancelled, null, me.token);
		route(me, "Next week", RED_SQUARE, VDNKH, 7, false, 3);
		startAs(me);
		ArchiveRoutesFragment archive = tab(R.string.my_routes_archive_routes, ArchiveRoutesFragment.class);
		waitFor(() -> routeNames(archive).size() == 2);
		// Expected order puts the deleted route (due in two days) before last week's, so the
		// archive lists later dates first.
		assertEquals(Arrays.asList("Cancelled", "Last week"), routeNames(archive));
		List<String> texts = visibleTexts(routeRow(archive, "Cancelled"));
		assertTrue(texts.toString(), texts.contains("Deleted"));

		// A deleted route has no card: a toast says so.
		pressRoute(archive, "Cancelled");
		assertEquals("This route was deleted", ShadowToast.getTextOfLatestToast());
		assertTrue(topFragment() instanceof MyRoutesFragment);

		framesPass();
		View clear = (View) viewWithText(archive.getView(), "Clear archive").getParent();
		assertTrue(clear.getTop() > ((View) clear.getParent()).getHeight() / 2);
		press(archive.getView(), "Clear archive");
		DialogFragment dialog = dialog(archive, MessageDialog.class);
		// Confirms the clear in the message dialog; without it nothing is sent.
		dialog.getView().findViewById(PBaseDialogFragment.BTN_OK).performClick();
		waitFor(() -> routeNames(archive).isEmpty());
		assertTrue(visibleTexts(archive.getView()).contains("Your archive is empty"));
		// Clearing empties the history on the server too, while the active route a week ahead
		// stays in my routes.
		assertEquals(0, json(backend().call("GET", "/v17/user/my_routes_history", null, me.token)).size());
		assertEquals(1, json(backend().call("GET", "/v17/routes/my", null, me.token)).size());
	}

	@Test
	public void newRoutesPagedByFifteen() throws Exception {
		// Twenty routes by another user fill more than one page of fifteen.
		Account other = newUser("Publisher");
		for (int i = 1; i <= 20; i++)
			route(other, "New " + i, RED_SQUARE, VDNKH, 1, false, 3);
		// What the backend itself returns for recent routes; it caps the expected size after the
		// second page, since other tests may have added routes too.
		int total = json(backend().call("GET", "/v17/routes/recent", null, other.token)).size();
		startAs(newUser("Reader"));
		RecentRoutesFragment recent = tab(R.string.main_menu_recent_routes, RecentRoutesFragment.class);
		waitFor(() -> routeNames(recent).size() == 15);
		// Newest first, so rows 0 to 14 are New 20 down to New 6 (20 minus 14).
		assertEquals("New 20", routeNames(recent).get(0));
		assertEquals("New 6", routeNames(recent).get(14));

		// Scrolled to the end of the list, the next page comes.
		ListView list = (ListView) recent.getView().findViewById(R.id.my_routes_list);
		// Selecting the fifteenth row, the last one loaded, scrolls to the end and should trigger
		// the next page.
		list.setSelection(14);
		waitFor(() -> routeNames(recent).size() > 15);
		List<String> names = routeNames(recent);
		// Two pages of fifteen give 30, unless the backend has fewer recent routes.
		assertEquals(Math.min(30, total), names.size());
		for (int i = 0; i < 20; i++)
			assertEquals("New " + (20 - i), names.get(i));
		List<Integer> ids = new ArrayList<Integer>();
		for (Route r : recent.getmAdapter().getItems())
			assertFalse("twice: " + r.getName(), ids.contains(r.getId()) || !ids.add(r.getId()));
	}

	@Test
	public void routesRelatedToMine() throws Exception {
		Account me = newUser("Driver");
		route(me, "To Mytishchi", KHIMKI, MYTISHCHI, 2, false, 3);
		// Another user's route between points close to this route's ends, so the backend counts it
		// as related.
		route(newUser("Pasha"), "Ride east", KHIMKI_MALL, MYTISHCHI_STN, 2, true, 1);
		startAs(me);
		ActiveRoutesFragment active = tab(R.string.my_routes_active_routes, ActiveRoutesFragment.class);
		waitFor(() -> routeNames(active).size() == 1);
		Button related = (Button) routeRow(active, "To Mytishchi").findViewById(R.id.my_routes_related_routes);
		// The row's button shows the number of related routes and is enabled when there is at
		// least one.
		assertEquals("Related routes: 1", related.getText().toString());
		assertTrue(related.isEnabled());

		related.performClick();
		idle();
		assertTrue(topFragment() instanceof RelatedRoutesFragment);
		RelatedRoutesFragment list = (RelatedRoutesFragment) topFragment();
		// The list's title is built from the owner's route name.
		assertEquals("Routes related to To Mytishchi", list.getTitle(controller.get()));
		waitFor(() -> routeNames(list).size() == 1);
		assertEquals(Arrays.asList("Ride east"), routeNames(list));
		pressRoute(list, "Ride east");
		// Opening a related route leads to its own card.
		assertEquals("Ride east", loadedCard().getRoute().getName());
	}

	@Test
	public void routeCard() throws Exception {
		Account anna = newUser("Anna"), boris = newUser("Boris"), clara = newUser("Clara");
		int id = route(anna, "Morning ride", RED_SQUARE, VDNKH, 2, false, 3);
		// Boris's request is accepted at once, so he becomes a companion; Clara's stays a request.
		backend().call("POST", "/v17/requests/" + askToRide(boris, id) + "/accept", "{}", anna.token);
		askToRide(clara, id);
		startAs(anna);
		ActiveRoutesFragment active = tab(R.string.my_routes_active_routes, ActiveRoutesFragment.class);
		waitFor(() -> routeNames(active).size() == 1);
		pressRoute(active, "Morning ride");
		RouteCardFragment card = loadedCard();

		View header = card.getView();
		assertEquals("Morning ride", text(header, R.id.tvRouteName));
		assertEquals("Red Square", text(header, R.id.route_card_tv_address_11));
		assertEquals("VDNKh", text(header, R.id.route_card_tv_address_21));
		// The route was made with departure 480 minutes after midnight, shown as 08:00.
		assertEquals("08:00", text(header, R.id.route_card_tv_departure));
		// With one companion on three seats the card shows 2 / 3.
		assertEquals("2 / 3", text(header, R.id.route_card_tv_seats));
		assertEquals("Anna", text(header.findViewById(R.id.vUserInfoCard), R.id.tvBUICName));
		// The owner gets the requests button, not "ask to ride" nor "write".
		assertEquals("Requests: 1", text(header, R.id.requests));
		assertTrue(header.findViewById(R.id.requests).isShown());
		assertFalse(header.findViewById(R.id.go).isShown());
		assertFalse(header.findViewById(R.id.write).isShown());
		// Section titles are items of the same list, each followed by its users.
		assertEquals(Arrays.asList("Companions", "Boris", "Requests", "Clara"), hitcherTitles(card));
	}

	/** A long address is split over the card's two lines from its first letter on. */
	@Test
	public void aLongAddressOnTheCardKeepsItsStart() throws Exception {
		Account anna = newUser("Anna");
		route(anna, "To Tver", RED_SQUARE, TVER_STATION, 2, false, 3);
		startAs(anna);
		ActiveRoutesFragment active = tab(R.string.my_routes_active_routes, ActiveRoutesFragment.class);
		waitFor(() -> routeNames(active).size() == 1);
		pressRoute(active, "To Tver");
		View header = loadedCard().getView();
		// The two address lines joined by a space give back the whole name, so the split loses
		// nothing at the start.
		assertEquals(TVER_STATION.name, text(header, R.id.route_card_tv_address_21) + " " + text(header, R.id.route_card_tv_address_22));
	}

	@Test
	public void favouriteARoute() throws Exception {
		Account anna = newUser("Anna"), me = newUser("Clara");
		int id = route(anna, "Favourite ride", RED_SQUARE, VDNKH, 2, false, 3);
		startAs(me);
		RouteCardFragment card = openFromNewRoutes("Favourite ride");
		// A non-owner who has not subscribed sees the add action.
		assertEquals("Add to favourites", menuItem(R.id.ab_favorite).getTitle().toString());

		pressMenu(R.id.ab_favorite);
		waitFor(() -> "The route was added to favourites".equals(ShadowToast.getTextOfLatestToast()));
		// The server's is_subscriber flag for this user confirms each toggle, not only the toast.
		assertTrue(json(backend().call("GET", "/v17/routes/" + id + "/card", null, me.token)).get("is_subscriber").asBoolean());
		assertEquals("Remove from favourites", menuItem(R.id.ab_favorite).getTitle().toString());

		pressMenu(R.id.ab_favorite);
		waitFor(() -> "The route was removed from favourites".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(json(backend().call("GET", "/v17/routes/" + id + "/card", null, me.token)).get("is_subscriber").asBoolean());
		assertEquals("Add to favourites", menuItem(R.id.ab_favorite).getTitle().toString());
	}

	@Test
	public void askToRide() throws Exception {
		Account anna = newUser("Anna"), me = newUser("Clara");
		int id = route(anna, "Shared ride", RED_SQUARE, VDNKH, 2, false, 3);
		startAs(me);
		RouteCardFragment card = openFromNewRoutes("Shared ride");
		View go = card.getView().findViewById(R.id.go);
		// The ask button shows for a user who is neither owner nor passenger.
		assertTrue(go.isShown());

		go.performClick();
		waitFor(() -> hitcherTitles(card).contains("Clara"));
		// After asking, the card lists the own pending request and swaps the ask button for the
		// write button.
		assertEquals(Arrays.asList("Requests", "Clara"), hitcherTitles(card));
		assertFalse(card.getView().findViewById(R.id.go).isShown());
		assertTrue(card.getView().findViewById(R.id.write).isShown());
		JsonNode requests = json(backend().call("GET", "/v17/routes/" + id + "/card", null, anna.token)).get("requests");
		assertEquals(1, requests.size());
		// The backend holds exactly one request, from this user.
		assertEquals(me.id, requests.get(0).get("from_user_id").asInt());
	}

	@Test
	public void manageRequestsAndCompanions() throws Exception {
		Account anna = newUser("Anna"), boris = newUser("Boris"), clara = newUser("Clara"), dima = newUser("Dima");
		int id = route(anna, "Busy ride", RED_SQUARE, VDNKH, 2, false, 3);
		askToRide(boris, id);
		askToRide(clara, id);
		// Dima is accepted before the card opens, so he starts as a companion while Boris and
		// Clara are requests.
		backend().call("POST", "/v17/requests/" + askToRide(dima, id) + "/accept", "{}", anna.token);
		startAs(anna);
		ActiveRoutesFragment active = tab(R.string.my_routes_active_routes, ActiveRoutesFragment.class);
		waitFor(() -> routeNames(active).size() == 1);
		pressRoute(active, "Busy ride");
		RouteCardFragment card = loadedCard();
		assertEquals(Arrays.asList("Companions", "Dima", "Requests", "Boris", "Clara"), hitcherTitles(card));

		pressOnHitcher(card, "Boris", R.id.btn_accept_request);
		// Accepting moves Boris under Companions, after Dima.
		waitFor(() -> hitcherTitles(card).equals(Arrays.asList("Companions", "Dima", "Boris", "Requests", "Clara")));
		pressOnHitcher(card, "Clara", R.id.btn_delete_request);
		// Deleting Clara's request removes the last request, and with it the Requests title.
		waitFor(() -> hitcherTitles(card).equals(Arrays.asList("Companions", "Dima", "Boris")));
		pressOnHitcher(card, "Dima", R.id.btn_delete_companion);
		// Removing a companion asks first; the yes button confirms it.
		dialog(card, RemoveUserFromRouteDialog.class).getView().findViewById(PBaseDialogFragment.BTN_YES).performClick();
		waitFor(() -> hitcherTitles(card).equals(Arrays.asList("Companions", "Boris")));
		// Accepting one and removing another leaves one companion, so seats read 2 / 3 again.
		assertEquals("2 / 3", text(card.getView(), R.id.route_card_tv_seats));

		JsonNode route = json(backend().call("GET", "/v17/routes/" + id + "/card", null, anna.token));
		assertEquals(1, route.get("companions").size());
		assertEquals(boris.id, route.get("companions").get(0).get("id").asInt());
		// The server agrees: Boris alone rides and no request is left.
		assertEquals(0, route.get("requests").size());
	}

	@Test
	public void shareARoute() throws Exception {
		Account anna = newUser("Anna");
		View screen = openShareScreen(anna, "Shared with friends");
		assertTrue(topFragment() instanceof SharingFragment);
		// The prefilled share text names the route, the owner and the owner's id, and both ends.
		String message = "The route Shared with friends by Anna (ID " + anna.id + "), from Red Square to VDNKh.";
		assertEquals(message, text(screen, R.id.etMessage));
		// Share stays disabled until a network is picked.
		assertFalse(screen.findViewById(R.id.btnShare).isEnabled());

		screen.findViewById(R.id.tbShareVK).performClick();
		screen.findViewById(R.id.btnShare).performClick();
		waitFor(() -> "Shared".equals(ShadowToast.getTextOfLatestToast()));
		SharingHelper vk = controller.get().getSharingHelper(SharingEnabledActivity.SHARING_HELPER_VKONTAKTE);
		// Reads private fields of the helper by reflection: it got the message and an image to
		// post.
		assertEquals(message, field(vk, "mMessage"));
		assertTrue(field(vk, "mImage") != null);
		// The screen closes a second later.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		idle();
		assertTrue(topFragment() instanceof RouteCardFragment);
	}

	@Test
	public void shareARouteOnFacebook() throws Exception {
		View screen = openShareScreen(newUser("Anna"), "Shared on Facebook");
		screen.findViewById(R.id.tbShareFB).performClick();
		screen.findViewById(R.id.btnShare).performClick();
		waitFor(() -> "Shared".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void shareARouteOnTwitter() throws Exception {
		Account anna = newUser("Anna");
		View screen = openShareScreen(anna, "Tweeted ride");
		screen.findViewById(R.id.tbShareTW).performClick();
		screen.findViewById(R.id.btnShare).performClick();
		// Completes the Twitter sign-in the share starts, before the post can go out.
		signInToTwitter();
		waitFor(() -> "Shared".equals(ShadowToast.getTextOfLatestToast()));
		JsonNode posts = json(backend().twitterPosts());
		// The newest post, the last of the list, is this test's.
		JsonNode post = posts.get(posts.size() - 1);
		assertEquals("The route Tweeted ride by Anna (ID " + anna.id + "), from Red Square to VDNKh.", post.get("text").asText());
		// The post carries one media item, the route image.
		assertEquals(1, post.path("entities").path("media").size());
	}

	@Test
	public void routeOnTheMap() throws Exception {
		Account anna = newUser("Anna");
		route(anna, "Mapped ride", RED_SQUARE, VDNKH, 2, false, 3);
		startAs(anna);
		ActiveRoutesFragment active = tab(R.string.my_routes_active_routes, ActiveRoutesFragment.class);
		waitFor(() -> routeNames(active).size() == 1);
		pressRoute(active, "Mapped ride");
		loadedCard();
		pressMenu(R.id.ab_show_map);
		assertTrue(topFragment() instanceof RouteMapFragment);
		// Markers are compared in order, start then end.
		GoogleMap map = ((RouteMapFragment) topFragment()).getMap();
		List<LatLng> pins = new ArrayList<LatLng>();
		for (Marker m : map.getMarkers())
			pins.add(m.getPosition());
		assertEquals(Arrays.asList(latLng(RED_SQUARE), latLng(VDNKH)), pins);
		assertFalse(map.getPolylines().isEmpty());
		for (Polyline line : map.getPolylines())
			assertEquals(Arrays.asList(latLng(RED_SQUARE), latLng(VDNKH)), line.getPoints());
	}

	// ---------------------------------------------------------------- rules the jobs rest on

	@Test
	public void aGuestLogsInBeforeAskingOrFavouriting() throws Exception {
		int id = route(newUser("Anna"), "Open ride", RED_SQUARE, VDNKH, 2, false, 3);
		// null starts the program as the guest account.
		startAs(null);
		RouteCardFragment card = openFromNewRoutes("Open ride");
		card.getView().findViewById(R.id.go).performClick();
		// Both asking and favouriting open the log-in dialog; it is dismissed each time.
		dialog(card, LoginFragment.class).dismiss();
		pressMenu(R.id.ab_favorite);
		dialog(card, LoginFragment.class).dismiss();
		// A fresh user reads the card, and no request was made by the guest.
		assertEquals(0, json(backend().call("GET", "/v17/routes/" + id + "/card", null, newUser("Check").token)).get("requests").size());
	}

	@Test
	public void aPassengerCancelsTheirRequestAndLeavesARoute() throws Exception {
		Account anna = newUser("Anna"), me = newUser("Boris");
		// Two routes: one the passenger only asked for, one where the request was accepted.
		int asked = route(anna, "Asked ride", RED_SQUARE, VDNKH, 2, false, 3);
		int joined = route(anna, "Joined ride", RED_SQUARE, VDNKH, 3, false, 3);
		askToRide(me, asked);
		backend().call("POST", "/v17/requests/" + askToRide(me, joined) + "/accept", "{}", anna.token);
		startAs(me);
		RouteCardFragment card = openFromNewRoutes("Asked ride");
		// With a pending request the ask button is hidden.
		assertFalse(card.getView().findViewById(R.id.go).isShown());
		pressOnHitcher(card, "Boris", R.id.btn_cancel_request);
		// Cancelling the request brings the ask button back and empties the hitcher list.
		waitFor(() -> card.getView().findViewById(R.id.go).isShown());
		assertTrue(hitcherTitles(card).isEmpty());
		assertEquals(0, json(backend().call("GET", "/v17/routes/" + asked + "/card", null, anna.token)).get("requests").size());

		// A route I ride on is among my active routes; from its card I leave it.
		controller.get().onBackPressed();
		idle();
		ActiveRoutesFragment active = tab(R.string.my_routes_active_routes, ActiveRoutesFragment.class);
		waitFor(() -> routeNames(active).contains("Joined ride"));
		pressRoute(active, "Joined ride");
		RouteCardFragment joinedCard = loadedCard();
		pressOnHitcher(joinedCard, "Boris", R.id.btn_delete_companion);
		// On the passenger's own row the remove-companion button reads as leaving.
		assertEquals("Leave the route", text(joinedCard.getView(), R.id.btn_delete_companion));
		dialog(joinedCard, RemoveUserFromRouteDialog.class).getView().findViewById(PBaseDialogFragment.BTN_YES).performClick();
		waitFor(() -> hitcherTitles(joinedCard).isEmpty());
		// The server no longer has the passenger among the companions.
		assertEquals(0, json(backend().call("GET", "/v17/routes/" + joined + "/card", null, anna.token)).get("companions").size());
	}

	@Test
	public void aCardOpenedAloneStaysAfterItsRouteIsDeleted() throws Exception {
		Account anna = newUser("Anna");
		int id = route(anna, "Soon deleted", RED_SQUARE, VDNKH, 2, false, 3);
		// Saves the session first, so the activity started by hand below runs as Anna.
		loginAs(anna.email, "secret");
		// A notification about the route opens the card as the only screen.
		Intent push = new Intent(RuntimeEnvironment.getApplication(), NavigationActivity.class)
				.putExtra("type", "6").putExtra("subobject_id", String.valueOf(id));
		// The activity is built directly from the intent, so the background service must be bound
		// first.
		bindSpiceService();
		controller = Robolectric.buildActivity(NavigationActivity.class, push).setup().visible();
		RouteCardFragment card = loadedCard();
		// The card is the only entry on the back stack.
		assertEquals(1, controller.get().getSupportFragmentManager().getBackStackEntryCount());

		pressMenu(R.id.ab_edit);
		waitFor(() -> topFragment() instanceof RouteEditFragment);
		pressMenu(R.id.ab_cross);
		// Cross on the edit screen asks to delete the route; OK confirms.
		dialog(topFragment(), MessageDialog.class).getView().findViewById(PBaseDialogFragment.BTN_OK).performClick();
		// After deleting, the same card object returns to the top, with one back stack entry as
		// before.
		waitFor(() -> topFragment() == card);
		assertEquals(1, controller.get().getSupportFragmentManager().getBackStackEntryCount());
		// The backend reports type 1 for the route after the delete.
		assertTrue(json(backend().call("GET", "/v17/routes/" + id + "/card", null, anna.token)).get("type").asText().equals("1"));
	}

	@Test
	public void theReverseRouteReplacesTheCard() throws Exception {
		Account anna = newUser("Anna");
		route(anna, "Outbound", RED_SQUARE, VDNKH, 2, false, 3);
		startAs(anna);
		ActiveRoutesFragment active = tab(R.string.my_routes_active_routes, ActiveRoutesFragment.class);
		waitFor(() -> routeNames(active).size() == 1);
		pressRoute(active, "Outbound");
		loadedCard();
		pressMenu(R.id.ab_create_reverse);
		// The reverse-route action opens a route creation screen.
		assertTrue(String.valueOf(topFragment()), topFragment() instanceof CreateRouteFragment);
		// Creation is pushed over the card, two entries in all, so the card is replaced on top but
		// kept beneath.
		assertEquals(2, controller.get().getSupportFragmentManager().getBackStackEntryCount());
	}

	// ---------------------------------------------------------------- helpers

	private static final ObjectMapper JSON = new ObjectMapper();

	/** A user of another phone, signed up through the backend. */
	private static final class Account {
		/**
		 * Token and id come from the sign-up response; email is kept so startAs can log in again.
		 */
		final String email, token, name;
		final int id;

		Account(String email, String name, LoginResponse login) {
			this.email = email;
			this.name = name;
			this.token = login.getToken();
			this.id = login.getUser().getId();
		}
	}

	/**
	 * Signs up with the shared password secret, then sets the display name with a PUT, since the
	 * lists and cards show that name.
	 */
	private static Account newUser(String name) {
		String email = "routes" + (++sUsers) + "-" + name.toLowerCase(Locale.US) + "@test.com";
		Account a = new Account(email, name, signUp(email, "secret"));
		backend().call("PUT", "/v17/users/" + a.id, "{\"name\":\"" + name + "\"}", a.token);
		return a;
	}

	/**
	 * A named point; name is sent as the route point's name and shown on the card.
	 */
	private static final class Place {
		final String name;
		final double lat, lng;

		Place(String name, double lat, double lng) {
			this.name = name;
			this.lat = lat;
			this.lng = lng;
		}
	}

	private static LatLng latLng(Place p) {
		return new LatLng(p.lat, p.lng);
	}

	/** A one-off route made through the backend, days ahead (or back), leaving at 08:00; answers its id. */
	private static int route(Account owner, String name, Place a, Place b, int daysAhead, boolean footer, int seats) throws Exception {
		// Locale.US keeps %f with a dot, e.g. 55.753900; departure 480 is minutes, 8 × 60, giving
		// 08:00; the date is now plus daysAhead days, negative for the past.
		String body = String.format(Locale.US, "{\"name\":\"%s\",\"is_footer\":%b,\"seat_count\":%d,\"regular\":false,\"visible\":true,"
						+ "\"date\":\"%s\",\"route_points_attributes\":[{\"latitude\":%f,\"longitude\":%f,\"departure\":480,\"name\":\"%s\"},"
						+ "{\"latitude\":%f,\"longitude\":%f,\"name\":\"%s\"}]}",
				name, footer, seats, ISO8601DateUtils.makeISODate(System.currentTimeMillis() + daysAhead * DAY),
				a.lat, a.lng, a.name, b.lat, b.lng, b.name);
		// The created route's id comes from the POST response.
		return json(backend().call("POST", "/v17/routes", body, owner.token)).get("id").asInt();
	}

	/** The user asks to ride through the backend; answers the request's id. */
	private static int askToRide(Account user, int routeId) throws Exception {
		// The returned request id is what the accept call uses.
		return json(backend().call("POST", "/v17/requests/send", "{\"route_id\":" + routeId + "}", user.token)).get("id").asInt();
	}

	private static JsonNode json(String text) throws Exception {
		return JSON.readTree(text);
	}

	/** Starts the program as that user, or (null) as the guest, from the saved session of an earlier log in. */
	private void startAs(Account user) throws Exception {
		// loginAs saves the session the program reads when it starts.
		if (user != null)
			loginAs(user.email, "secret");
		else
			loginAs(PSessionInfo.ANONYMOUSE_EMAIL, PSessionInfo.ANONYMOUSE_PASSWORD);
		// A person's finger on the screen: the window is in touch mode, so lists keep no selection.
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		// The program must reach My routes before any tab is pressed.
		NavigationActivity activity = startProgram();
		waitFor(() -> topFragment() instanceof MyRoutesFragment);
		// The side bar opens with the program; the person closes it.
		activity.onBackPressed();
		framesPass();
		assertFalse(((DrawerLayout) activity.findViewById(R.id.navigation_activity_drawer)).isDrawerOpen(Gravity.LEFT));
	}

	/** Half a second of frames: the side bar's slide, which moves as the screen is drawn, ends. */
	private void framesPass() {
		// Each round idles 16 ms of the main looper and draws the whole screen into a bitmap,
		// since the slide moves as it is drawn; 30 rounds make 480 ms.
		View screen = controller.get().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		for (int i = 0; i < 30; i++) {
			ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
			screen.draw(new Canvas(bitmap));
		}
	}

	/** Presses the tab of My routes with that title; answers the tab's fragment. */
	private <T extends Fragment> T tab(int title, Class<T> cls) throws Exception {
		// Precondition: My routes is the top fragment.
		MyRoutesFragment routes = (MyRoutesFragment) topFragment();
		View strip = routes.getView().findViewById(R.id.tab_strip);
		// Tab labels are matched case-insensitively, so a label shown in capitals still matches
		// its string resource.
		viewWithText(strip, routes.getString(title)).performClick();
		framesPass();
		// The tab's fragment is searched among My routes' child fragments, after the frames that
		// switch tabs.
		for (Fragment f : routes.getChildFragmentManager().getFragments())
			if (cls.isInstance(f))
				return cls.cast(f);
		throw new AssertionError("no tab " + cls.getSimpleName());
	}

	private static View viewWithText(View root, String text) {
		// Depth-first and case-insensitive; the first match in child order wins, and null means no
		// view holds that text.
		if (root instanceof TextView && text.equalsIgnoreCase(((TextView) root).getText().toString()))
			return root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = viewWithText(((ViewGroup) root).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** The names of the routes the list holds, top to bottom. */
	private static List<String> routeNames(Fragment list) {
		// Idles first, so loads finished in the background reach the adapter before the names are
		// read.
		idle();
		List<String> names = new ArrayList<String>();
		for (Object route : ((PBaseListFragment<?, ?>) list).getmAdapter().getItems())
			names.add(((Route) route).getName());
		return names;
	}

	/** Scrolls the list to the route's row; answers the row. */
	private static View routeRow(Fragment list, String name) {
		// The row must be listed; a missing name fails here with a clear message.
		int position = routeNames(list).indexOf(name);
		assertTrue(name + " listed", position >= 0);
		ListView listView = (ListView) list.getView().findViewById(R.id.my_routes_list);
		// List positions count header views, so the header count is added to the adapter index.
		listView.setSelection(position + listView.getHeaderViewsCount());
		idle();
		// Only rows on screen are children, so the search runs after scrolling and idling,
		// matching the row by the route name on its card.
		for (int i = 0; i < listView.getChildCount(); i++) {
			View card = listView.getChildAt(i).findViewById(R.id.my_routes_direction_card);
			if (card != null && name.contentEquals(((TextView) card.findViewById(R.id.ItemDcRouteView_tvRouteName)).getText()))
				return listView.getChildAt(i);
		}
		throw new AssertionError("no row " + name);
	}

	private static void pressRoute(Fragment list, String name) {
		// The click goes to the card inside the row, which opens the route.
		routeRow(list, name).findViewById(R.id.my_routes_direction_card).performClick();
		idle();
	}

	/** The route card on top, once its route has loaded. */
	private RouteCardFragment loadedCard() throws Exception {
		// The card is on top before its route arrives; waiting for a non-null route avoids reading
		// an empty card.
		waitFor(() -> topFragment() instanceof RouteCardFragment && ((RouteCardFragment) topFragment()).getRoute() != null);
		return (RouteCardFragment) topFragment();
	}

	private RouteCardFragment openFromNewRoutes(String name) throws Exception {
		RecentRoutesFragment recent = tab(R.string.main_menu_recent_routes, RecentRoutesFragment.class);
		waitFor(() -> routeNames(recent).contains(name));
		pressRoute(recent, name);
		RouteCardFragment card = loadedCard();
		// Confirms the card shows the route pressed.
		assertEquals(name, card.getRoute().getName());
		return card;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Presses the view with that text, or the clickable view that holds it. */
	private static void press(View root, String text) {
		View v = viewWithText(root, text);
		// Climbs to the nearest clickable ancestor, since the text is often a label inside a
		// button.
		while (!v.isClickable())
			v = (View) v.getParent();
		v.performClick();
		idle();
	}

	private static <T extends DialogFragment> T dialog(Fragment host, Class<T> cls) {
		idle();
		// Dialogs are looked up among the host's child fragments by the class's full name as tag.
		Fragment f = host.getChildFragmentManager().findFragmentByTag(cls.getName());
		// Both the right class and a showing dialog are required, so a dismissed one does not
		// pass.
		assertTrue(cls.getSimpleName() + " shown", cls.isInstance(f) && ((DialogFragment) f).getDialog().isShowing());
		return cls.cast(f);
	}

	/** The titles and user names of the card's list of companions and requests, top to bottom. */
	private static List<String> hitcherTitles(RouteCardFragment card) {
		idle();
		List<String> titles = new ArrayList<String>();
		// Companions give their name, requests the name of the user who sent them, and section
		// titles are plain strings.
		for (HitcherItemWrapper item : card.getmAdapter().getItems())
			titles.add(item.type == HitchersAdapter.TYPE_COMPANION_VIEW ? item.getModel(User.class).getName()
					: item.type == HitchersAdapter.TYPE_REQUEST_VIEW ? item.getModel(Request.class).getFromUser().getName()
					: item.getModel(String.class));
		return titles;
	}

	/** Scrolls to the user's row on the card, opens its buttons with a tap and presses one. */
	private static void pressOnHitcher(RouteCardFragment card, String name, int button) {
		// Position in the hitcher list plus the header count gives the list view position.
		int position = hitcherTitles(card).indexOf(name);
		ListView list = (ListView) card.getView().findViewById(R.id.my_routes_list);
		list.setSelection(position + list.getHeaderViewsCount());
		idle();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			View user = row.findViewById(R.id.user_card);
			if (user != null && name.equals(text(user, R.id.tvBUICName))) {
				// A tap on the user card opens that row's buttons; the chosen one must then be
				// visible before it is pressed.
				user.performClick();
				idle();
				assertEquals(View.VISIBLE, row.findViewById(button).getVisibility());
				row.findViewById(button).performClick();
				idle();
				return;
			}
		}
		throw new AssertionError("no row " + name);
	}

	/** Clara opens the owner's new route from New routes, and its share screen. */
	private View openShareScreen(Account owner, String name) throws Exception {
		// The route is two days ahead, and each call signs up a new Clara to view it.
		route(owner, name, RED_SQUARE, VDNKH, 2, false, 3);
		startAs(newUser("Clara"));
		openFromNewRoutes(name);
		pressMenu(R.id.ab_share);
		return topFragment().getView();
	}

	private MenuItem menuItem(int id) {
		idle();
		// Looks in the activity toolbar's menu; the item must exist and be visible.
		Toolbar toolbar = (Toolbar) controller.get().findViewById(R.id.navigation_activity_toolbar);
		MenuItem item = toolbar.getMenu().findItem(id);
		assertTrue("menu item shown", item != null && item.isVisible());
		return item;
	}

	/** Presses the menu item of the screen, as from the toolbar's menu. */
	private void pressMenu(int id) {
		Toolbar toolbar = (Toolbar) controller.get().findViewById(R.id.navigation_activity_toolbar);
		menuItem(id);
		// Runs the item's action as a selection from the menu would.
		toolbar.getMenu().performIdentifierAction(id, 0);
		idle();
	}

	private static Object field(Object owner, String name) throws Exception {
		// Walks up the superclasses, since getDeclaredField sees only fields declared by one
		// class; after Object it throws.
		for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass())
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(owner);
			} catch (NoSuchFieldException e) {
				// on to the superclass
			}
		throw new NoSuchFieldException(name);
	}
}
