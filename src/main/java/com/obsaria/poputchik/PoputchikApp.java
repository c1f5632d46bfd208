/*
 * Runs startup in a fixed order: database helper, address strings, preferences, image loader and
 * server URL, and then the saved session. If no session can be loaded, it falls back to the login
 * stored in the database. It also keeps the current chat ids and a foreground flag for other
 * components, and hands out one lazily created analytics tracker. Static and instance accessors
 * cover the older session keys, which are kept in the same preferences file that PPreferences
 * uses.
 */
package com.obsaria.poputchik;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.multidex.MultiDexApplication;
import android.support.v4.app.Fragment;

import com.obsaria.poputchik.api.PRequestBase;
import com.obsaria.poputchik.db.HelperFactory;
import com.obsaria.poputchik.db.LoginInfo;
import com.obsaria.poputchik.db.LoginInfoDAO;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class PoputchikApp extends MultiDexApplication {

	private int mCurrentChatAuthorId = -1;
	private int mCurrentChatEventId = -1;
	private boolean isInForeground;
	
	private static final String POPUTCHIK_PREFS = "PoputchikPrefs";
	public static String UNRESOLVED_ADDRESS;
	public static String UNRESOLVED_ADDRESS_EN;	
	
	private static Tracker mTracker;
	
	public static PoputchikApp getInstance(Activity activity) {
		return (PoputchikApp) activity.getApplication();
	}
	
	/**
	 * The file name matches the one PPreferences.init opens, so this also clears the saved
	 * PSessionInfo JSON along with the older keys. commit writes synchronously.
	 */
	public static void removeSharedPreferences(Context context) {
		SharedPreferences sharedPreferencies = context.getSharedPreferences(POPUTCHIK_PREFS, 0);
		sharedPreferencies.edit().clear().commit();
	}
	
	public static PoputchikApp getPoputchikApp(Activity context) {
		return (PoputchikApp) context.getApplication();
	}
	
	public static Tracker getTracker(Fragment fragment) {
			// Returns null when the fragment is not added, since there is then no activity to
			// reach the application through.
			return fragment.isAdded()? ((PoputchikApp) fragment.getActivity().getApplication()).getTracker() : null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();		
		
		HelperFactory.setHelper(getApplicationContext());
		UNRESOLVED_ADDRESS = getString(R.string.unresolved_address);
		UNRESOLVED_ADDRESS_EN = getString(R.string.unresolved_address_en);

		// Must run before the session load and save below, because PPreferences reads and writes
		// through the handle set here.
		PPreferences.getInstance().init(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		
		// The system property, when set, overrides the built-in server address.
		PRequestBase.setServerUrl(System.getProperty("poputchik.server_url", "https://prod.api-server.example:443"));
		
		try {
			// On success, getInstance() returns the loaded object from here on, so the code that
			// follows works on the restored session.
			PSessionInfo.getInstance().load(PPreferences.getInstance());
			
		} catch (Exception e) {
			PLogger.log(e);
			
			// Сохраненной сессии нет - берем данные входа из базы
			LoginInfo info;
			try {
				info = LoginInfoDAO.getInfo();
				
			} catch (Exception e2) {
				// A failed database read falls back to a default LoginInfo.
				info = new LoginInfo();
			}
			
			PSessionInfo.getInstance().setLogin(info.getLogin());
			PSessionInfo.getInstance().setPassword(info.getPassword());
			// LoginInfo.LOGIN_TYPE_FB is mapped to PSessionInfo.LOGIN_TYPE_FB, and any other type
			// value is copied unchanged.
			PSessionInfo.getInstance().setLoginType(info.getLoginType() == LoginInfo.LOGIN_TYPE_FB ? PSessionInfo.LOGIN_TYPE_FB : info.getLoginType());
			
		} finally {
			// Runs whether or not loading failed, so every process start increments the start
			// counter and persists the session; isFirstAppStart depends on this.
			PSessionInfo.getInstance().incrementStartCounter();
			PSessionInfo.getInstance().save(PPreferences.getInstance());
		}
	}
	
	@Override
	public void onTerminate() {
		HelperFactory.releaseHelper();
		super.onTerminate();
	}
	
	
	public int getCurrentChatAuthorId() {
		return mCurrentChatAuthorId;
	}
	
	public void setCurrentChatAuthorId(int mCurrentChatAuthorId) {
		this.mCurrentChatAuthorId = mCurrentChatAuthorId;
	}
	
	public int getCurrentChatEventId() {
		return mCurrentChatEventId;
	}
	
	public void setCurrentChatEventId(int mCurrentChatEventId) {
		this.mCurrentChatEventId = mCurrentChatEventId;
	}
	
	public boolean isInForeground() {
		return isInForeground;
	}
	
	public void setInForeground(boolean inForeground) {
		this.isInForeground = inForeground;
	}
	
	/**
	 * Builds the tracker once from the app_tracker configuration with advertising-id collection
	 * turned on. The field is static, so all calls share one tracker, and synchronized keeps
	 * concurrent first calls on this object from creating two.
	 */
	synchronized public Tracker getTracker() {
			if (mTracker == null) {
				GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
				
				mTracker = analytics.newTracker(R.xml.app_tracker);	
				mTracker.enableAdvertisingIdCollection(true);
			}
			
			return mTracker;
	}

	/*
	 * The older versions' session: user id, login, password and token in POPUTCHIK_PREFS, under
	 * the keys that Migration_1_4_to_1_5 moves into LoginInfo.
	 */
	private static final String PREF_CURRENT_USER_ID = "PREF_CURRENT_USER_ID";
	private static final String PREF_LOGIN = "PREF_LOGIN";
	private static final String PREF_PASSWORD = "PREF_PASSWORD";
	private static final String PREF_TOKEN = "PREF_TOKEN";

	public static int getCurrentUserId(Context context) {
		// Returns -1 when no id is stored. getLogin and getToken return an empty string in that
		// case.
		return context.getSharedPreferences(POPUTCHIK_PREFS, 0).getInt(PREF_CURRENT_USER_ID, -1);
	}

	public static String getLogin(Context context) {
		return context.getSharedPreferences(POPUTCHIK_PREFS, 0).getString(PREF_LOGIN, "");
	}

	public int getCurrentUserId() {
		return getCurrentUserId(this);
	}

	public void setCurrentUserId(int userId) {
		// These setters use commit, which writes to disk before returning, unlike the apply that
		// PPreferences uses.
		getSharedPreferences(POPUTCHIK_PREFS, 0).edit().putInt(PREF_CURRENT_USER_ID, userId).commit();
	}

	public void saveLogin(String login) {
		getSharedPreferences(POPUTCHIK_PREFS, 0).edit().putString(PREF_LOGIN, login).commit();
	}

	public void savePassword(String password) {
		getSharedPreferences(POPUTCHIK_PREFS, 0).edit().putString(PREF_PASSWORD, password).commit();
	}

	public void saveToken(String token) {
		getSharedPreferences(POPUTCHIK_PREFS, 0).edit().putString(PREF_TOKEN, token).commit();
	}

	public String getToken() {
		return getSharedPreferences(POPUTCHIK_PREFS, 0).getString(PREF_TOKEN, "");
	}
}
