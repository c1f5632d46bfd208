/*
 * Robolectric tests for several app features: the About screen, the one-time preview on first
 * start, push registration, what happens when a push arrives, and analytics hits. Pushes are
 * simulated end to end. A message or event post is made on the stub backend, the user's newest
 * notification is read back through the API, and it is rebuilt as a GCM RECEIVE intent. That
 * intent is broadcast to the app's receiver, the service it starts is run, and the posted
 * notification is read from the shadow NotificationManager. Tapping a notification replays its
 * saved content intent on the running NavigationActivity through the shared controller, so the
 * tests check which fragment ends up on top.
 */
package com.obsaria.poputchik;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.analytics.Tracker;
import com.obsaria.poputchik.api.auth.LoginResponse;
import com.obsaria.poputchik.gcm.PGCMBroadcastReceiver;
import com.obsaria.poputchik.gcm.PGCMHelper;
import com.obsaria.poputchik.gcm.PGCMIntentService;
import com.obsaria.poputchik.ui.about.AboutFragment;
import com.obsaria.poputchik.ui.events.EventChatFragment;
import com.obsaria.poputchik.ui.feedbacks.FeedbacksFragment;
import com.obsaria.poputchik.ui.messages.ChatFragment;
import com.obsaria.poputchik.ui.navigation.NavigationActivity;
import com.obsaria.poputchik.ui.navigation.PreviewActivity;
import com.obsaria.poputchik.ui.notifications.NotificationsFragment;
import com.obsaria.poputchik.ui.profile.ProfileFragment;
import com.obsaria.poputchik.ui.routes.RouteCardFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubserver.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** About, the first start, push registration, a push received, analytics. */
public class OtherJobsTest extends AppTest {

	/** PGCMHelper is process-wide; each test is a fresh process. */
	@Before
	public void newProcess() throws Exception {
		// Sets the static field by reflection, so this test does not see a helper instance that an
		// earlier test left behind.
		resetStatic(PGCMHelper.class, "INSTANCE");
	}

	@Test
	public void about() throws Exception {
		// The About screen's date is expected to come from the package file that installApk
		// writes, so the returned time is the expected build day.
		long built = installApk();
		NavigationActivity activity = startAsGuest();
		pressSideBarItem(R.string.main_menu_about);
		assertTrue(topFragment() instanceof AboutFragment);
		View about = topFragment().getView();

		String version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		assertNotNull(version);
		// The expected label is "Версия ", then versionName, then a newline and " от " with the
		// build day as dd.MM.yyyy. Only the day is compared, so sub-day precision in the stored
		// time does not matter.
		assertEquals("Версия " + version + new SimpleDateFormat("\n от dd.MM.yyyy").format(built),
				((TextView) about.findViewById(R.id.about_version_name)).getText().toString());

		about.findViewById(R.id.about_send_msg).performClick();
		// The mail button starts a chooser, and the real SENDTO intent rides in its EXTRA_INTENT.
		// The address is the scheme-specific part of the mailto URI.
		Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getScheme());
		assertEquals(activity.getString(R.string.support_jem), mail.getData().getSchemeSpecificPart());

