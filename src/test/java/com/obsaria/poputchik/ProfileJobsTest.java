/*
 * Robolectric tests for profile features: viewing another user's profile, editing your own, likes,
 * reviews, another user's routes, linking social networks, and inviting friends. Other users and
 * their data are made directly on the stub backend through Account, put and route. The app is then
 * started with a saved session by startAs, which also installs a fake gallery and camera. The
 * helper methods find the top fragment, its dialogs, tabs and list rows, and wait out asynchronous
 * loads before the tests act. Most results are checked twice: on screen, and by reading the
 * profile back from the backend.
 */
package com.obsaria.poputchik;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.obsaria.poputchik.api.auth.LoginResponse;
import com.obsaria.poputchik.model.Route;
import com.obsaria.poputchik.model.User;
import com.obsaria.poputchik.ui.PBaseDialogFragment;
import com.obsaria.poputchik.ui.dialogs.DatePickerDialog;
import com.obsaria.poputchik.ui.dialogs.MessageDialog;
import com.obsaria.poputchik.ui.dialogs.NumberPickerDialog;
import com.obsaria.poputchik.ui.dialogs.SimpleListDialog;
import com.obsaria.poputchik.ui.dialogs.TextInputDialog;
import com.obsaria.poputchik.ui.feedbacks.FeedbacksFragment;
import com.obsaria.poputchik.ui.login.LoginFragment;
import com.obsaria.poputchik.ui.navigation.NavigationActivity;
import com.obsaria.poputchik.ui.profile.ProfileEditFragment;
import com.obsaria.poputchik.ui.profile.ProfileFragment;
import com.obsaria.poputchik.ui.routes.MyRoutesFragment;
import com.obsaria.poputchik.ui.routes.OtherUserRoutesFragment;
import com.obsaria.poputchik.ui.routes.RecentRoutesFragment;
import com.obsaria.poputchik.ui.routes.RouteCardFragment;
import com.obsaria.poputchik.ui.sharing.FriendListFragment;
import com.obsaria.poputchik.ui.sharing.InvitedUserListFragment;
import com.obsaria.poputchik.ui.sharing.SocialFragment;
import com.obsaria.poputchik.ui.views.BriefUserInfoCard;
import com.obsaria.poputchik.ui.views.SharingView;
import com.obsaria.poputchik.utils.ISO8601DateUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileJobsTest extends AppTest {

	@Test
	public void viewAProfile() throws Exception {
		Account owner = newUser("Olga");
		// The checks below expect gender 1 to show as "Female" and brand 1 with model A4 to show
		// as "Audi A4 2012".
		put(owner, "{\"about\":\"Coffee and jazz\",\"gender\":1,\"user_cars_attributes\":[{\"brand_id\":1,\"year\":2012,\"model_name\":\"A4\"}]}");
		// Links VK id 555, so the VK button later opens vk.com/id555.
		backend().call("POST", "/v17/user/link_network", "{\"sn\":\"vk\",\"sn_id\":\"555\"}", owner.token);
		int routeId = route(owner, "To the lake");
		Account fan = newUser("Fan");
		// One like and one review from another user, so both counters below read "1".
		backend().call("POST", "/v17/users/" + owner.id + "/like", null, fan.token);
		backend().call("POST", "/v17/feedbacks", "{\"user_id\":" + owner.id + ",\"text\":\"Great driver\"}", fan.token);

		// A third user views the profile, so it is someone else's: Send message is shown and
		// Invite friends is hidden.
		NavigationActivity activity = startAs(newUser("Viewer"));
		ProfileFragment profile = openFromRouteCard(routeId, owner);
		List<String> texts = visibleTexts(profile.getView());
		for (String t : new String[]{"Olga", "Female", "Audi A4 2012", "User ID: " + owner.id, "Routes: 1", "Coffee and jazz"})
			assertTrue(t + " in " + texts, texts.contains(t));
		assertEquals("1", text(profile, R.id.btnLike));
		assertEquals("1", text(profile, R.id.btnFeedback));
		assertTrue(((SharingView) profile.getView().findViewById(R.id.btnVK)).isProfileConnected());
		assertFalse(((SharingView) profile.getView().findViewById(R.id.btnFB)).isProfileConnected());
		assertFalse("dead buttons", texts.contains("Call") || texts.contains("Invite"));
		assertTrue(profile.getView().findViewById(R.id.btnSendMessage).isShown());
		assertFalse(profile.getView().findViewById(R.id.btnInviteFriends).isShown());

		profile.getView().findViewById(R.id.btnVK).performClick();
		assertEquals("http://vk.com/id555", shadowOf(activity).getNextStartedActivity().getDataString());
		// Brings the app back after the browser intent before the next click.
		controller.pause().resume();
		profile.getView().findViewById(R.id.btnFB).performClick();
		// Facebook was never linked, so the button shows a toast instead of starting a browser.
		assertEquals("Facebook is not connected", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void editMyProfile() throws Exception {
		Account me = newUser("Ivan");
		NavigationActivity activity = startAs(me);
		ProfileEditFragment edit = openEditor(activity, me);
		View form = edit.getView();
		// Save stays disabled until something on the form changes.
		assertFalse(form.findViewById(R.id.btnSave).isEnabled());

		((EditText) form.findViewById(R.id.user_name)).setText("Pyotr");
		form.findViewById(R.id.gender).performClick();
		choose(dialog(edit, SimpleListDialog.class), "Female");
		form.findViewById(R.id.birthdat).performClick();
		DatePickerDialog birthday = dialog(edit, DatePickerDialog.class);
		((DatePicker) birthday.getView().findViewById(R.id.dialog_date_picker)).updateDate(1990, 4, 15);
		press(birthday, PBaseDialogFragment.BTN_OK);
		form.findViewById(R.id.rbDriver).performClick();
		form.findViewById(R.id.car_type).performClick();
		choose(dialog(edit, SimpleListDialog.class), "Audi");
		form.findViewById(R.id.car_year).performClick();
		NumberPickerDialog year = dialog(edit, NumberPickerDialog.class);
		((NumberPicker) year.getView().findViewById(R.id.number_picker)).setValue(2015);
		press(year, PBaseDialogFragment.BTN_OK);
		((EditText) form.findViewById(R.id.driving_age)).setText("7");
		((EditText) form.findViewById(R.id.about)).setText("Quiet driver");
		form.findViewById(R.id.avatar).performClick();
		choose(dialog(edit, SimpleListDialog.class), "Choose from gallery");
		// Answers the gallery request that choosing the menu row started.
		returnPicture(activity, Intent.ACTION_PICK);

		assertTrue(form.findViewById(R.id.btnSave).isEnabled());
		form.findViewById(R.id.btnSave).performClick();
		waitProfile(me.id);
		JsonNode saved = profileOf(me);
		assertEquals("Pyotr", saved.get("name").asText());
		// "Female" chosen in the dialog is saved as gender 1.
		assertEquals(1, saved.get("gender").asInt());
		assertEquals("Quiet driver", saved.get("about").asText());
		assertEquals(7, saved.get("driving_age").asInt());
		assertEquals("Audi", saved.get("user_cars").get(0).get("brand_name").asText());
		assertEquals(2015, saved.get("user_cars").get(0).get("year").asInt());
		assertTrue(saved.has("avatar_url"));
		assertEquals("1990-05-15", new SimpleDateFormat("yyyy-MM-dd").format(PSessionInfo.getInstance().getCurrentUser().getBirthday()));
		assertEquals("Pyotr", PSessionInfo.getInstance().getCurrentUser().getName());
		assertTrue(visibleTexts(topFragment().getView()).contains("Pyotr"));
	}

	@Test
	public void becomingAPassengerDeletesMyCarAndAPhotoFromTheCameraBecomesMyAvatar() throws Exception {
		Account me = newUser("Driver");
		// A car is stored first, so switching to passenger has something to remove.
		put(me, "{\"user_cars_attributes\":[{\"brand_id\":2,\"year\":2010}]}");
		NavigationActivity activity = startAs(me);
		ProfileEditFragment edit = openEditor(activity, me);
		View form = edit.getView();
		form.findViewById(R.id.rbPassenger).performClick();
		form.findViewById(R.id.avatar).performClick();
		choose(dialog(edit, SimpleListDialog.class), "Take a picture");
		returnPicture(activity, MediaStore.ACTION_IMAGE_CAPTURE);
		form.findViewById(R.id.btnSave).performClick();
		waitProfile(me.id);

		JsonNode saved = profileOf(me);
		// After switching to passenger, the saved profile has an empty car list.
		assertEquals(0, saved.get("user_cars").size());
		assertTrue(saved.has("avatar_url"));
		assertFalse(PSessionInfo.getInstance().getCurrentUser().userHasCar());
	}

	@Test
	public void likeAndUnlikeAUser() throws Exception {
		Account driver = newUser("Boris");
		int routeId = route(driver, "To work");
		Account me = newUser("Liker");
		startAs(me);
		ProfileFragment profile = openFromRouteCard(routeId, driver);
		TextView like = (TextView) profile.getView().findViewById(R.id.btnLike);
		assertEquals("0", like.getText().toString());

		like.performClick();
		waitFor(() -> "1".equals(like.getText().toString()));
		// The first like on the driver's profile must be by this user.
		assertTrue(profileOf(driver).get("likes").get(0).get("author_id").asInt() == me.id);
		like.performClick();
		waitFor(() -> "0".equals(like.getText().toString()));
		assertEquals(0, profileOf(driver).get("likes_count").asInt());
	}

	@Test
	public void aGuestWhoLikesIsAskedToLogIn() throws Exception {
		Account driver = newUser("Gleb");
		int routeId = route(driver, "To the station");
		// Logs in as the guest, so liking should ask for a real log-in instead of calling the
		// backend.
		startAs(User.GUEST_LOGIN, User.GUEST_PASSWORD);
		ProfileFragment profile = openFromRouteCard(routeId, driver);
		profile.getView().findViewById(R.id.btnLike).performClick();
		idle();
		// The log-in screen is a child fragment of the profile, tagged with its class name.
		assertTrue(profile.getChildFragmentManager().findFragmentByTag(LoginFragment.class.getName()) != null);
		// The backend still shows no like, so the guest's click never reached it.
		assertEquals(0, profileOf(driver).get("likes_count").asInt());
	}

	@Test
	public void readWriteEditAndDeleteReviews() throws Exception {
		Account driver = newUser("Vera");
		int routeId = route(driver, "To the river");
		Account critic = newUser("Critic");
		backend().call("POST", "/v17/users/" + driver.id + "/like", null, critic.token);
		backend().call("POST", "/v17/feedbacks", "{\"user_id\":" + driver.id + ",\"text\":\"Smooth ride\"}", critic.token);
		Account me = newUser("Reader");
		startAs(me);
		openFromRouteCard(routeId, driver).getView().findViewById(R.id.btnFeedback).performClick();
		FeedbacksFragment reviews = waitTop(FeedbacksFragment.class);
		// Waits for the list to load before typing.
		waitFor(() -> reviews.getmAdapter().getCount() == 2);
		TextView input = (TextView) reviews.getView().findViewById(R.id.edit_field);
		View send = reviews.getView().findViewById(R.id.send_button);

		send.performClick();
		// Sending empty text does not lock the input.
		assertTrue("an empty review leaves the box usable", send.isEnabled());
		input.setText("Very punctual");
		send.performClick();
		waitFor(() -> editButton(reviews, "Very punctual") != null);
		assertEquals("Very punctual", reviewText(driver, me));
		// Once this user's review exists, Send is disabled for a new one; it comes back through
		// the row's edit button.
		assertFalse(send.isEnabled());

		editButton(reviews, "Very punctual").performClick();
		// Editing copies the review back into the input box.
		assertEquals("Very punctual", input.getText().toString());
		input.setText("Punctual and kind");
		send.performClick();
		waitFor(() -> editButton(reviews, "Punctual and kind") != null);
		assertEquals("Punctual and kind", reviewText(driver, me));

		editButton(reviews, "Punctual and kind").performClick();
		// Saving an edit with empty text deletes the review: the count goes back to 2 and the
		// backend has no review from this author.
		input.setText("");
		send.performClick();
		waitFor(() -> reviews.getmAdapter().getCount() == 2 && send.isEnabled());
		assertEquals(null, reviewText(driver, me));

		// Tapping another author's row opens that author's profile.
		rowWithText(reviews, "Smooth ride").performClick();
		waitProfile(critic.id);
	}

	@Test
	public void anotherUsersRoutes() throws Exception {
		Account driver = newUser("Pavel");
		int first = route(driver, "Morning trip");
		int second = route(driver, "Evening trip");
		startAs(newUser("Rider"));
		ProfileFragment profile = openFromRouteCard(second, driver);
		assertEquals("Routes: 2", text(profile, R.id.btnRoutes));
		profile.getView().findViewById(R.id.btnRoutes).performClick();
		OtherUserRoutesFragment routes = waitTop(OtherUserRoutesFragment.class);
		waitFor(() -> routes.getmAdapter().getCount() == 2);
		// The order of the two routes is not assumed; the row holding the first route is picked by
		// id.
		int row = ((Route) routes.getmAdapter().getItem(0)).getId() == first ? 0 : 1;
		row(routes, row).findViewById(R.id.my_routes_direction_card).performClick();
		RouteCardFragment card = waitTop(RouteCardFragment.class);
		waitFor(() -> card.getRoute() != null);
		assertEquals(first, card.getRoute().getId());
	}

	@Test
	public void linkAndUnlinkASocialAccount() throws Exception {
		Account me = newUser("Linker");
		NavigationActivity activity = startAs(me);
		activity.findViewById(R.id.navigation_fragment_avatar).performClick();
		ProfileFragment profile = waitProfile(me.id);
		SharingView vk = (SharingView) profile.getView().findViewById(R.id.btnVK);

		connect(profile, vk, "VK");
		assertEquals("1000001", profileOf(me).get("social_network_1").asText());
		assertTrue(vk.isProfileConnected());
		Account friend = newUser("Sergey");
		backend().call("POST", "/v17/user/link_network", "{\"sn\":\"vk\",\"sn_id\":\"1000004\"}", friend.token);
		assertTrue("my VK friends were imported", backend().call("GET", "/v17/users/" + me.id + "/invited_users", null, me.token).contains("Sergey"));

		vk.performClick();
		// The button with id 0 opens the network's page; the button with id 1, used below,
		// disconnects.
		press(dialog(profile, MessageDialog.class), 0);
		assertEquals("http://vk.com/id1000001", shadowOf(activity).getNextStartedActivity().getDataString());
		controller.pause().resume();
		// Waits until the profile is no longer busy, so the next click is not lost to a reload.
		waitFor(() -> !profile.isBusy() && vk.isProfileConnected());
		vk.performClick();
		press(dialog(profile, MessageDialog.class), 1);
		waitFor(() -> "VK disconnected".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(profileOf(me).has("social_network_1"));
		assertFalse(vk.isProfileConnected());
	}

	@Test
	public void linkFacebook() throws Exception {
		Account me = newUser("Mark");
		startAs(me).findViewById(R.id.navigation_fragment_avatar).performClick();
		ProfileFragment profile = waitProfile(me.id);
		SharingView fb = (SharingView) profile.getView().findViewById(R.id.btnFB);
		connect(profile, fb, "Facebook");
		assertEquals("100000000000001", profileOf(me).get("social_network_2").asText());
		assertTrue(fb.isProfileConnected());
	}

	@Test
	public void linkTwitter() throws Exception {
		Account me = newUser("Tweeter");
		NavigationActivity activity = startAs(me);
		activity.findViewById(R.id.navigation_fragment_avatar).performClick();
		ProfileFragment profile = waitProfile(me.id);
		SharingView tw = (SharingView) profile.getView().findViewById(R.id.btnTW);
		connect(profile, tw, "Twitter");
		// The screen name the backend gave the token the app keeps.
		String token = activity.getSharedPreferences("TW_AUTH_PARAMS", 0).getString("access_token", null);
		String screenName = JSON.readTree(backend().call("GET", "/1.1/account/verify_credentials.json?oauth_token=" + token, null, null)).get("screen_name").asText();
		assertEquals(screenName, profileOf(me).get("social_network_3").asText());
		assertTrue(tw.isProfileConnected());
	}

	@Test
	public void inviteFriendsAndSeeInvitedUsers() throws Exception {
		Account me = newUser("Host");
		// This user imports VK id 1000002 as a friend; Anna then links that same id, so she
		// appears among the invited users.
		backend().call("POST", "/v17/user/import_friends", "{\"sn\":\"vk\",\"friends\":[{\"id\":\"1000002\"}]}", me.token);
		Account anna = newUser("Anna");
		backend().call("POST", "/v17/user/link_network", "{\"sn\":\"vk\",\"sn_id\":\"1000002\"}", anna.token);
		NavigationActivity activity = startAs(me);
		activity.findViewById(R.id.navigation_fragment_avatar).performClick();
		waitProfile(me.id).getView().findViewById(R.id.btnInviteFriends).performClick();
		assertTrue(visibleTexts(waitTop(SocialFragment.class).getView()).containsAll(Arrays.asList("Invite friends", "Invited friends")));

		InvitedUserListFragment invited = tab(SocialFragment.class, InvitedUserListFragment.class);
		waitFor(() -> invited.getmAdapter().getCount() == 1);
		assertTrue(visibleTexts(row(invited, 0)).contains("Anna"));

		SocialFragment.NetworksFragment networks = tab(SocialFragment.class, SocialFragment.NetworksFragment.class);
		networks.getView().findViewById(R.id.btnSocialVK).performClick();
		FriendListFragment friends = waitTop(FriendListFragment.class);
		ListView list = (ListView) friends.getView().findViewById(R.id.lvFriends);
		// Waits for three friends, then clicks position 1.
		waitFor(() -> list.getAdapter().getCount() == 3);
		list.performItemClick(null, 1, 1);
		TextInputDialog invitation = dialog(friends, TextInputDialog.class);
		assertTrue(visibleTexts(invitation.getView()).contains("Invite Ivan Petrov"));
		// The invitation text comes pre-filled and contains the inviter's own id.
		assertEquals("Join me on Poputchik! My ID is " + me.id + ".", ((TextView) invitation.getView().findViewById(R.id.dialog_input_field)).getText().toString());
		press(invitation, PBaseDialogFragment.BTN_OK);
		assertEquals("Message sent", ShadowToast.getTextOfLatestToast());
	}

	// ---------------------------------------------------------------- helpers

	private static final ObjectMapper JSON = new ObjectMapper();
	/**
	 * All accounts share this password, so startAs(Account) can log in with only the email.
	 */
	private static final String PASSWORD = "secret";
	/**
	 * One day in milliseconds: 86,400,000.
	 */
	private static final long DAY = 24 * 3600 * 1000L;
	/**
	 * Counts users made in this class and numbers their emails.
	 */
	private static int sUsers;

	/** A user of another phone, signed up through the backend. */
	private static final class Account {
		final String email, token;
		final int id;

		Account(String email, LoginResponse login) {
			this.email = email;
			this.token = login.getToken();
			this.id = login.getUser().getId();
		}
	}

	private static Account newUser(String name) {
		// For example, the third user named "Olga" gets an email like profile3-olga- followed by
		// nanoTime and @test.com.
		String email = "profile" + (++sUsers) + "-" + name.toLowerCase() + "-" + System.nanoTime() + "@test.com";
		Account a = new Account(email, signUp(email, PASSWORD));
		// signUp takes only an email and a password, so the display name is set with a PUT
		// afterwards.
		put(a, "{\"name\":\"" + name + "\"}");
		return a;
	}

	private static JsonNode put(Account a, String json) {
		try {
			return JSON.readTree(backend().call("PUT", "/v17/users/" + a.id, json, a.token));
		} catch (java.io.IOException e) {
			// Wraps the checked IOException, so put can be called from places that declare no
			// exceptions.
			throw new AssertionError(e);
		}
	}

	private static JsonNode profileOf(Account a) throws Exception {
		return JSON.readTree(backend().call("GET", "/v17/users/" + a.id + "/profile", null, a.token));
	}

	/** A regular route of the owner, made through the backend; answers its id. */
	private static int route(Account owner, String name) throws Exception {
		// Locale.US keeps the numbers in a fixed format. The date is one day ahead, so the route
		// is still upcoming when the app lists it.
		String body = String.format(java.util.Locale.US, "{\"name\":\"%s\",\"is_footer\":false,\"seat_count\":3,\"regular\":false,\"visible\":true,"
						+ "\"date\":\"%s\",\"route_points_attributes\":[{\"latitude\":55.75,\"longitude\":37.61,\"departure\":480,\"name\":\"Start of %s\"},"
						+ "{\"latitude\":55.80,\"longitude\":37.70,\"name\":\"End of %s\"}]}",
				name, ISO8601DateUtils.makeISODate(System.currentTimeMillis() + DAY), name, name);
		return JSON.readTree(backend().call("POST", "/v17/routes", body, owner.token)).get("id").asInt();
	}

	private NavigationActivity startAs(Account user) throws Exception {
		return startAs(user.email, PASSWORD);
	}

	/** The app starts with the saved session of an earlier log in on this phone (the guest's too). */
	private NavigationActivity startAs(String email, String password) throws Exception {
		loginAs(email, password);
		Robolectric.setupContentProvider(GalleryProvider.class, "media");
		// Registers a handler for an image PICK and for IMAGE_CAPTURE, so the app finds an
		// activity for both actions instead of none.
		for (String action : new String[]{Intent.ACTION_PICK, MediaStore.ACTION_IMAGE_CAPTURE}) {
			ResolveInfo app = new ResolveInfo();
			app.activityInfo = new ActivityInfo();
			app.activityInfo.packageName = "com.example.photos";
			app.activityInfo.name = "com.example.photos.Pick";
			Intent intent = new Intent(action);
			if (Intent.ACTION_PICK.equals(action))
				intent.setType("image/*");
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, app);
		}
		NavigationActivity activity = startProgram();
		// Waits until My routes is on top, the first screen of a logged-in start.
		waitFor(() -> topFragment() instanceof MyRoutesFragment);
		return activity;
	}

	private <T extends Fragment> T waitTop(Class<T> cls) throws Exception {
		waitFor(() -> cls.isInstance(topFragment()));
		return cls.cast(topFragment());
	}

	/** The profile screen on top, once the user's profile came from the backend. */
	private ProfileFragment waitProfile(int userId) throws Exception {
		ProfileFragment profile = waitTop(ProfileFragment.class);
		// The profile counts as loaded once the routes label has its prefix and the id label ends
		// with " " and the id; for example, id 42 needs an ending of " 42".
		waitFor(() -> text(profile, R.id.btnRoutes).startsWith("Routes: ") && text(profile, R.id.tvUserId).endsWith(" " + userId));
		return profile;
	}

	/** On my own profile: the network's button and the prompt's OK, until the network is connected. */
	private void connect(ProfileFragment profile, SharingView button, String network) throws Exception {
		button.performClick();
		press(dialog(profile, MessageDialog.class), PBaseDialogFragment.BTN_OK);
		// Twitter needs an extra sign-in step before the connection completes.
		if (button.getId() == R.id.btnTW)
			signInToTwitter();
		// Done only when the "<network> connected" toast has shown and the profile has finished
		// its work.
		waitFor(() -> (network + " connected").equals(ShadowToast.getTextOfLatestToast()) && !profile.isBusy());
	}

	/** Presses the tab that holds a fragment of that class; answers the fragment. */
	private <T extends Fragment> T tab(Class<? extends Fragment> tabs, Class<T> cls) throws Exception {
		Fragment host = waitTop(tabs);
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) host.getView().findViewById(R.id.sliding_view_pager);
		// Goes to each page in turn and returns the first fragment of the class that is both
		// resumed and user-visible. It fails when no page has one.
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			pager.setCurrentItem(i);
			idle();
			for (Fragment f : host.getChildFragmentManager().getFragments())
				if (cls.isInstance(f) && f.isResumed() && f.getUserVisibleHint())
					return cls.cast(f);
		}
		throw new AssertionError("no tab " + cls.getSimpleName());
	}

	/** From My routes' New tab, the route's card, then its owner's avatar: the owner's profile. */
	private ProfileFragment openFromRouteCard(int routeId, Account owner) throws Exception {
		RecentRoutesFragment recent = tab(MyRoutesFragment.class, RecentRoutesFragment.class);
		// Waits until the newest route, at row 0, is this route.
		waitFor(() -> recent.getmAdapter().getCount() > 0 && ((Route) recent.getmAdapter().getItem(0)).getId() == routeId);
		row(recent, 0).findViewById(R.id.my_routes_direction_card).performClick();
		RouteCardFragment card = waitTop(RouteCardFragment.class);
		waitFor(() -> card.getRoute() != null && card.getRoute().getId() == routeId);
		// The owner's avatar sits inside the card's BriefUserInfoCard.
		find(card.getView(), BriefUserInfoCard.class).findViewById(R.id.vBUICAvatar).performClick();
		return waitProfile(owner.id);
	}

	/** The text of the author's review of the user, from the backend; null when there is none. */
	private static String reviewText(Account user, Account author) throws Exception {
		for (JsonNode f : profileOf(user).get("feedbacks"))
			if (f.get("author_id").asInt() == author.id)
				return f.get("text").asText();
		return null;
	}

	/** The edit button of the review row that shows the text, once it is shown (not while the row is being saved). */
	private static View editButton(Fragment list, String text) {
		View row = rowWithText(list, text);
		View edit = row == null ? null : row.findViewById(R.id.list_item_feedback_edit);
		// A row that is still saving has its edit button hidden, so only a visible button counts.
		return edit != null && edit.getVisibility() == View.VISIBLE ? edit : null;
	}

	/** The review row that shows the text, as the list's adapter draws it. */
	private static View rowWithText(Fragment list, String text) {
		ListView lv = (ListView) list.getView().findViewById(R.id.my_routes_list);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Passing null as convertView makes the adapter build a fresh row each call, with its
			// listeners attached.
			View row = lv.getAdapter().getView(i, null, lv);
			if (visibleTexts(row).contains(text))
				return row;
		}
		return null;
	}

	/** The row the list's adapter draws at that position, with its listeners. */
	private static View row(Fragment list, int position) {
		ListView lv = (ListView) list.getView().findViewById(R.id.my_routes_list);
		int headers = lv.getHeaderViewsCount();
		// The ListView's adapter counts header views, so the position is shifted past them.
		return lv.getAdapter().getView(position + headers, null, lv);
	}

	private static String text(Fragment f, int id) {
		return ((TextView) f.getView().findViewById(id)).getText().toString();
	}

	/** The dialog of that class that the fragment shows, once it is up. */
	private static <D extends DialogFragment> D dialog(Fragment host, Class<D> cls) throws Exception {
		// First waits for the dialog to be added, then for its view to exist, since a dialog can
		// be added before its view is created.
		waitFor(() -> host.getChildFragmentManager().findFragmentByTag(cls.getName()) != null);
		D d = cls.cast(host.getChildFragmentManager().findFragmentByTag(cls.getName()));
		waitFor(() -> d.getView() != null);
		return d;
	}

	/** Presses the dialog's button of that id (PBaseDialogFragment.BTN_*). */
	private static void press(DialogFragment d, int button) {
		d.getView().findViewById(button).performClick();
		idle();
	}

	/** My profile from the side bar's avatar, then its menu's edit. */
	private ProfileEditFragment openEditor(NavigationActivity activity, Account me) throws Exception {
		activity.findViewById(R.id.navigation_fragment_avatar).performClick();
		ProfileFragment profile = waitProfile(me.id);
		assertTrue(profile.getView().findViewById(R.id.btnInviteFriends).isShown());
		assertFalse(profile.getView().findViewById(R.id.btnSendMessage).isShown());
		Toolbar bar = (Toolbar) activity.findViewById(R.id.navigation_activity_toolbar);
		// performIdentifierAction returns true only when the menu handled the item.
		assertTrue(bar.getMenu().performIdentifierAction(R.id.ab_edit_profile, 0));
		return waitTop(ProfileEditFragment.class);
	}

	/** Clicks the list dialog's row with that text. */
	private static void choose(DialogFragment d, String text) {
		ListView lv = (ListView) d.getView().findViewById(R.id.lvItems);
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (text.equals(String.valueOf(lv.getAdapter().getItem(i)))) {
				lv.performItemClick(null, i, i);
				idle();
				return;
			}
		throw new AssertionError("no row " + text);
	}

	/** A gallery or camera on the phone, answering the app's request with a picture. */
	private static void returnPicture(NavigationActivity activity, String action) throws Exception {
		ShadowActivity.IntentForResult request;
		// Drains queued results-expected starts until one has this action; it fails when none is
		// left.
		while ((request = shadowOf(activity).getNextStartedActivityForResult()) != null && !action.equals(request.intent.getAction()))
			;
		if (request == null)
			throw new AssertionError("no " + action + " started");
		File picture;
		Intent result = new Intent();
		// For the camera, the picture is written to the path the app passed through
		// GalleryProvider.call, and the result carries no data.
		if (MediaStore.ACTION_IMAGE_CAPTURE.equals(action)) {
			picture = new File(GalleryProvider.sPath);
		} else {
			// For the gallery, a temp file is made and its path stored, so a query on the returned
			// item-7 URI yields this file.
			picture = File.createTempFile("gallery", ".png");
			GalleryProvider.sPath = picture.getPath();
			result.setData(Uri.parse("content://media/external/images/media/7"));
		}
		// A 300 × 200 image with a filled square, written as a PNG.
		BufferedImage image = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
		image.getGraphics().fillRect(50, 50, 100, 100);
		ImageIO.write(image, "png", picture);
		// Hands the request back with RESULT_OK, as the gallery or camera app would.
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result);
		idle();
	}

	/** The phone's media store: one picture, at the path the test wrote or the app had scanned. */
	public static class GalleryProvider extends ContentProvider {
		static String sPath;

		@Override
		public Bundle call(String method, String path, Bundle extras) {
			// Keeps the path the app passes in, for a later camera result and query, and answers
			// with the URI of item 8.
			sPath = path;
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/8"));
			return out;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// Every query, whatever its URI, answers one row whose DATA column is the last stored
			// path.
			MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
			cursor.addRow(new Object[]{sPath});
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
