/*
 * Robolectric scenarios for accounts: a guest start, e-mail log in and sign up, the three social
 * log ins, password recovery, log out, and staying signed in once the backend expires tokens. Each
 * test first shapes the replacement backend and, through loginAs or startWithStalePassword, the
 * saved session, and only then calls startProgram. It then drives the real views with clicks and
 * typed text and checks the PSessionInfo singleton, the fragments in the activity and, with direct
 * backend calls, the server's side. Asynchronous steps are awaited with waitFor, which pumps the
 * main looper until its condition holds; idle runs only what is already posted.
 */
package com.obsaria.poputchik;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.Session;
import com.obsaria.poputchik.api.auth.LoginResponse;
import com.obsaria.poputchik.ui.PBaseDialogFragment;
import com.obsaria.poputchik.ui.about.AboutFragment;
import com.obsaria.poputchik.ui.dialogs.EventSharingDialog;
import com.obsaria.poputchik.ui.dialogs.MessageDialog;
import com.obsaria.poputchik.ui.events.AllEventsFragment;
import com.obsaria.poputchik.ui.events.EventCardFragment;
import com.obsaria.poputchik.ui.login.LoginFragment;
import com.obsaria.poputchik.ui.login.RemindPasswordDialogFragment;
import com.obsaria.poputchik.ui.navigation.SideBarFragment;
import com.obsaria.poputchik.ui.routes.MyRoutesFragment;
import com.obsaria.poputchik.ui.routes.RecentRoutesFragment;
import com.obsaria.poputchik.ui.routes.RouteCardFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The account jobs, each from the program's start against the replacement backend. */
public class AccountJobsTest extends AppTest {

	/**
	 * A driver account and its route exist on the backend before the program starts, so a guest
	 * can find that route without logging in.
	 */
	@Test
	public void useTheAppAsAGuest() throws Exception {
		LoginResponse driver = signUp("guest-driver@test.com", "secret1");
		createRoute(driver.getToken(), "Guest test route");
		startProgram();
		// The guest session is not ready when startProgram returns, so the looper is pumped until
		// a current user exists; only then are the anonymous login, token and side bar login
		// button checked.
		waitFor(() -> PSessionInfo.getInstance().getCurrentUser() != null);
		assertEquals(PSessionInfo.ANONYMOUSE_EMAIL, PSessionInfo.getInstance().getLogin());
		assertNotNull(PSessionInfo.getInstance().getToken());
		assertNotNull(sideBar().getView().findViewById(R.id.navigation_activity_btn_login));

		// My routes, tab "New": the driver's route; its card; "go" asks the guest to log in.
		MyRoutesFragment myRoutes = (MyRoutesFragment) topFragment();
		((ViewPager) myRoutes.getView().findViewById(R.id.sliding_view_pager)).setCurrentItem(2);
		// The Recent routes fragment exists only once the pager has built that page, and its list
		// fills later, so the test polls for both the fragment and the row.
		waitFor(() -> find(RecentRoutesFragment.class) != null && viewWithText(find(RecentRoutesFragment.class).getView(), "Guest test route") != null);
		// The text view of the row has no click listener of its own, so the press goes to the
		// nearest parent that has one.
		clickableParent(viewWithText(find(RecentRoutesFragment.class).getView(), "Guest test route")).performClick();
		waitFor(() -> topFragment() instanceof RouteCardFragment && topFragment().getView().findViewById(R.id.go) != null
				&& topFragment().getView().findViewById(R.id.go).isShown());
		// Checked absent first, so that its presence afterwards proves the go press opened it.
		assertNull(find(LoginFragment.class));
		topFragment().getView().findViewById(R.id.go).performClick();
		// Runs the fragment transaction that the click posted.
		idle();
		assertNotNull(find(LoginFragment.class));
	}

