/*
 * Holds app-wide session state as a singleton that is persisted as JSON through PPreferences:
 * credentials, login type, token, current user, counters, per-event search history and map camera
 * position. Only annotated members are stored, so listeners, the main activity and the update,
 * dialog and drawer flags live only in memory. load swaps the shared instance for the stored one,
 * and save writes the shared instance and then notifies listeners. setUpdating and waitUpdating
 * let one thread block until another finishes an update.
 */
package com.obsaria.poputchik;

import com.obsaria.poputchik.model.User;
import com.obsaria.poputchik.ui.events.SearchHistoryItem;
import com.obsaria.poputchik.ui.map.CameraPositionInfo;
import com.obsaria.poputchik.ui.sharing.SharingEnabledActivity;
import com.obsaria.poputchik.utils.fun.FunList;
import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Unknown keys in the stored JSON are skipped, so a saved session that has properties this class
 * no longer declares still loads.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class PSessionInfo {
	public static final String ANONYMOUSE_EMAIL = "anonymous@anonymous.com";
	public static final String ANONYMOUSE_PASSWORD = "12345";
	
	public static final int LOGIN_TYPE_NORMAL = 1;
	
	public static final int LOGIN_TYPE_VK = 2;
	
	public static final int LOGIN_TYPE_FB = 20;
	public static final int LOGIN_TYPE_GPLUS = 30;
	public static final int LOGIN_TYPE_TWITTER = 40;
	
	public static final int COUNTER_ALL = -1;
	public static final int COUNTER_NEW_ROUTES = 1;
	public static final int COUNTER_NEW_REQUESTS = 2;
	public static final int COUNTER_NEW_MESSAGES = 3;
	public static final int COUNTER_MY_ROUTES = 0;
		
	private static PSessionInfo sInstance;

	private User mCurrentUser;
	
	private SharingEnabledActivity mMainActivity;
	
	@JsonProperty
	public String mLogin = ANONYMOUSE_EMAIL;
	
	@JsonProperty
	public String mToken;
	
	@JsonProperty
	public String mPassword = ANONYMOUSE_PASSWORD;
	
	@JsonProperty
	public int mLoginType = LOGIN_TYPE_NORMAL;
	
	@JsonProperty
	private boolean mIsStartAppDialogShowing = false;
	
	@JsonProperty
	private int mCurrentUserId = -1;
	
	/**
	 * Keyed by the COUNTER_* constants. A missing key reads as zero in getSessionCounter.
	 */
	@JsonProperty
	private Map<Integer, Integer> mSessionCounters = new HashMap<Integer, Integer>();
	
	@JsonProperty
	private SearchHistoryItem.SearchHistoryItemMap mSessionSearchHistory = new SearchHistoryItem.SearchHistoryItemMap();
			
	@JsonProperty
	private int mStartAppCounter;
	
	@JsonProperty
	private CameraPositionInfo mCameraPositionInfo;
	
	/**
	 * Not persisted, and load does not carry these listeners over to the instance it installs.
	 */
	private List<OnSessionUpdateListener> mOnSessionChangedListeners = new ArrayList<>();
	
	public static interface OnSessionUpdateListener {
		public void onSessionUpdated();
	}
	
	private boolean isUpdating;
	
	
	private boolean isLoginDialogShown;

	private boolean openDrawerOnFirstStart = true;
	
	public static synchronized PSessionInfo getInstance() {
		if (sInstance == null) {
			sInstance = new PSessionInfo();
		}
		return sInstance;
	}

	private PSessionInfo() {

	}

	public String getLogin() {
		return mLogin;
	}

	public void setLogin(String mLogin) {
		this.mLogin = mLogin;
	}

	public String getPassword() {
		return mPassword;
	}

	public void setPassword(String mPassword) {
		this.mPassword = mPassword;
	}
	
	public String getToken() {
		return mToken;
	}
	
	public void setToken(String mToken) {
		this.mToken = mToken;
	}

	public int getLoginType() {
		return mLoginType;
	}

	public void setLoginType(int mLoginType) {
		this.mLoginType = mLoginType;
	}

	public void incrementStartCounter() {
		mStartAppCounter++;
	}
	
	/**
	 * True only when the stored count has been incremented exactly once. For example, the first
	 * onCreate with an empty preferences file turns 0 into 1.
	 */
	public boolean isFirstAppStart() {
		return mStartAppCounter == 1;
	}
	
	public boolean isPrewiewShowing() {
		return mIsStartAppDialogShowing;
	}

	public void setIsPreviewShowing(boolean mIsStartAppDialogShowing) {
		this.mIsStartAppDialogShowing = mIsStartAppDialogShowing;
	}
	
	/**
	 * Returns true on the first call for this object and false after that. The flag is not
	 * persisted, so a new process or a newly loaded instance starts at true again.
	 */
	public boolean OpenDrawerOnFirstStart() {
		boolean result = false;
		if (openDrawerOnFirstStart) { 
			result = true;
			openDrawerOnFirstStart = false;
		}
		return result;
	}

	@JsonGetter("user")
	public User getCurrentUser() {
		return mCurrentUser;
	}
	
	/**
	 * When Jackson reads "user" or a caller passes a non-null user, the stored id follows
	 * user.getId(). A null user leaves the previous id in place.
	 */
	@JsonSetter("user")
	public void setCurrentUser(User mCurrentUser) {
		this.mCurrentUser = mCurrentUser;
		if (mCurrentUser != null) {
			mCurrentUserId = mCurrentUser.getId();
		}
	}

	public int getCurrentUserId() {
		return mCurrentUserId;
	}

	public void setCurrentUserId(int mCurrentUserId) {
		this.mCurrentUserId = mCurrentUserId;
	}

	public CameraPositionInfo getCameraPositionInfo() {
		return mCameraPositionInfo;
	}

	public void setCameraPositionInfo(CameraPositionInfo mCameraPositionInfo) {
		this.mCameraPositionInfo = mCameraPositionInfo;
	}

	public int getSessionCounter(int key) {
		Integer result = mSessionCounters.get(key);
		return (result != null)? result : 0;
	}
	
	/**
	 * For example, an absent COUNTER_NEW_MESSAGES entry reads as 0 and is stored as 1.
	 */
	public void incrementSessionCounter(int key) {
		int val = getSessionCounter(key) + 1;
		mSessionCounters.put(key, val);
	}
	
	public void setSessionCounters(Map<Integer, Integer> sessionCounters) {
		this.mSessionCounters = new HashMap<Integer, Integer>(sessionCounters);
	}
	
	public boolean isLoginDialogShown() {
		return isLoginDialogShown;
	}
	
	public void setLoginDialogShown(boolean isShown) {
		isLoginDialogShown = isShown;
	}
	
	public void load(PPreferences preferences) {
		// Replaces the shared instance rather than filling this one, so references obtained
		// earlier point at the discarded object. Throws IllegalStateException when
		// loadFromPreferences returns null.
		sInstance = preferences.loadFromPreferences(PSessionInfo.class);
		if (sInstance == null)
			throw new IllegalStateException("null session");
	}
	
	public void save(PPreferences preferences) {
		// Writes the shared instance, which after load may differ from this object, and then calls
		// this object's listeners.
		preferences.saveToPreferences(sInstance);
		for(OnSessionUpdateListener listener : mOnSessionChangedListeners)
			listener.onSessionUpdated();
	}
	
	public synchronized void setUpdating(boolean isUpdating) {
		this.isUpdating = isUpdating;
		if(!isUpdating)
			notifyAll();
	}
	
	/**
	 * Blocks while an update is in progress, rechecking every 5 seconds or when setUpdating(false)
	 * calls notifyAll. Interrupts are printed and the wait continues. The flag is cleared on exit,
	 * and the method returns true only if it had to wait.
	 */
	public synchronized boolean waitUpdating() {
		boolean result = false;
		if(isUpdating) {
			while(isUpdating) {
				try {
					wait(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			this.isUpdating = false;
			result = true;
		} 
		return result;
	}
	
	public void addOnSessionUpdateListener(OnSessionUpdateListener l) {
		mOnSessionChangedListeners.add(l);
	}

	public void removeOnSessionUpdateListener(OnSessionUpdateListener l) {
		mOnSessionChangedListeners.remove(l);
	}

	@JsonIgnore
	public SharingEnabledActivity getMainActivity() {
		return mMainActivity;
	}

	@JsonIgnore
	public void setMainActivity(SharingEnabledActivity mMainActivity) {
		this.mMainActivity = mMainActivity;
	}

	public FunList<SearchHistoryItem> getSearchHistory(int id) {
		// A missing event id yields a new empty list that is not put into the map, so items added
		// to it are not saved; putSearchHistory is the way to store them.
		return (mSessionSearchHistory.containsKey(id))? mSessionSearchHistory.get(id) : new SearchHistoryItem.SearchHistoryItemList();
	}

	/**
	 * Creates the event's list on first use, appends the item and persists the whole session
	 * through save, which also fires the listeners.
	 */
	public void putSearchHistory(SearchHistoryItem item) {
		if (!mSessionSearchHistory.containsKey(item.getEventId())) {
			mSessionSearchHistory.put(item.getEventId(), new SearchHistoryItem.SearchHistoryItemList());
		}
		SearchHistoryItem.SearchHistoryItemList list = mSessionSearchHistory.get(item.getEventId());
		list.add(item);
		save(PPreferences.getInstance());
	}
}
