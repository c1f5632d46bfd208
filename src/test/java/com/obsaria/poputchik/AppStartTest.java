package com.obsaria.poputchik;

import com.obsaria.poputchik.db.LoginInfo;
import com.obsaria.poputchik.db.LoginInfoDAO;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AppStartTest extends AppTest {

	/** Starts the Application again, as a new process would, on the same files. */
	private static void restartApp() throws Exception {
		resetStatic(PSessionInfo.class, "sInstance");
		((PoputchikApp) RuntimeEnvironment.getApplication()).onCreate();
	}

	@Test
	public void oldLoginIsCarriedIntoTheSessionAndEachStartIsCounted() throws Exception {
		// Robolectric's start was the first one: a guest session, saved.
		assertTrue(PSessionInfo.getInstance().isFirstAppStart());
		assertEquals(PSessionInfo.ANONYMOUSE_EMAIL, PSessionInfo.getInstance().getLogin());

		// An older version left its login in the database and no session.
		LoginInfoDAO.storeInfo("old@user.com", "secret", "tok", 7, LoginInfo.LOGIN_TYPE_FB);
		PoputchikApp.removeSharedPreferences(RuntimeEnvironment.getApplication());
		restartApp();
		PSessionInfo session = PSessionInfo.getInstance();
		assertEquals("old@user.com", session.getLogin());
		assertEquals("secret", session.getPassword());
		assertEquals(PSessionInfo.LOGIN_TYPE_FB, session.getLoginType());
		assertTrue(session.isFirstAppStart());

		// The next start reads the saved session, and counts again.
		restartApp();
		assertEquals("old@user.com", PSessionInfo.getInstance().getLogin());
		assertFalse(PSessionInfo.getInstance().isFirstAppStart());
	}
}
