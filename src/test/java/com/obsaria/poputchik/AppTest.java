package com.obsaria.poputchik;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.obsaria.poputchik.api.PSpiceService;
import com.obsaria.poputchik.api.auth.LoginResponse;
import com.obsaria.poputchik.model.Route;
import com.obsaria.poputchik.ui.navigation.NavigationActivity;
import com.obsaria.poputchik.ui.navigation.SideBarItemView;
import com.obsaria.poputchik.ui.sharing.TwitterSharingHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.Server;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the phone does around the app in the tests: binds PSpiceService for the SpiceManagers,
 * starts the launcher activity and runs the main looper while the backend answers.
 */
@RunWith(AppTestRunner.class)
public abstract class AppTest {
	private static Server sBackend;
	protected ActivityController<NavigationActivity> controller;

	/** The replacement backend, one for the run, on the port the runner chose. */
	protected static Server backend() {
		return sBackend;
	}

	@Before
	public void startBackend() {
		if (sBackend == null)
			sBackend = Server.start(Integer.parseInt(System.getProperty("poputchik.backend_port")));
	}

	/** Starts the program as the launcher does. */
	protected NavigationActivity startProgram() throws Exception {
		bindSpiceService();
		// The phone is online: Android keeps the connectivity broadcast sticky for new receivers.
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		controller = Robolectric.buildActivity(NavigationActivity.class).setup().visible();
		idle();
		return controller.get();
	}

	protected static void bindSpiceService() {
		PoputchikApp app = (PoputchikApp) RuntimeEnvironment.getApplication();
		PSpiceService service = Robolectric.buildService(PSpiceService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, PSpiceService.class),
				new ComponentName(app, PSpiceService.class), service.onBind(new Intent(app, PSpiceService.class)));
	}

	/** Signs a new user up through the backend, as another phone would; answers the reply. */
	protected static LoginResponse signUp(String email, String password) {
		String body = String.format("{\"email\":\"%s\",\"password\":\"%s\"}", email, password);
		return PJackson.getInstance().jsonToObject(backend().call("POST", "/v17/signup", body, null), LoginResponse.class);
	}

	/** The session that an earlier log in on this phone saved: the app starts as that user. */
	protected static LoginResponse loginAs(String email, String password) {
		String body = String.format("{\"email\":\"%s\",\"password\":\"%s\"}", email, password);
		LoginResponse login = PJackson.getInstance().jsonToObject(backend().call("POST", "/v17/login", body, null), LoginResponse.class);
		PSessionInfo session = PSessionInfo.getInstance();
		session.setLogin(email);
		session.setPassword(password);
		session.setLoginType(PSessionInfo.LOGIN_TYPE_NORMAL);
		session.setToken(login.getToken());
		session.setCurrentUser(login.getUser());
		session.save(PPreferences.getInstance());
		return login;
	}

	/** Posts a regular route through the backend, as another phone would; answers its id. */
	protected static int createRoute(String token, String name) {
		String body = "{\"name\":\"" + name + "\",\"regular\":true,\"dates\":\"1;2;3;4;5;6;7\",\"seat_count\":3,"
				+ "\"is_footer\":false,\"duration\":30,\"route_points_attributes\":["
				+ "{\"latitude\":55.75,\"longitude\":37.61,\"departure\":480,\"name\":\"Red Square\"},"
				+ "{\"latitude\":55.71,\"longitude\":37.55,\"departure\":510,\"name\":\"Luzhniki\"}]}";
		String answer = backend().call("POST", "/v17/routes", body, token);
		assertFalse(answer, answer.contains("error_code"));
		return PJackson.getInstance().jsonToObject(answer, Route.class).getId();
	}

	/** Runs the main looper until the condition holds (requests run on RoboSpice's threads). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			idle();
			if (condition.call())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			Thread.sleep(20);
		}
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected Fragment topFragment() {
		List<Fragment> all = controller.get().getSupportFragmentManager().getFragments();
		Fragment top = null;
		for (Fragment f : all)
			if (f != null && f.isVisible() && f.getId() == R.id.navigation_activity_content)
				top = f;
		return top;
	}

	/** The added fragment of this class, child fragments included, or null. */
	protected <T extends Fragment> T find(Class<T> cls) {
		return find(controller.get().getSupportFragmentManager(), cls);
	}

	protected static <T extends Fragment> T find(FragmentManager fm, Class<T> cls) {
		if (fm.getFragments() == null)
			return null;
		for (Fragment f : fm.getFragments()) {
			if (f == null || !f.isAdded())
				continue;
			if (cls.isInstance(f))
				return cls.cast(f);
			T child = find(f.getChildFragmentManager(), cls);
			if (child != null)
				return child;
		}
		return null;
	}

	/** The first view of this class under root, or null. */
	protected static <V extends View> V find(View root, Class<V> cls) {
		if (cls.isInstance(root))
			return cls.cast(root);
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				V found = find(((ViewGroup) root).getChildAt(i), cls);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Presses the side bar item with this text, wherever the list has scrolled it. */
	protected void pressSideBarItem(int textRes) {
		String text = RuntimeEnvironment.getApplication().getString(textRes);
		ListView list = (ListView) controller.get().findViewById(R.id.navigation_activity_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (row instanceof SideBarItemView && visibleTexts(row).contains(text)) {
				row.performClick();
				idle();
				return;
			}
		}
		throw new AssertionError("no side bar item " + text);
	}

	/**
	 * The person signs in on Twitter's page in TWAuthActivity. Its WebView loads no pages here, so
	 * the page is fetched from the backend as a browser would and the address it redirects to goes
	 * to the WebView's client; the activity's result goes back to the program.
	 */
	protected void signInToTwitter() throws Exception {
		// Activities started before (the preview) are passed over.
		ShadowActivity phone = shadowOf(controller.get());
		ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
		waitFor(() -> (started[0] = phone.getNextStartedActivityForResult()) != null && started[0].requestCode == TwitterSharingHelper.REQUEST_CODE);
		Activity auth = Robolectric.buildActivity(TwitterSharingHelper.TWAuthActivity.class, started[0].intent).setup().get();
		WebView web = (WebView) auth.findViewById(R.id.webView);
		HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
		page.setInstanceFollowRedirects(false);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page.getHeaderField("Location"));
		phone.receiveResult(started[0].intent, shadowOf(auth).getResultCode(), shadowOf(auth).getResultIntent());
	}

	/** The texts a person sees under the view. */
	protected static List<String> visibleTexts(View view) {
		List<String> texts = new ArrayList<String>();
		collectTexts(view, texts);
		return texts;
	}

	private static void collectTexts(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
	}

	/** Robolectric keeps one class loader for the run: the app's singletons start fresh each test. */
	@After
	public void resetSingletons() throws Exception {
		if (controller != null)
			controller.pause().stop().destroy();
		resetStatic(PSessionInfo.class, "sInstance");
		resetStatic(com.obsaria.poputchik.api.PCacheManager.class, "sInstance");
		resetStatic(com.obsaria.poputchik.gcm.PGCMHelper.class, "INSTANCE");
		// The database helper is kept in a static too, open on this test's files.
		com.j256.ormlite.android.apptools.OpenHelperManager.setHelper(null);
	}

	protected static void resetStatic(Class<?> cls, String name) throws Exception {
		Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, null);
	}
}
