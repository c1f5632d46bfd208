/*
 * Robolectric end-to-end tests that drive the app's screens for creating, editing, deleting and
 * reversing a route, and for finding routes by map or by typed address. Each test first makes
 * accounts and routes through backend().call, then signs in and starts the program. It then works
 * the screens and checks the result both on screen and in the backend's JSON. The helpers share
 * the activity held in the inherited controller. Between UI steps they use idle() to run posted
 * work, and waitFor() to poll for conditions that only become true after asynchronous loads. The
 * last test also checks that address-lookup requests built on separate threads keep their own
 * URLs.
 */
package com.obsaria.poputchik;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.obsaria.poputchik.api.auth.LoginResponse;
import com.obsaria.poputchik.api.google.GoogleGetLocationAddressRequest;
import com.obsaria.poputchik.ui.PBaseDialogFragment;
import com.obsaria.poputchik.ui.map.NearestRoutesTextSearchFragment;
import com.obsaria.poputchik.ui.map.SimpleMapSearchFragment;
import com.obsaria.poputchik.ui.navigation.NavigationActivity;
import com.obsaria.poputchik.ui.routes.ActiveRoutesFragment;
import com.obsaria.poputchik.ui.routes.MyRoutesFragment;
import com.obsaria.poputchik.ui.routes.RouteCardFragment;
import com.obsaria.poputchik.ui.routes.edit.ChooseRoutePointActivity;
import com.obsaria.poputchik.ui.routes.edit.CreateRouteFragment;
import com.obsaria.poputchik.ui.routes.edit.RouteEditFragment;
import com.obsaria.poputchik.ui.sharing.SharingFragment;
import com.obsaria.poputchik.ui.views.MainActionButton;
import com.obsaria.poputchik.utils.ISO8601DateUtils;
import com.obsaria.poputchik.utils.PermissionHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RouteEditJobsTest extends AppTest {
	/**
	 * name() compares points by identity, so routes must be posted with these same instances for
	 * their point names to come out right.
	 */
	private static final LatLng RED_SQUARE = new LatLng(55.7539, 37.6208);
	private static final LatLng KAZANSKY = new LatLng(55.7737, 37.6566);
	private static final LatLng GORKY_PARK = new LatLng(55.7298, 37.6011);
	private static final LatLng VDNKH = new LatLng(55.8262, 37.6377);
	/**
	 * One shared mapper parses every backend reply that the assertions read.
	 */
	private static final ObjectMapper JSON = new ObjectMapper();

	@Test
	public void createARoute() throws Exception {
		// The token from signUp authorises the direct backend calls used for checking,
		// independently of the app's own session.
		LoginResponse me = signUp("create.route8@test.com", "pw8");
		loginAs("create.route8@test.com", "pw8");
		startProgram();
		// activeRoutesButton answers null until MyRoutesFragment is on top and its
		// ActiveRoutesFragment child has a view, so the test polls for it.
		waitFor(() -> activeRoutesButton() != null);
		activeRoutesButton().performClick();
		idle();
		CreateRouteFragment form = (CreateRouteFragment) topFragment();
		View v = form.getView();

		// A required field left empty is refused: nothing is sent and the form stays.
		v.findViewById(R.id.route_form_save).performClick();
		assertEquals(str(R.string.route_error_empty_route_name), ShadowToast.getTextOfLatestToast());
		assertTrue(topFragment() == form);

		((EditText) v.findViewById(R.id.route_form_name)).setText("To the station");
		choosePoint(form, R.id.route_form_point_a, RED_SQUARE);
		choosePoint(form, R.id.route_form_point_b, KAZANSKY);
		// Point A shows the address found for the tapped coordinate, not a name typed anywhere.
		assertEquals("Krasnaya ploshchad, Moscow", text(v, R.id.route_form_point_a));
		pickTime(form, 8, 30);
		((EditText) v.findViewById(R.id.route_form_seat_count)).setText("3");
		((EditText) v.findViewById(R.id.route_form_description)).setText("No smoking");
		v.findViewById(R.id.route_form_save).performClick();

		waitFor(() -> dialog(form) != null);
		// The account is new, so its only route is element 0 of the list.
		JsonNode route = JSON.readTree(backend().call("GET", "/v17/routes/my", null, me.getToken())).get(0);
		assertEquals("To the station", route.get("name").asText());
		// Departure is stored in minutes after midnight: pickTime(form, 8, 30) gives 8 * 60 + 30 =
		// 510.
		assertEquals(510, route.get("route_points").get(0).get("departure").asInt());
		assertEquals(3, route.get("seat_count").asInt());
		// "Continue" closes the dialog and the form.
		dialog(form).getView().findViewById(PBaseDialogFragment.BTN_CONTINUE).performClick();
		idle();
		assertTrue(topFragment() instanceof MyRoutesFragment);
	}

	@Test
	public void editOrDeleteMyRoute() throws Exception {
		LoginResponse me = signUp("edit.route8@test.com", "pw8");
		// The route is regular and not a footer one; it leaves from Red Square for Kazansky.
		int id = postRoute(me.getToken(), "Morning drive", false, true, RED_SQUARE, KAZANSKY);
		// The cost, which the form does not show, was set on another phone.
		backend().call("PUT", "/v17/routes/" + id, "{\"cost\":150}", me.getToken());
		loginAs("edit.route8@test.com", "pw8");
		NavigationActivity nav = startProgram();
		openMyRoute("Morning drive");
		// The edit item is pressed on the activity's action bar while the card is on top.
		shadowOf(nav).clickMenuItem(R.id.ab_edit);
		idle();
		RouteEditFragment form = (RouteEditFragment) topFragment();
		View v = form.getView();
		assertEquals("Morning drive", text(v, R.id.route_form_name));
		assertEquals("Red Square", text(v, R.id.route_form_point_a));
		((EditText) v.findViewById(R.id.route_form_name)).setText("Evening drive");
		((EditText) v.findViewById(R.id.route_form_seat_count)).setText("2");
		v.findViewById(R.id.route_form_save).performClick();
		// Saving an edit returns to the card rather than showing a dialog as creation does.
		waitFor(() -> topFragment() instanceof RouteCardFragment);
		JsonNode route = JSON.readTree(backend().call("GET", "/v17/routes/" + id + "/card", null, me.getToken()));
		assertEquals("Evening drive", route.get("name").asText());
		assertEquals(2, route.get("seat_count").asInt());
		assertEquals(150, route.get("cost").asInt());

		// Delete, after the question: the form and the card close.
		shadowOf(nav).clickMenuItem(R.id.ab_edit);
		idle();
		RouteEditFragment second = (RouteEditFragment) topFragment();
		// The cross item only asks the question; nothing is deleted until OK is pressed in the
		// dialog.
		shadowOf(nav).clickMenuItem(R.id.ab_cross);
		idle();
		dialog(second).getView().findViewById(PBaseDialogFragment.BTN_OK).performClick();
		waitFor(() -> topFragment() instanceof MyRoutesFragment);
		assertEquals(0, JSON.readTree(backend().call("GET", "/v17/routes/my", null, me.getToken())).size());
	}

	/** Back from the create form asks before leaving; OK leaves without creating. */
	@Test
	public void backFromTheCreateFormAsks() throws Exception {
		LoginResponse me = signUp("back.route8@test.com", "pw8");
		loginAs("back.route8@test.com", "pw8");
		startProgram();
		waitFor(() -> activeRoutesButton() != null);
		activeRoutesButton().performClick();
		idle();
		CreateRouteFragment form = (CreateRouteFragment) topFragment();
		// The drawer is run shut before the back press, because Robolectric does not animate it.
		settleSideBar();
		controller.get().onBackPressed();
		idle();
		// The form is still on top after Back, because leaving waits for the answer.
		assertTrue(topFragment() == form);
		dialog(form).getView().findViewById(PBaseDialogFragment.BTN_OK).performClick();
		idle();
		assertTrue(topFragment() instanceof MyRoutesFragment);
		assertEquals(0, JSON.readTree(backend().call("GET", "/v17/routes/my", null, me.getToken())).size());
	}

	@Test
	public void createTheReverseRoute() throws Exception {
		LoginResponse me = signUp("reverse.route8@test.com", "pw8");
		postRoute(me.getToken(), "There", false, true, RED_SQUARE, KAZANSKY);
		loginAs("reverse.route8@test.com", "pw8");
		NavigationActivity nav = startProgram();
		openMyRoute("There");
		shadowOf(nav).clickMenuItem(R.id.ab_create_reverse);
		idle();
		CreateRouteFragment form = (CreateRouteFragment) topFragment();
		View v = form.getView();
		// The reverse form takes the original name with the reversed suffix appended.
		assertEquals("There" + str(R.string.reversed), text(v, R.id.route_form_name));
		// The points are swapped: the old end becomes the new start, and the old start the new
		// end.
		assertEquals("Kazansky", text(v, R.id.route_form_point_a));
		assertEquals("Red Square", text(v, R.id.route_form_point_b));
		pickTime(form, 18, 0);
		((EditText) v.findViewById(R.id.route_form_seat_count)).setText("1");
		v.findViewById(R.id.route_form_save).performClick();
		waitFor(() -> dialog(form) != null);
		// The list is scanned for the reversed name, and the last match is kept; if none matched,
		// back stays null and the assertions below throw.
		JsonNode back = null;
		for (JsonNode r : JSON.readTree(backend().call("GET", "/v17/routes/my", null, me.getToken())))
			if (r.get("name").asText().equals("There" + str(R.string.reversed)))
				back = r;
		assertEquals("Kazansky", back.get("route_points").get(0).get("name").asText());
		assertEquals("Red Square", back.get("route_points").get(1).get("name").asText());
		// "Share" closes the form and opens the sharing screen.
		dialog(form).getView().findViewById(PBaseDialogFragment.BTN_SHARE).performClick();
		idle();
		assertTrue(topFragment() instanceof SharingFragment);
	}

	@Test
	public void findADriverByMap() throws Exception {
		LoginResponse driver = signUp("map.driver8@test.com", "pw8");
		postRoute(driver.getToken(), "Park to VDNKh", false, true, GORKY_PARK, VDNKH);
		signUp("map.searcher8@test.com", "pw8");
		loginAs("map.searcher8@test.com", "pw8");
		NavigationActivity nav = startProgram();
		SimpleMapSearchFragment search = openMapSearch(nav, R.string.main_menu_find_driver);
		// Choice 0 makes the tapped place the start and choice 1 the end; the pager then fills
		// with routes between them.
		tapMap(search, GORKY_PARK, 0);
		tapMap(search, VDNKH, 1);
		waitFor(() -> textView(search.getView().findViewById(R.id.pager), "Park to VDNKh") != null);
		click(textView(search.getView().findViewById(R.id.pager), "Park to VDNKh"));
		waitFor(() -> topFragment() instanceof RouteCardFragment && textView(topFragment().getView(), "Park to VDNKh") != null);
	}

	/** With the location allowed, the my-location button brings the map to where the phone is. */
	@Test
	public void theMapGoesToMyLocation() throws Exception {
		// The map permissions are granted before the program starts, so the search screen sees
		// them when it opens.
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(PermissionHelper.getMapPermissions());
		signUp("map.located8@test.com", "pw8");
		loginAs("map.located8@test.com", "pw8");
		SimpleMapSearchFragment search = openMapSearch(startProgram(), R.string.main_menu_find_driver);
		// The phone has since come to VDNKh.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(VDNKH.latitude);
		here.setLongitude(VDNKH.longitude);
		shadowOf((LocationManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		search.getView().findViewById(R.id.my_location_btn).performClick();
		idle();
		// The camera must land exactly on the fix's coordinates.
		assertEquals(VDNKH, search.getMap().getCameraPosition().target);
	}

	@Test
	public void findAPassengerByAddress() throws Exception {
		LoginResponse passenger = signUp("text.passenger8@test.com", "pw8");
		// The true footer flag makes this a passenger's route, which the find-passenger search
		// lists.
		postRoute(passenger.getToken(), "Needs a lift to VDNKh", true, true, GORKY_PARK, VDNKH);
		// The person refused the location in the first start's preview.
		signUp("text.searcher8@test.com", "pw8");
		loginAs("text.searcher8@test.com", "pw8");
		NavigationActivity nav = startProgram();
		click(textView(nav.findViewById(R.id.navigation_activity_list), str(R.string.main_menu_find_passenger)));
		click(topFragment().getView().findViewById(R.id.text_search_button));
		NearestRoutesTextSearchFragment search = (NearestRoutesTextSearchFragment) topFragment();
		choosePlace(search.getView().findViewById(R.id.flSourceLocationContainer), "gorky", "Gorky Park");
		// Allowed later in the phone's settings, back in the app.
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(PermissionHelper.getMapPermissions());
		controller.pause().resume();
		choosePlace(search.getView().findViewById(R.id.flDestinationLocationContainer), "vdnk", "VDNKh");
		ListView rows = (ListView) search.getView().findViewById(R.id.lvRoutes);
		waitFor(() -> textView(rows, "Needs a lift to VDNKh") != null);
		// The places pane is the list's first row: a tap on it opens nothing.
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		assertTrue(topFragment() instanceof NearestRoutesTextSearchFragment);
		click(textView(rows, "Needs a lift to VDNKh"));
		waitFor(() -> topFragment() instanceof RouteCardFragment && textView(topFragment().getView(), "Needs a lift to VDNKh") != null);
	}

	/** The search screens hand the places to the form as a LatLng; the form shows them with their addresses. */
	@Test
	public void createRouteFromASearchTakesItsPoints() throws Exception {
		signUp("search.create8@test.com", "pw8");
		loginAs("search.create8@test.com", "pw8");
		NavigationActivity nav = startProgram();
		SimpleMapSearchFragment search = openMapSearch(nav, R.string.main_menu_find_passenger);
		tapMap(search, GORKY_PARK, 0);
		tapMap(search, VDNKH, 1);
		click(search.getView().findViewById(R.id.create_route_btn));
		CreateRouteFragment form = (CreateRouteFragment) topFragment();
		// The addresses arrive by asynchronous lookup, and the test waits on point B before
		// reading point A.
		waitFor(() -> text(form.getView(), R.id.route_form_point_b).equals("prospekt Mira 119, Moscow"));
		assertEquals("ulitsa Krymsky Val 9, Moscow", text(form.getView(), R.id.route_form_point_a));
		// RoboSpice looks up to four addresses at once, for a second here: each lookup asks for its own point.
		List<Callable<Boolean>> lookups = new ArrayList<>();
		// All tasks share one deadline, 10^9 ns or one second from now.
		long end = System.nanoTime() + 1000000000L;
		for (int i = 0; i < 4; i++) {
			Location point = new Location("map");
			// Each i gives a different point; for example, i = 1 gives 55.7123, 37.5456.
			point.setLatitude(55.7 + i * 0.0123);
			point.setLongitude(37.5 + i * 0.0456);
			GoogleGetLocationAddressRequest lookup = new GoogleGetLocationAddressRequest("key", point, "en");
			String url = lookup.getUrl();
			lookups.add(() -> {
				boolean same = true;
				// The loop stops at the first mismatch or at the deadline, so a task returns false
				// only if it saw another URL.
				while (same && System.nanoTime() < end)
					same = lookup.getUrl().equals(url);
				return same;
			});
		}
		// Four threads let all four tasks run at the same time.
		ExecutorService spice = Executors.newFixedThreadPool(4);
		for (Future<Boolean> same : spice.invokeAll(lookups))
			assertTrue("a lookup asked for another point", same.get());
		spice.shutdown();
	}

	// ------------------------------------------------------------------ helpers

	/** The side bar slides shut as the screen is drawn: Robolectric draws nothing, so the slide is run here. */
	private void settleSideBar() {
		android.support.v4.widget.DrawerLayout drawer = (android.support.v4.widget.DrawerLayout) controller.get().findViewById(R.id.navigation_activity_drawer);
		// At most 20 rounds of 50 ms, one simulated second, are run while the left drawer stays
		// open.
		for (int i = 0; i < 20 && drawer.isDrawerOpen(android.view.Gravity.LEFT); i++) {
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			// computeScroll advances the drawer's slide by one step after the looper's clock moves
			// on.
			drawer.computeScroll();
		}
	}

	private static String str(int id) {
		return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** A route of the user through the HTTP API, leaving at 08:30: regular on weekdays, or once tomorrow. */
	private static int postRoute(String token, String name, boolean footer, boolean regular, LatLng a, LatLng b) throws Exception {
		// A regular route carries the dates string; a one-off route carries tomorrow's ISO date,
		// now plus 86400000 ms (24 hours).
		String when = regular ? "\"dates\":\"0;1;2;3;4;\"" : "\"date\":\"" + ISO8601DateUtils.makeISODate(System.currentTimeMillis() + 86400000L) + "\"";
		// Locale.ROOT keeps %f using a dot as the decimal point whatever the default locale is;
		// the first point leaves at 510 (08:30), and the second has -1.
		String body = String.format(java.util.Locale.ROOT, "{\"name\":\"%s\",\"is_footer\":%b,\"regular\":%b,%s,\"seat_count\":3,\"visible\":true,"
						+ "\"route_points_attributes\":[{\"latitude\":%f,\"longitude\":%f,\"departure\":510,\"name\":\"%s\"},"
						+ "{\"latitude\":%f,\"longitude\":%f,\"departure\":-1,\"name\":\"%s\"}]}",
				name, footer, regular, when, a.latitude, a.longitude, name(a),
				b.latitude, b.longitude, name(b));
		return JSON.readTree(backend().call("POST", "/v17/routes", body, token)).get("id").asInt();
	}

	private static String name(LatLng place) {
		// Identity comparison: any LatLng that is not one of the first three constants, including
		// an equal copy, is named VDNKh.
		return place == RED_SQUARE ? "Red Square" : place == KAZANSKY ? "Kazansky" : place == GORKY_PARK ? "Gorky Park" : "VDNKh";
	}

	/** The Active tab's row of the route, pressed; answers the card once it has loaded. */
	private RouteCardFragment openMyRoute(String name) throws Exception {
		waitFor(() -> topFragment() instanceof MyRoutesFragment && textView(topFragment().getView(), name) != null);
		click(textView(topFragment().getView(), name));
		// The card counts as loaded once it reports edit mode.
		waitFor(() -> topFragment() instanceof RouteCardFragment && ((RouteCardFragment) topFragment()).isInEditMode());
		return (RouteCardFragment) topFragment();
	}

	private static TextView textView(View root, String text) {
		// The search is depth-first in child order, matches a substring, and skips views that are
		// not shown; the first match is returned, or null.
		if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().contains(text))
			return (TextView) root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = textView(((ViewGroup) root).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Presses the view, or the nearest parent that takes presses. */
	private static void click(View view) {
		// Some labels have no listener of their own, so the press climbs to the row or button that
		// holds them.
		while (!view.hasOnClickListeners())
			view = (View) view.getParent();
		view.performClick();
		idle();
	}

	/** Side bar item, then "by map"; answers the map search once its map takes taps. */
	private SimpleMapSearchFragment openMapSearch(NavigationActivity nav, int item) throws Exception {
		click(textView(nav.findViewById(R.id.navigation_activity_list), str(item)));
		click(topFragment().getView().findViewById(R.id.map_search_button));
		SimpleMapSearchFragment search = (SimpleMapSearchFragment) topFragment();
		// The map becomes usable asynchronously, and taps before its click listener is set would
		// be lost.
		waitFor(() -> search.getMap() != null && search.getMap().getOnMapClickListener() != null);
		return search;
	}

	/** A tap on the map, then the choice (0 start, 1 end) in the list it offers. */
	private static void tapMap(SimpleMapSearchFragment search, LatLng where, int choice) throws Exception {
		search.getMap().getOnMapClickListener().onMapClick(where);
		idle();
		// The tap opens a dialog on the search fragment whose list offers start or end; the row at
		// choice is pressed.
		ListView list = (ListView) dialog(search).getView().findViewById(R.id.lvItems);
		list.performItemClick(list.getChildAt(choice), choice, choice);
		idle();
	}

	/**
	 * Types into the place box under the container and taps the first suggestion. The list drops
	 * down when the filter has its rows; under Robolectric it is asked to, the phone does it itself.
	 */
	private static void choosePlace(View container, String typed, String place) throws Exception {
		AutoCompleteTextView box = find(container, AutoCompleteTextView.class);
		// The adapter is set after the screen loads, and setText before that would find nothing to
		// filter.
		waitFor(() -> box.getAdapter() != null);
		box.setText(typed);
		waitFor(() -> box.getAdapter().getCount() > 0);
		// Robolectric does not show the list of suggestions on its own, so it is shown here once
		// the filter has rows.
		box.showDropDown();
		ListView suggestions = find(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
		// The first suggestion's row is built from the adapter and pressed as position 0.
		suggestions.performItemClick(suggestions.getAdapter().getView(0, null, suggestions), 0, 0);
		// The box is filled with the chosen place only after its details come back.
		waitFor(() -> box.getText().toString().equals(place));
	}

	private View activeRoutesButton() {
		Fragment top = topFragment();
		// Null while another screen is on top, so callers can poll until the Active tab is shown.
		if (!(top instanceof MyRoutesFragment))
			return null;
		for (Fragment f : top.getChildFragmentManager().getFragments())
			if (f instanceof ActiveRoutesFragment && f.getView() != null)
				return find(f.getView(), MainActionButton.class);
		return null;
	}

	/** The dialog the fragment shows now, or null. */
	private static PBaseDialogFragment dialog(Fragment host) {
		FragmentManager fm = host.getChildFragmentManager();
		// getFragments is checked for null before the loop; only a dialog still added counts as
		// shown.
		if (fm.getFragments() != null)
			for (Fragment f : fm.getFragments())
				if (f instanceof PBaseDialogFragment && f.isAdded())
					return (PBaseDialogFragment) f;
		return null;
	}

	/** Taps the point field, taps the map of ChooseRoutePointActivity and hands its result back. */
	private void choosePoint(Fragment form, int field, LatLng where) throws Exception {
		NavigationActivity nav = controller.get();
		form.getView().findViewById(field).performClick();
		ShadowActivity.IntentForResult started = shadowOf(nav).getNextStartedActivityForResult();
		// Each call takes the next recorded start, so starts of other activities are passed over
		// until the chooser's intent is found.
		while (!started.intent.getComponent().getClassName().equals(ChooseRoutePointActivity.class.getName()))
			started = shadowOf(nav).getNextStartedActivityForResult();
		Intent intent = started.intent;
		// The chooser is built from the form's own intent, so it sees the same extras the app
		// sent.
		ActivityController<ChooseRoutePointActivity> chooser = Robolectric.buildActivity(ChooseRoutePointActivity.class, intent).setup().visible();
		SupportMapFragment map = (SupportMapFragment) chooser.get().getSupportFragmentManager().findFragmentById(R.id.map_fragment_holder);
		waitFor(() -> map.getMap() != null && map.getMap().getOnMapClickListener() != null);
		map.getMap().getOnMapClickListener().onMapClick(where);
		// The chooser finishes itself after the map tap, having set its result.
		waitFor(() -> chooser.get().isFinishing());
		// The chooser's code and data are delivered to the navigation activity, which passes them
		// to the form.
		shadowOf(nav).receiveResult(intent, shadowOf(chooser.get()).getResultCode(), shadowOf(chooser.get()).getResultIntent());
		// The chooser is torn down so that it does not linger into later steps.
		chooser.pause().stop().destroy();
		idle();
	}

	/** Opens the time picker of the form, turns it and presses OK. */
	private static void pickTime(Fragment form, int hour, int minute) {
		form.getView().findViewById(R.id.route_form_time).performClick();
		idle();
		PBaseDialogFragment picker = dialog(form);
		TimePicker timePicker = find(picker.getView(), TimePicker.class);
		// The picker's hour and minute are set directly, and OK hands them to the form.
		timePicker.setHour(hour);
		timePicker.setMinute(minute);
		picker.getView().findViewById(PBaseDialogFragment.BTN_OK).performClick();
		idle();
	}
}
