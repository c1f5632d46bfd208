/*
 * Base activity that owns one SharingHelper per service constant and relays its lifecycle to them.
 * onCreate builds all six helpers, each given a label and credentials from string resources, and
 * then forwards savedInstanceState. Every later lifecycle callback and every onActivityResult is
 * passed to all helpers after the superclass call, so each helper must ignore request codes that
 * are not its own. Subclasses get a helper by its constant through getSharingHelper.
 */
package com.obsaria.poputchik.ui.sharing;

import android.content.Intent;
import android.os.Bundle;

import com.obsaria.poputchik.R;
import com.obsaria.poputchik.ui.common.TimeoutBackPressActivity;

import java.util.HashMap;
import java.util.Map;

public abstract class SharingEnabledActivity extends TimeoutBackPressActivity {

    /**
     * Keys for getSharingHelper; a key with no entry returns null.
     */
    public static final int SHARING_HELPER_VKONTAKTE = 1;
    public static final int SHARING_HELPER_FACEBOOK = 2;
    public static final int SHARING_HELPER_TWITTER = 3;
    public static final int SHARING_HELPER_GPLUS = 4;
    public static final int SHARING_HELPER_SMS = 5;
    public static final int SHARING_HELPER_EMAIL = 6;
	
	/**
	 * Filled in onCreate, so getSharingHelper returns null for every key until onCreate has run.
	 */
	private Map<Integer, SharingHelper> mHelpersMap = new HashMap<Integer, SharingHelper>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mHelpersMap.put(SHARING_HELPER_VKONTAKTE, new VkontakteSharingHelper(this, 
			getString(R.string.sharing_VK),
			getString(R.string.VK_app_id)
		));
		mHelpersMap.put(SHARING_HELPER_FACEBOOK, new FacebookSharingHelper(this, 
			getString(R.string.sharing_FB),
			getString(R.string.FB_app_id)
		));
		mHelpersMap.put(SHARING_HELPER_TWITTER, new TwitterSharingHelper(this, 
			getString(R.string.sharing_TW),
			getString(R.string.TW_consumer_key), 
			getString(R.string.TW_consumer_secret),
			getString(R.string.TW_callback)
		));
		mHelpersMap.put(SHARING_HELPER_GPLUS, new GPlusSharingHelper(this, getString(R.string.sharing_GP)));
		// SMS and email use the same helper class, told apart by the last argument, 0 or 1.
		mHelpersMap.put(SHARING_HELPER_SMS, new ContactsSharingHelper(this, getString(R.string.sharing_SMS), 0));
		mHelpersMap.put(SHARING_HELPER_EMAIL, new ContactsSharingHelper(this, getString(R.string.sharing_Email), 1));
		
		// All helpers are created before any of them receives onCreate.
		for(SharingHelper helper : mHelpersMap.values()) {
			helper.onCreate(savedInstanceState);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		for(SharingHelper helper : mHelpersMap.values()) {
			helper.onStart();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		for(SharingHelper helper : mHelpersMap.values()) {
			helper.onResume();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		for(SharingHelper helper : mHelpersMap.values()) {
			helper.onPause();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		for(SharingHelper helper : mHelpersMap.values()) {
			helper.onStop();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		for(SharingHelper helper : mHelpersMap.values()) {
			helper.onDestroy();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Helpers are called in HashMap order, which is unspecified, so none may rely on another
		// running first; a result with code 23563, for example, reaches all six helpers, and the
		// G+ helper handles it as a share result.
		for(SharingHelper helper : mHelpersMap.values()) {
			helper.onActivityResult(requestCode, resultCode, intent);
		}
	}
	
	public SharingHelper getSharingHelper(int type) {
		return mHelpersMap.get(type);
	}
}