	/**
	 * A wrong password must leave the session anonymous and show the error text; the right one
	 * then logs in as the account created on the backend.
	 */
	@Test
	public void logInWithEmailAndPassword() throws Exception {
		LoginResponse user = signUp("login-user@test.com", "secret1");
		startProgram();
		waitFor(() -> PSessionInfo.getInstance().getCurrentUser() != null);
		LoginFragment login = openLoginFromSideBar();

		// Sets the EditText directly; no key events are sent.
		type(login, R.id.etEmail, "login-user@test.com");
		type(login, R.id.etPassword, "wrong-password");
		login.getView().findViewById(R.id.btnLogin).performClick();
		TextView message = (TextView) login.getView().findViewById(R.id.tvMessage);
		waitFor(() -> message.isShown());
		assertEquals("Wrong e-mail or password", message.getText().toString());
		assertEquals(PSessionInfo.ANONYMOUSE_EMAIL, PSessionInfo.getInstance().getLogin());

		type(login, R.id.etPassword, "secret1");
		login.getView().findViewById(R.id.btnLogin).performClick();
		// The login changes only once the backend has answered, so the test waits for the new
		// e-mail rather than asserting right after the click.
		waitFor(() -> "login-user@test.com".equals(PSessionInfo.getInstance().getLogin()));
		assertProfileInSideBar("secret1");
		// The session's user must be the one the backend created at sign up, not a new one.
		assertEquals(user.getUser().getId(), PSessionInfo.getInstance().getCurrentUserId());
	}

	/**
	 * Registering with an e-mail the backend already holds must show the duplicate message; a
	 * fresh e-mail then signs up and logs in with the typed password.
	 */
	@Test
	public void register() throws Exception {
		signUp("taken@test.com", "secret1");
		startProgram();
		waitFor(() -> PSessionInfo.getInstance().getCurrentUser() != null);
		LoginFragment login = openLoginFromSideBar();

		type(login, R.id.etEmail, "taken@test.com");
		type(login, R.id.etPassword, "secret2");
		login.getView().findViewById(R.id.btnRegister).performClick();
		TextView message = (TextView) login.getView().findViewById(R.id.tvMessage);
		waitFor(() -> message.isShown());
		assertEquals("A user with this e-mail already exists", message.getText().toString());

		type(login, R.id.etEmail, "new-user@test.com");
		type(login, R.id.etPassword, "secret2");
		login.getView().findViewById(R.id.btnRegister).performClick();
		waitFor(() -> "new-user@test.com".equals(PSessionInfo.getInstance().getLogin()));
		assertProfileInSideBar("secret2");
		// The new account answers a log in on the backend.
		assertTrue(backend().call("POST", "/v17/login", "{\"email\":\"new-user@test.com\",\"password\":\"secret2\"}", null).contains("\"token\""));
	}

	/**
	 * The VK button must close the login screen, mark the session as a VK log in and show the
	 * user's name in the side bar.
	 */
	@Test
	public void logInWithVk() throws Exception {
		startProgram();
		waitFor(() -> PSessionInfo.getInstance().getCurrentUser() != null);
		openLoginFromSideBar().getView().findViewById(R.id.btnLoginVK).performClick();
		waitFor(() -> find(LoginFragment.class) == null);
		assertEquals(PSessionInfo.LOGIN_TYPE_VK, PSessionInfo.getInstance().getLoginType());
		assertEquals("VK User", PSessionInfo.getInstance().getCurrentUser().getName());
		waitFor(() -> visibleTexts(sideBar().getView()).contains("VK User"));
	}

	/**
	 * Same path as the VK test, through the Google+ button and its login type.
	 */
	@Test
	public void logInWithGooglePlus() throws Exception {
		startProgram();
		waitFor(() -> PSessionInfo.getInstance().getCurrentUser() != null);
		openLoginFromSideBar().getView().findViewById(R.id.btnLoginGP).performClick();
		waitFor(() -> find(LoginFragment.class) == null);
		assertEquals(PSessionInfo.LOGIN_TYPE_GPLUS, PSessionInfo.getInstance().getLoginType());
		assertEquals("Google User", PSessionInfo.getInstance().getCurrentUser().getName());
		waitFor(() -> visibleTexts(sideBar().getView()).contains("Google User"));
	}