		about.findViewById(R.id.about_vk_btn).performClick();
		// getNextStartedActivity consumes the queue, so each click's intent is read right after
		// that click and before the next one.
		Intent vk = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, vk.getAction());
		assertEquals("http://vk.com/" + activity.getString(R.string.VK_GROUP_ID), vk.getDataString());

		about.findViewById(R.id.about_fb_btn).performClick();
		Intent fb = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, fb.getAction());
		assertEquals("http://facebook.com/" + activity.getString(R.string.FB_GROUP_ID), fb.getDataString());
	}

	@Test
	public void firstStartShowsThePreviewOnce() throws Exception {
		NavigationActivity activity = startAsGuest();
		// On a first start, the very first activity NavigationActivity launches is the preview.
		Intent previewIntent = shadowOf(activity).getNextStartedActivity();
		assertEquals(PreviewActivity.class.getName(), previewIntent.getComponent().getClassName());

		ActivityController<PreviewActivity> preview = Robolectric.buildActivity(PreviewActivity.class, previewIntent).setup().visible();
		ViewPager pager = (ViewPager) preview.get().findViewById(R.id.preview_view_pager);
		// The preview has two pages: "next" moves from page 0 to page 1, and "start" appears on
		// the last page.
		assertEquals(2, pager.getAdapter().getCount());
		clickText(pager, activity.getString(R.string.next));
		idle();
		assertEquals(1, pager.getCurrentItem());
		clickText(pager, activity.getString(R.string.start));
		idle();
		// The permissions are asked on this page; one request is shown, as Android shows one at a time.
		Intent asked = shadowOf(preview.get()).getNextStartedActivity();
		// Exactly one permission request was started; a second queued intent would fail this null
		// check.
		assertNull(shadowOf(preview.get()).getNextStartedActivity());
		List<String> permissions = Arrays.asList(asked.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));
		assertTrue(permissions.toString(), permissions.containsAll(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.GET_ACCOUNTS)));
		// The preview stays until the answer arrives, so the answer is not lost.
		assertFalse(preview.get().isFinishing());
		// Answers with request code 1 and an all-zero result array; 0 is
		// PackageManager.PERMISSION_GRANTED, so every permission counts as granted and the preview
		// may finish.
		preview.get().onRequestPermissionsResult(1, permissions.toArray(new String[0]), new int[permissions.size()]);
		assertTrue(preview.get().isFinishing());
		preview.pause().stop().destroy();

		// The next start of the program.
		controller.pause().stop().destroy();
		controller = null;
		resetStatic(PSessionInfo.class, "sInstance");
		((PoputchikApp) RuntimeEnvironment.getApplication()).onCreate();
		activity = startAsGuest();
		// No preview this time, so the "already shown" state survived the simulated restart.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void pushRegistration() throws Exception {
		LoginResponse me = savedSession("gcm");
		NavigationActivity activity = startProgram();
		// Registration is asynchronous, so the test polls the stub server's store until a reg_id
		// appears for this user.
		waitFor(() -> backendRegId(me.getUser().getId()) != null);
		String regId = backendRegId(me.getUser().getId());
		// The reg_id the app keeps locally must match the one the backend received.
		assertEquals(regId, PGCMHelper.getInstance(activity).getRegistrationId(activity));
	}

	@Test
	public void aPushReceivedOpensItsScreen() throws Exception {
		LoginResponse me = savedSession("rcv");
		LoginResponse other = newUser("snd");
		NavigationActivity activity = startProgram();
		sendMessage(other, me, "Are you going tomorrow?");

		// push answers null when no notification was posted, so this check proves one was shown.
		Notification shown = push(lastNotificationOf(me));
		assertNotNull(shown);
		assertEquals(activity.getString(R.string.app_name), shown.extras.getString(Notification.EXTRA_TITLE));
		// Only the end is compared, because the shown text may carry a prefix before the message
		// body.
		assertTrue(shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString().endsWith("Are you going tomorrow?"));
		tap(shown);
		assertTrue(topFragment() instanceof ChatFragment);
		assertEquals(other.getUser().getId(), app().getCurrentChatAuthorId());
	}

	@Test
	public void aPushFromTheOpenChatIsNotShown() throws Exception {
		LoginResponse me = savedSession("open");
		LoginResponse friend = newUser("friend");
		LoginResponse stranger = newUser("stranger");
		startProgram();
		sendMessage(friend, me, "hello");
		// Tapping opens the chat with the friend, which makes that chat the open one for the
		// checks below.
		tap(push(lastNotificationOf(me)));
		assertEquals(friend.getUser().getId(), app().getCurrentChatAuthorId());

		sendMessage(friend, me, "still there?");
		// A second message from the author of the open chat produces no notification; a message
		// from anyone else still does.
		assertNull(push(lastNotificationOf(me)));
		sendMessage(stranger, me, "hi");
		assertNotNull(push(lastNotificationOf(me)));

		int event = firstEventId(me);
		// A message in the event's chat addressed to me; tapping its push switches the open screen
		// to the event chat.
		backend().call("POST", "/v17/events/" + event + "/event_messages", "{\"text\":\"who drives?\",\"to_user_id\":" + me.getUser().getId() + "}", friend.getToken());
		tap(push(lastNotificationOf(me)));
		assertTrue(topFragment() instanceof EventChatFragment);
		backend().call("POST", "/v17/events/" + event + "/event_messages", "{\"text\":\"me\",\"to_user_id\":" + me.getUser().getId() + "}", stranger.getToken());
		// While that event chat is open, a message in the same event from another user is not
		// shown either.
		assertNull(push(lastNotificationOf(me)));
	}

	@Test
	public void eachPushTypeOpensItsScreen() throws Exception {
		LoginResponse me = savedSession("types");
		LoginResponse a = newUser("ua");
		LoginResponse b = newUser("ub");
		int routeA = createRoute(a), routeB = createRoute(b);

		// Tapped while the program is not running: the chat is the only screen.
		bindSpiceService();
		// For type "7", the subobject id is the chat author's id; object ids 1, 2 and 3 are only
		// distinct values here.
		controller = Robolectric.buildActivity(NavigationActivity.class, tapIntent("7", 1, a.getUser().getId())).setup().visible();
		idle();
		assertEquals(a.getUser().getId(), app().getCurrentChatAuthorId());
		tap(tapIntent("7", 2, b.getUser().getId()));
		assertTrue(topFragment() instanceof ChatFragment);
		assertEquals(b.getUser().getId(), app().getCurrentChatAuthorId());
		tap(tapIntent("7", 3, a.getUser().getId()));
		assertEquals(a.getUser().getId(), app().getCurrentChatAuthorId());

		// For types "6" and "1", the route that opens is the subobject id: "6" with object routeB
		// opens routeA, and "1" with object 5 opens routeB.
		tap(tapIntent("6", routeB, routeA));
		assertEquals(routeA, topFragment().getArguments().getInt("route_id"));
		tap(tapIntent("1", 5, routeB));
		assertEquals(routeB, topFragment().getArguments().getInt("route_id"));

		int user = a.getUser().getId(), event = firstEventId(me);
		// Each row holds a push type, an object id, a subobject id, and the fragment class
		// expected on top after tapping that push.
		Object[][] screens = {{"5", 7, 0, FeedbacksFragment.class}, {"12", 0, 0, AboutFragment.class},
				{"11", 8, 0, FeedbacksFragment.class}, {"13", user, 0, ProfileFragment.class},
				{"16", 0, 0, NotificationsFragment.class}, {"18", event, 9, EventChatFragment.class},
				{"17", 0, 0, NotificationsFragment.class}, {"2", 5, routeA, RouteCardFragment.class},
				{"3", 5, routeB, RouteCardFragment.class}};
		for (Object[] screen : screens) {
			tap(tapIntent((String) screen[0], (Integer) screen[1], (Integer) screen[2]));
			// The message names the type, so a failure shows which row broke.
			assertEquals("type " + screen[0], screen[3], topFragment().getClass());
		}
	}

	@Test
	public void analytics() throws Exception {
		Tracker tracker = app().getTracker();
		// Starts from the current hit count, so hits sent during app setup are not matched.
		int from = tracker.getSentHits().size();
		NavigationActivity activity = startAsGuest();
		assertTrue(hasHit(tracker, from, "screenview", activity.getString(R.string.main_menu_my_routes)));

		from = tracker.getSentHits().size();
		pressSideBarItem(R.string.main_menu_about);
		// The first hit after pressing the menu item is the click event. &t, &ec, &ea and &el are
		// the Measurement Protocol keys for hit type, category, action and label.
		Map<String, String> click = tracker.getSentHits().get(from);
		assertEquals("event", click.get("&t"));
		assertEquals("UX", click.get("&ec"));
		assertEquals("клик", click.get("&ea"));
		assertEquals(activity.getString(R.string.main_menu_about), click.get("&el"));
		assertTrue(hasHit(tracker, from, "screenview", activity.getString(R.string.main_menu_about)));

		from = tracker.getSentHits().size();
		// The exit item opens a dialog, whose screen name is the dialog label, " : ", and the item
		// label.
		topFragment().onOptionsItemSelected(menuItem(R.id.ab_exit));
		idle();
		assertTrue(hasHit(tracker, from, "screenview", activity.getString(R.string.track_dialog) + " : " + activity.getString(R.string.ab_item_exit)));
	}

	// ---------------------------------------------------------------- the phone around the app

	private static LoginResponse newUser(String name) {
		// The nanoTime suffix keeps emails unique, because every test shares one backend.
		return signUp(name + System.nanoTime() + "@test.com", "pw");
	}

	/** A new user whose session this phone saved earlier: the program starts as that user. */
	private static LoginResponse savedSession(String name) {
		String email = name + System.nanoTime() + "@test.com";
		signUp(email, "pw");
		return loginAs(email, "pw");
	}

	private static PoputchikApp app() {
		return (PoputchikApp) RuntimeEnvironment.getApplication();
	}

	/** Starts the program and waits until the guest is logged in and My routes has loaded. */
	private NavigationActivity startAsGuest() throws Exception {
		NavigationActivity activity = startProgram();
		String loaded = activity.getString(R.string.my_routes_no_active_routes);
		// Both conditions are needed: a current user on its own does not mean My routes has drawn
		// its empty-list text.
		waitFor(() -> PSessionInfo.getInstance().getCurrentUser() != null && visibleTexts(activity.getWindow().getDecorView()).contains(loaded));
		return activity;
	}

	/** The installed package, as a phone has it: its code file carries the build time. */
	private static long installApk() throws Exception {
		File apk = File.createTempFile("poputchik", ".apk");
		apk.deleteOnExit();
		// Three days before now: 3 × 24 × 3600 × 1000 = 259,200,000 ms. The 3L keeps the
		// arithmetic in long.
		long built = System.currentTimeMillis() - 3L * 24 * 3600 * 1000;
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
			ZipEntry dex = new ZipEntry("classes.dex");
			// The entry's timestamp carries the build time. ZIP keeps a coarse local-time stamp,
			// which is enough for a day-level date.
			dex.setTime(built);
			zip.putNextEntry(dex);
			// The entry's content is not checked here; only its time matters.
			zip.write(new byte[]{'d', 'e', 'x'});
			zip.closeEntry();
		}
		Context context = RuntimeEnvironment.getApplication();
		// Points the package's sourceDir at the temp file, so the app reading its own package file
		// opens this one.
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.sourceDir = apk.getPath();
		return built;
	}
	/**
	 * Searches depth-first for a TextView whose text equals the given text exactly, then climbs to
	 * its nearest clickable ancestor and clicks that. It stops at the first match and returns
	 * false when nothing matches.
	 */
	private static boolean clickText(View root, String text) {
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
			View v = root;
			while (!v.isClickable())
				v = (View) v.getParent();
			return v.performClick();
		}
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				if (clickText(((ViewGroup) root).getChildAt(i), text))
					return true;
		return false;
	}

	private static MenuItem menuItem(int id) {
		return new org.robolectric.fakes.RoboMenuItem(id);
	}

	/**
	 * Looks only at hits sent after index from, and matches both the hit type (&t) and the screen
	 * name (&cd).
	 */
	private static boolean hasHit(Tracker tracker, int from, String type, String screen) {
		List<Map<String, String>> hits = tracker.getSentHits();
		for (Map<String, String> hit : hits.subList(from, hits.size()))
			if (type.equals(hit.get("&t")) && screen.equals(hit.get("&cd")))
				return true;
		return false;
	}

	/** The reg_id the backend keeps for the user (it has no call that answers it). */
	private static String backendRegId(int userId) throws Exception {
		// Reads the stub server's private store by reflection and walks from store to users map to
		// user to regId.
		Field storeField = Server.class.getDeclaredField("store");
		storeField.setAccessible(true);
		Object store = storeField.get(backend());
		Field usersField = store.getClass().getDeclaredField("users");
		usersField.setAccessible(true);
		// Locks the store while reading, the same object the server holds while changing it.
		synchronized (store) {
			Object user = ((Map<?, ?>) usersField.get(store)).get(userId);
			Field regId = user.getClass().getDeclaredField("regId");
			regId.setAccessible(true);
			return (String) regId.get(user);
		}
	}

	private static void sendMessage(LoginResponse from, LoginResponse to, String text) {
		// The text is spliced into the JSON unescaped, so it must not contain quotes or
		// backslashes.
		backend().call("POST", "/v17/messages/send", "{\"to_user_id\":" + to.getUser().getId() + ",\"text\":\"" + text + "\"}", from.getToken());
	}

	private static int createRoute(LoginResponse owner) throws Exception {
		String route = "{\"name\":\"To work\",\"seat_count\":3,\"route_points_attributes\":["
				+ "{\"latitude\":55.75,\"longitude\":37.61,\"name\":\"Home\"},{\"latitude\":55.80,\"longitude\":37.50,\"name\":\"Work\"}]}";
		return new ObjectMapper().readTree(backend().call("POST", "/v17/routes", route, owner.getToken())).get("id").asInt();
	}

	private static int firstEventId(LoginResponse user) throws Exception {
		return new ObjectMapper().readTree(backend().call("GET", "/v17/events", null, user.getToken())).get(0).get("id").asInt();
	}

	/** What GCM delivers for the user's newest notification: its text, type and objects as strings. */
	private static Intent lastNotificationOf(LoginResponse user) throws Exception {
		// Takes element 0 of the notification list as the newest one. Every extra is put as a
		// string, as the app's receiver reads them.
		JsonNode note = new ObjectMapper().readTree(backend().call("GET", "/v17/notifications", null, user.getToken())).get(0);
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
		push.putExtra("from", PGCMHelper.SENDER_ID);
		push.putExtra("message", note.get("content").asText());
		push.putExtra("type", note.get("notification_type_id").asText());
		push.putExtra("object_id", note.get("object_id").asText());
		push.putExtra("subobject_id", note.get("subobject_id").asText());
		return push;
	}

	/**
	 * Delivers the push as the phone does: the broadcast to the app's receiver, then the service it
	 * starts. Answers the notification shown, or null when none is.
	 */
	private static Notification push(Intent push) throws Exception {
		NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// Clearing first means the notification read back under NOTIFICATION_ID can only come from
		// this push; otherwise an older one would make a null check pass wrongly.
		manager.cancelAll();
		// The package and the package-name category let the app's GCM receiver filter match the
		// broadcast.
		push.setPackage(app().getPackageName()).addCategory(app().getPackageName());
		assertEquals(PGCMBroadcastReceiver.class, shadowOf(app()).getReceiversForIntent(push).get(0).getClass());
		app().sendBroadcast(push);
		idle();
		Intent service;
		// Skips any other services started meanwhile until the GCM intent service's start request
		// comes up.
		do {
			service = shadowOf(app()).getNextStartedService();
		} while (!PGCMIntentService.class.getName().equals(service.getComponent().getClassName()));
		// Runs the service by hand with flags 0 and startId 1, because Robolectric only records
		// the start.
		Robolectric.buildService(PGCMIntentService.class, service).create().startCommand(0, 1);
		// Waits until the latest wake lock is released, taken as the sign that the push work has
		// ended.
		waitFor(() -> !ShadowPowerManager.getLatestWakeLock().isHeld());
		return shadowOf(manager).getNotification(PGCMHelper.NOTIFICATION_ID);
	}

	/** The intent a notification opens: the notification of a push with these extras. */
	private static Intent tapIntent(String type, int objectId, int subobjectId) throws Exception {
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
		push.putExtra("message", "push " + type);
		push.putExtra("type", type);
		push.putExtra("object_id", String.valueOf(objectId));
		push.putExtra("subobject_id", String.valueOf(subobjectId));
		// The notification's PendingIntent keeps the intent it would open; that intent is returned
		// for tap.
		return shadowOf(push(push).contentIntent).getSavedIntent();
	}

	private void tap(Notification notification) {
		tap(shadowOf(notification.contentIntent).getSavedIntent());
	}

	/** NavigationActivity is on top: Android pauses it, hands it the intent and resumes it. */
	private void tap(Intent intent) {
		// Pausing before newIntent and resuming after it matches the order Android uses for an
		// activity already on top.
		controller.pause().newIntent(intent).resume();
		idle();
	}
}
