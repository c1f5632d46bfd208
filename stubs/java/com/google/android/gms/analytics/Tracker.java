// Stand-in for Google Play services analytics (not available here): keeps the hits it is sent, so a
// test can read them.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each kept hit also holds the screen name set at the time it was sent, under "&cd".
 */
public class Tracker {
	private final List<Map<String, String>> mSentHits = new ArrayList<Map<String, String>>();
	private String mScreenName;

	Tracker() {
	}

	public void enableAdvertisingIdCollection(boolean enabled) {
	}

	public void setScreenName(String screenName) {
		mScreenName = screenName;
	}

	public void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<String, String>(params);
		if (mScreenName != null) {
			hit.put("&cd", mScreenName);
		}
		mSentHits.add(hit);
	}

	/** For tests: the screen name set last, or null. */
	public String getScreenName() {
		return mScreenName;
	}

	/** For tests: the hits sent so far, oldest first. */
	public List<Map<String, String>> getSentHits() {
		return mSentHits;
	}
}