	/**
	 * Facebook log in, then a second log in on the backend with the Facebook session's access
	 * token must answer the same user id.
	 */
	@Test
	public void logInWithFacebook() throws Exception {
		startProgram();
		waitFor(() -> PSessionInfo.getInstance().getCurrentUser() != null);
		openLoginFromSideBar().getView().findViewById(R.id.btnLoginFB).performClick();
		waitFor(() -> find(LoginFragment.class) == null);
		assertEquals(PSessionInfo.LOGIN_TYPE_FB, PSessionInfo.getInstance().getLoginType());
		waitFor(() -> visibleTexts(sideBar().getView()).contains("Facebook User"));
		// The backend links the user to the Facebook account: its token logs the same user in.
		String body = "{\"sn\":\"facebook\",\"token\":\"" + Session.getActiveSession().getAccessToken() + "\"}";
		// The reply is parsed with the app's own PJackson mapper, so it is read the same way the
		// app reads it.
		LoginResponse again = PJackson.getInstance().jsonToObject(backend().call("POST", "/v17/login_by_sn", body, null), LoginResponse.class);
		assertEquals(PSessionInfo.getInstance().getCurrentUserId(), again.getUser().getId());
	}

	/**
	 * The forgot-password link replaces the login screen with the remind dialog, whose send button
	 * is enabled only for a valid address.
	 */
	@Test
	public void recoverAForgottenPassword() throws Exception {
		signUp("forgetful@test.com", "secret1");
		startProgram();
		waitFor(() -> PSessionInfo.getInstance().getCurrentUser() != null);
		openLoginFromSideBar().getView().findViewById(R.id.tvForgotPassword).performClick();
		idle();
		RemindPasswordDialogFragment remind = find(RemindPasswordDialogFragment.class);
		assertNotNull(remind);
		assertNull(find(LoginFragment.class));
		View send = remind.getView().findViewById(R.id.btnRemindPassword);

		// The field's validator refuses an empty or invalid address.
		assertFalse(send.isEnabled());
		type(remind, R.id.etEmail, "forgetful@");
		// An address with nothing after the at sign still leaves the button disabled.
		assertFalse(send.isEnabled());

		type(remind, R.id.etEmail, "forgetful@test.com");
		assertTrue(send.isEnabled());
		waitFor(() -> !remind.isBusy()); // its look for an earlier request has been answered
		send.performClick();
		// The expected toast text is read from the app's resources, so the test follows whatever
		// the string says.
		String sent = RuntimeEnvironment.getApplication().getString(R.string.send_password_result_screen_message);
		waitFor(() -> sent.equals(ShadowToast.getTextOfLatestToast()));
		// The dialog closes only after the toast, so both are awaited in this order.
		waitFor(() -> find(RemindPasswordDialogFragment.class) == null);
	}

	/**
	 * Starts logged in, leaves through the About screen's exit item and its confirmation, then
	 * expects a new guest session and the old token refused by the backend.
	 */
	@Test
	public void logOut() throws Exception {
		LoginResponse me = signUp("leaving@test.com", "secret1");
		loginAs("leaving@test.com", "secret1");
		startProgram();
		// Kept before logging out, so the backend can be asked with it afterwards.
		String token = PSessionInfo.getInstance().getToken();
		pressSideBarItem(R.string.main_menu_about);
		AboutFragment about = (AboutFragment) topFragment();
		// The menu handler is called directly with a fake item, without opening the toolbar menu.
		about.onOptionsItemSelected(new RoboMenuItem(R.id.ab_exit));
		idle();
		MessageDialog confirm = find(MessageDialog.class);
		confirm.getView().findViewById(PBaseDialogFragment.BTN_OK).performClick();
		waitFor(() -> PSessionInfo.ANONYMOUSE_EMAIL.equals(PSessionInfo.getInstance().getLogin()));
		waitFor(() -> topFragment() instanceof MyRoutesFragment);
		// A new guest user is created, so the current id differs from the account that left.
		assertNotEquals(me.getUser().getId(), PSessionInfo.getInstance().getCurrentUserId());
		assertNotNull(sideBar().getView().findViewById(R.id.navigation_activity_btn_login));
		// The old token was dropped on the backend.
		assertTrue(backend().call("GET", "/v17/routes/my", null, token).contains("\"error_code\":2"));
	}

