/*
 * Robolectric tests that drive the chat list, chat and notification screens from program start
 * against a live backend. Each test first seeds users, messages, routes or likes through backend
 * calls, then logs in with startAs and moves through the side bar. It then checks both the rows on
 * screen and what the backend stores. list() and messages() look up topFragment() on every call,
 * so they always read the screen on top. The main looper's clock only moves when runFor or
 * pollUntil advances it, so timed steps such as the 3 s poll run only there.
 */
package com.obsaria.poputchik;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.obsaria.poputchik.api.auth.LoginResponse;
import com.obsaria.poputchik.model.Notification;
import com.obsaria.poputchik.model.Request;
import com.obsaria.poputchik.ui.PBaseDialogFragment;
import com.obsaria.poputchik.ui.about.AboutFragment;
import com.obsaria.poputchik.ui.dialogs.MessageDialog;
import com.obsaria.poputchik.ui.feedbacks.FeedbacksFragment;
import com.obsaria.poputchik.ui.messages.ChatFragment;
import com.obsaria.poputchik.ui.messages.ChatListFragment;
import com.obsaria.poputchik.ui.notifications.NotificationsFragment;
import com.obsaria.poputchik.ui.profile.ProfileFragment;
import com.obsaria.poputchik.ui.routes.RouteCardFragment;
import com.obsaria.poputchik.ui.routes.edit.CreateRouteFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The message and notification jobs, each from the program's start against the backend. */
public class MessageJobsTest extends AppTest {

	@Test
	public void chatList() throws Exception {
		LoginResponse me = signUp("m9-chatlist-me@test.com", "secret1");
		for (int i = 1; i <= 16; i++)
			write(signUp("m9-chatlist-" + i + "@test.com", "secret1"), me, "Hello number " + i);
		startAs("m9-chatlist-me@test.com");
		pressSideBarItem(R.string.main_menu_messages);
		waitFor(() -> topFragment() instanceof ChatListFragment && list().getCount() > 0);

		// The first page: the 15 newest chats, each with its last message.
		assertEquals(15, list().getCount());
		assertTrue(visibleTexts(list()).contains("Hello number 16"));
		// Scrolled to the end, the next page brings the oldest chat.
		list().setSelection(14);
		waitFor(() -> list().getCount() == 16);
		list().setSelection(15);
		idle();
		assertTrue(visibleTexts(list()).contains("Hello number 1"));

		// A row opens the chat with that companion and its history.
		rowWithText(list(), "Hello number 1").performClick();
		idle();
		assertTrue(topFragment() instanceof ChatFragment);
		waitFor(() -> visibleTexts(messages()).contains("Hello number 1"));
		// Chat 1's companion never wrote "Hello number 2", so its absence shows the chat holds
		// only that companion's history.
		assertFalse(visibleTexts(messages()).contains("Hello number 2"));
	}