	/** On My routes the token expires; the next tab's list loads after a silent log in. */
	@Test
	public void staySignedInWhenTheTokenExpires() throws Exception {
		LoginResponse me = signUp("stay@test.com", "secret1");
		createRoute(me.getToken(), "Stay route");
		loginAs("stay@test.com", "secret1");
		startProgram();
		// Waits for the route on the first page, so the expiry below happens while the user is
		// already on My routes.
		waitFor(() -> viewWithText(topFragment().getView(), "Stay route") != null);
		String oldToken = PSessionInfo.getInstance().getToken();
		// After this call the test expects the app's next request to need a new token.
		backend().expireTokens();

		((ViewPager) topFragment().getView().findViewById(R.id.sliding_view_pager)).setCurrentItem(2);
		waitFor(() -> find(RecentRoutesFragment.class) != null && viewWithText(find(RecentRoutesFragment.class).getView(), "Stay route") != null);
		// A new token with the same user id, no login screen and no toast show the log in happened
		// without the user.
		assertNotEquals(oldToken, PSessionInfo.getInstance().getToken());
		assertEquals(me.getUser().getId(), PSessionInfo.getInstance().getCurrentUserId());
		assertNull(find(LoginFragment.class));
		assertEquals(0, ShadowToast.shownToastCount());
	}

	/** The re-login goes through the network the user logged in with (LoginFragment saved 2, VK, for all). */
	@Test
	public void staySignedInAsASocialUserThroughTheSameNetwork() throws Exception {
		// Logs in through Google+, expires the tokens and opens Messages; the new token must
		// belong to the same Google user, so the re-login used that network.
		startProgram();
		waitFor(() -> PSessionInfo.getInstance().getCurrentUser() != null);
		openLoginFromSideBar().getView().findViewById(R.id.btnLoginGP).performClick();
		waitFor(() -> find(LoginFragment.class) == null);
		int googleUser = PSessionInfo.getInstance().getCurrentUserId();
		String oldToken = PSessionInfo.getInstance().getToken();
		backend().expireTokens();

		pressSideBarItem(R.string.main_menu_messages);
		// Opening Messages sends a request; the wait ends once the session holds a token other
		// than the expired one.
		waitFor(() -> !oldToken.equals(PSessionInfo.getInstance().getToken()));
		assertEquals(googleUser, PSessionInfo.getInstance().getCurrentUserId());
		assertEquals("Google User", PSessionInfo.getInstance().getCurrentUser().getName());
	}

	/** The saved password no longer works: the login dialog opens, and the request runs after it. */
	@Test
	public void staySignedInAskingToLogInWhenTheReloginFails() throws Exception {
		// A second user writes a message before the start, so its text appearing later proves the
		// Messages request ran after the log in.
		LoginResponse me = signUp("stale@test.com", "secret1");
		writeTo(me, "Hello after the log in");
		startWithStalePassword("stale@test.com");
		backend().expireTokens();

		pressSideBarItem(R.string.main_menu_messages);
		waitFor(() -> find(LoginFragment.class) != null);
		LoginFragment login = find(LoginFragment.class);
		type(login, R.id.etEmail, "stale@test.com");
		type(login, R.id.etPassword, "secret1");
		login.getView().findViewById(R.id.btnLogin).performClick();
		waitFor(() -> viewWithText(topFragment().getView(), "Hello after the log in") != null);
		assertNull(find(LoginFragment.class));
		// The password typed in the dialog replaces the stale one in the session.
		assertEquals("secret1", PSessionInfo.getInstance().getPassword());
	}

	/** An event's share dialog is no login dialog: after it, a 401 still offers one. */
	@Test
	public void loginIsStillOfferedAfterAnEventShare() throws Exception {
		// Opens the Book Fair card through the All tab, opens and dismisses its share dialog, then
		// expires the tokens; a request must still bring up the login screen.
		signUp("sharer@test.com", "secret1");
		startWithStalePassword("sharer@test.com");
		pressSideBarItem(R.string.events_title);
		ViewPager pager = (ViewPager) topFragment().getView().findViewById(R.id.sliding_view_pager);
		// Page 1 of the Events pager is the All list.
		pager.setCurrentItem(1);
		waitFor(() -> find(AllEventsFragment.class) != null && viewWithText(find(AllEventsFragment.class).getView(), "Book Fair") != null);
		clickableParent(viewWithText(find(AllEventsFragment.class).getView(), "Book Fair")).performClick();
		waitFor(() -> topFragment() instanceof EventCardFragment);
		topFragment().onOptionsItemSelected(new RoboMenuItem(R.id.ab_share_event));
		idle();
		EventSharingDialog share = find(EventSharingDialog.class);
		assertNotNull(share);
		// Dismissed and idled, so no dialog is left showing when the token expiry is met.
		share.dismiss();
		idle();

		backend().expireTokens();
		pressSideBarItem(R.string.main_menu_messages);
		waitFor(() -> find(LoginFragment.class) != null);
	}

	// ---------------------------------------------------------------- helpers

	/** Starts as a user whose saved password was since changed elsewhere. */
	private void startWithStalePassword(String email) throws Exception {
		// The saved session first gets a working token and password, then only the password is
		// overwritten and saved again, so the app starts signed in but a re-login with that
		// password fails.
		loginAs(email, "secret1");
		PSessionInfo.getInstance().setPassword("changed-elsewhere");
		PSessionInfo.getInstance().save(PPreferences.getInstance());
		startProgram();
		waitFor(() -> PSessionInfo.getInstance().getCurrentUser() != null);
	}

	/** Another user writes to this one. */
	private static void writeTo(LoginResponse user, String text) {
		// The sender's e-mail is built from the recipient's id, so each recipient gets a sender of
		// its own.
		LoginResponse penFriend = signUp("pen-friend-" + user.getUser().getId() + "@test.com", "secret1");
		// The text is put into the JSON unescaped, so it must contain no quotes or backslashes.
		backend().call("POST", "/v17/messages/send", "{\"to_user_id\":" + user.getUser().getId() + ",\"text\":\"" + text + "\"}", penFriend.getToken());
	}

	/**
	 * Checks a completed e-mail log in: normal login type, the given password and a token in the
	 * session, the login screen closed, and the side bar showing the avatar instead of the login
	 * button.
	 */
	private void assertProfileInSideBar(String password) throws Exception {
		PSessionInfo session = PSessionInfo.getInstance();
		assertEquals(PSessionInfo.LOGIN_TYPE_NORMAL, session.getLoginType());
		assertEquals(password, session.getPassword());
		assertNotNull(session.getToken());
		// The avatar is polled because the side bar refreshes after the session changes.
		waitFor(() -> find(LoginFragment.class) == null);
		waitFor(() -> sideBar().getView().findViewById(R.id.navigation_fragment_avatar) != null);
		assertNull(sideBar().getView().findViewById(R.id.navigation_activity_btn_login));
	}

	/**
	 * Presses the side bar's login button and answers the login screen it opens, failing the test
	 * if none is found.
	 */
	private LoginFragment openLoginFromSideBar() {
		sideBar().getView().findViewById(R.id.navigation_activity_btn_login).performClick();
		idle();
		LoginFragment login = find(LoginFragment.class);
		assertNotNull(login);
		return login;
	}
	private static void type(Fragment fragment, int id, String text) {
		((EditText) fragment.getView().findViewById(id)).setText(text);
	}

	private SideBarFragment sideBar() {
		return find(SideBarFragment.class);
	}

	/** The added fragment of that class anywhere in the activity. */
	private static View viewWithText(View root, String text) {
		if (root == null)
			return null;
		for (View v : all(root))
			if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString()))
				return v;
		return null;
	}

	private static View clickableParent(View v) {
		// Climbs parents until one has a click listener.
		while (!v.hasOnClickListeners())
			v = (View) v.getParent();
		return v;
	}

	/**
	 * Breadth-first walk: the loop reads the list while it grows, so the children appended for
	 * each group are visited in turn, root first.
	 */
	private static List<View> all(View root) {
		List<View> views = new ArrayList<View>();
		views.add(root);
		for (int i = 0; i < views.size(); i++)
			if (views.get(i) instanceof ViewGroup)
				for (int c = 0; c < ((ViewGroup) views.get(i)).getChildCount(); c++)
					views.add(((ViewGroup) views.get(i)).getChildAt(c));
		return views;
	}
}