	@Test
	public void chatWithAUser() throws Exception {
		LoginResponse me = signUp("m9-chat-me@test.com", "secret1");
		LoginResponse friend = signUp("m9-chat-friend@test.com", "secret1");
		write(friend, me, "Hi there");
		write(friend, me, "Is the seat free?");
		startAs("m9-chat-me@test.com");
		ChatFragment chat = openChatFromList("Is the seat free?");

		// The history.
		waitFor(() -> visibleTexts(messages()).containsAll(Arrays.asList("Hi there", "Is the seat free?")));

		// Send: an empty or blank text can't be sent; a text goes to the friend.
		View send = chat.getView().findViewById(R.id.send_button);
		EditText field = (EditText) chat.getView().findViewById(R.id.edit_field);
		assertFalse(send.isEnabled());
		field.setText("   ");
		assertFalse(send.isEnabled());
		field.setText("Yes, come along");
		assertTrue(send.isEnabled());
		send.performClick();
		// A successful send empties the field, which is also why the button turns disabled again
		// below.
		assertEquals("", field.getText().toString());
		waitFor(() -> history(friend, me).contains("Yes, come along"));
		assertFalse(send.isEnabled());

		// The poll every 3 s brings what the friend writes now.
		write(friend, me, "See you at eight");
		pollUntil(() -> visibleTexts(messages()).contains("See you at eight"));

		// A long press deletes a message, for me only.
		textView(messages(), "Hi there").performLongClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.ab_delete));
		// The row goes at once: the list's next layout, before the poll answers, shows the rest.
		messages().requestLayout();
		// 20 ms of clock is enough for the layout but far short of the 3 s poll, so the missing
		// row comes from the local delete alone.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		assertFalse(visibleTexts(messages()).contains("Hi there"));
		waitFor(() -> !history(me, friend).contains("Hi there"));
		pollUntil(() -> !visibleTexts(messages()).contains("Hi there"));
		assertTrue(visibleTexts(messages()).contains("Is the seat free?"));
		// The friend's own history still has the message, which proves the delete applied to one
		// side only.
		assertTrue(history(friend, me).contains("Hi there"));

		// The menu clears the chat after a confirmation, and the chat closes.
		chat.onOptionsItemSelected(new RoboMenuItem(R.id.ab_clear));
		idle();
		MessageDialog confirm = dialog(chat);
		confirm.getView().findViewById(PBaseDialogFragment.BTN_YES).performClick();
		waitFor(() -> topFragment() instanceof ChatListFragment);
		// The backend answers an empty JSON array once my side of the chat is cleared; the friend
		// keeps the whole history.
		assertEquals("[]", history(me, friend));
		assertTrue(history(friend, me).contains("See you at eight"));
		waitFor(() -> list().getCount() == 0);
	}

	@Test
	public void theConnectionBannerShowsAndThePollWaitsWhileTheNetworkIsGone() throws Exception {
		LoginResponse me = signUp("m9-banner-me@test.com", "secret1");
		LoginResponse friend = signUp("m9-banner-friend@test.com", "secret1");
		write(friend, me, "First");
		startAs("m9-banner-me@test.com");
		ChatFragment chat = openChatFromList("First");
		View banner = chat.getView().findViewById(R.id.connection_lost_holder);
		waitFor(() -> visibleTexts(messages()).contains("First"));
		assertFalse(banner.isShown());

		network(false);
		assertTrue(banner.isShown());
		write(friend, me, "While offline");
		// Ten seconds of clock span more than three poll periods, so the message staying hidden
		// shows the poll pauses while offline.
		runFor(10000);
		assertFalse(visibleTexts(messages()).contains("While offline"));

		network(true);
		assertFalse(banner.isShown());
		pollUntil(() -> visibleTexts(messages()).contains("While offline"));
	}

	@Test
	public void notifications() throws Exception {
		LoginResponse me = signUp("m9-notes-me@test.com", "secret1");
		LoginResponse friend = signUp("m9-notes-friend@test.com", "secret1");
		int route = createRoute(me.getToken(), "Morning ride");
		// The answer is kept as JSON so the request's id can be compared with the card's arguments
		// below.
		String request = backend().call("POST", "/v17/requests/send", "{\"route_id\":" + route + ",\"comment\":\"Take me\"}", friend.getToken());
		backend().call("POST", "/v17/users/" + me.getUser().getId() + "/like", null, friend.getToken());
		startAs("m9-notes-me@test.com");
		pressSideBarItem(R.string.main_menu_notification_center);
		waitFor(() -> topFragment() instanceof NotificationsFragment && list().getCount() == 2);

		// The list, newest first.
		List<String> texts = visibleTexts(list());
		assertTrue(texts.get(0).endsWith("likes you"));
		// With two rows, index 2 can only exist because rows contribute more than one text each,
		// so this is a text within the rows, not a third row.
		assertTrue(texts.get(2).contains("asks to join your route"));

		// A tap on the request opens the route's card at the request.
		list().performItemClick(rowWithText(list(), texts.get(2)), 1, 1);
		idle();
		assertTrue(topFragment() instanceof RouteCardFragment);
		assertEquals(route, topFragment().getArguments().getInt("route_id"));
		assertEquals(PJackson.getInstance().jsonToObject(request, Request.class).getId(),
				topFragment().getArguments().getInt("request_id"));

		// The menu deletes them all after a confirmation.
		pressSideBarItem(R.string.main_menu_notification_center);
		waitFor(() -> topFragment() instanceof NotificationsFragment && list().getCount() == 2);
		topFragment().onOptionsItemSelected(new RoboMenuItem(R.id.ab_delete_all));
		idle();
		dialog(topFragment()).getView().findViewById(PBaseDialogFragment.BTN_YES).performClick();
		waitFor(() -> list().getCount() == 0);
		assertEquals("[]", backend().call("GET", "/v17/notifications", null, me.getToken()));
	}

	@Test
	public void aTappedNotificationOpensTheScreenItsTypeNames() throws Exception {
		LoginResponse me = signUp("m9-types-me@test.com", "secret1");
		startAs("m9-types-me@test.com");
		// Type, object id, subobject id -> the screen and the ids it is given (1-3: see notifications()).
		Fragment card = tap(6, 47, 48);
		assertTrue(card instanceof RouteCardFragment);
		assertEquals(48, card.getArguments().getInt("route_id"));
		assertEquals(-1, card.getArguments().getInt("request_id"));
		assertEquals(49, (int) ((FeedbacksFragment) tap(5, 49, 0)).getArg("feedbackid", Integer.class, -2));
		assertEquals(51, (int) ((ProfileFragment) tap(13, 51, 0)).getArg("user_id", Integer.class, -2));
		// Type 17 carries no ids, yet the profile opens with the signed-in user's id; the default
		// -2 tells a missing argument apart from 0 or -1.
		assertEquals(me.getUser().getId(), (int) ((ProfileFragment) tap(17, 0, 0)).getArg("user_id", Integer.class, -2));
		assertTrue(tap(16, 0, 0) instanceof CreateRouteFragment);
		assertTrue(tap(12, 0, 0) instanceof AboutFragment);
		// A type with no screen leaves the list open.
		assertTrue(tap(7, 52, 53) instanceof NotificationsFragment);
	}

	// ------------------------------------------------------------------ helpers

	/** Opens the notifications from the side bar, shows one notification of the type and taps it. */
	private Fragment tap(int type, int objectId, int subobjectId) throws Exception {
		// A fresh user has no notifications, so waiting for the empty view lets the screen's own
		// load finish before the single made-up notification replaces it.
		pressSideBarItem(R.string.main_menu_notification_center);
		NotificationsFragment notes = (NotificationsFragment) topFragment();
		waitFor(() -> notes.getView().findViewById(R.id.empty_view).isShown());
		Notification n = new Notification();
		n.setId(1);
		n.setTypeId(type);
		n.setObjectId(objectId);
		n.setSubobjectId(subobjectId);
		n.setContent("Type " + type);
		n.setCreatedAt("2026-01-01T10:00:00Z");
		// The notification goes straight into the adapter, so no backend data is needed for these
		// types; its content "Type n" is how the row is found.
		notes.getmAdapter().refresh(Collections.singletonList(n));
		idle();
		list().performItemClick(rowWithText(list(), "Type " + type), 0, 0);
		idle();
		return topFragment();
	}

	private void startAs(String email) throws Exception {
		loginAs(email, "secret1");
		// Announcing the network before the program starts means the sticky broadcast is already
		// there for whatever registers for it on start.
		network(true);
		startProgram();
	}

	/** The phone's network state, as Android announces it: a sticky connectivity broadcast. */
	private static void network(boolean connected) {
		// A connected state is an intent with no extras; only the lost state carries
		// EXTRA_NO_CONNECTIVITY.
		Intent state = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		if (!connected)
			state.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true);
		RuntimeEnvironment.getApplication().sendStickyBroadcast(state);
		// idle() lets the receivers handle the broadcast before the caller checks the banner.
		idle();
	}

	private ChatFragment openChatFromList(String lastMessage) throws Exception {
		pressSideBarItem(R.string.main_menu_messages);
		waitFor(() -> topFragment() instanceof ChatListFragment && list().getCount() > 0);
		// The row is picked by the last message shown for that chat.
		rowWithText(list(), lastMessage).performClick();
		idle();
		return (ChatFragment) topFragment();
	}

	/** Lets the main looper's clock run on, as time passes on the phone. */
	private static void runFor(long millis) throws Exception {
		// The clock moves in 100 ms steps, so a 10000 ms run is 100 steps and delayed tasks come
		// due in order. The 10 ms sleep after each step gives work on other threads real time.
		for (long t = 0; t < millis; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
		}
	}

	/** Like waitFor, with the clock running, so the poll's delayed steps come due. */
	private static void pollUntil(Callable<Boolean> condition) throws Exception {
		// The 15 s limit is real time; each round moves the looper clock 300 ms, so one 3 s poll
		// period takes ten rounds.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out polling");
			runFor(300);
		}
	}

	private static String history(LoginResponse who, LoginResponse with) {
		// Only the first page of 20 messages is read, as JSON text, from the side of the user
		// whose token is sent.
		return backend().call("GET", "/v17/messages/history?to_user_id=" + with.getUser().getId() + "&per=20&page=1", null, who.getToken());
	}

	private static void write(LoginResponse from, LoginResponse to, String text) {
		String answer = backend().call("POST", "/v17/messages/send",
				"{\"to_user_id\":" + to.getUser().getId() + ",\"text\":\"" + text + "\"}", from.getToken());
		// The backend's answer is the assertion message, so a refused send shows why.
		assertFalse(answer, answer.contains("error_code"));
	}

	private MessageDialog dialog(Fragment host) {
		// The dialog is looked up among the host's child fragments; the first MessageDialog found
		// is returned.
		for (Fragment f : host.getChildFragmentManager().getFragments())
			if (f instanceof MessageDialog)
				return (MessageDialog) f;
		throw new AssertionError("no dialog");
	}

	private ListView list() {
		// The chat list and the notifications both use this list id, so list() serves either
		// screen.
		return (ListView) topFragment().getView().findViewById(R.id.my_routes_list);
	}

	private AbsListView messages() {
		return (AbsListView) topFragment().getView().findViewById(R.id.lMsgList);
	}

	private static View rowWithText(AbsListView list, String text) {
		// Only child views, the rows currently laid out, are searched; a row scrolled out of view
		// is not found until the list is moved to it.
		for (int i = 0; i < list.getChildCount(); i++)
			if (visibleTexts(list.getChildAt(i)).contains(text))
				return list.getChildAt(i);
		throw new AssertionError("no row " + text + " in " + visibleTexts(list));
	}

	private static TextView textView(View root, String text) {
		// The first shown TextView, in the order all() gives, whose whole text equals the given
		// text is returned; partial matches don't count.
		for (View v : all(root))
			if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString()))
				return (TextView) v;
		throw new AssertionError("no text " + text);
	}

	private static List<View> all(View root) {
		// The root comes first and each child's subtree follows in order, so the result is a
		// depth-first, pre-order list.
		List<View> l = new ArrayList<>();
		l.add(root);
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				l.addAll(all(((ViewGroup) root).getChildAt(i)));
		return l;
	}
}
