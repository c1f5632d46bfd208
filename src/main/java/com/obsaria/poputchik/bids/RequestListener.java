/*
 * Callbacks raised by request list rows: opening the other user's profile and the accept, reject
 * and wait-cancel actions.
 */
package com.obsaria.poputchik.bids;

import com.obsaria.poputchik.db.Request;
import com.obsaria.poputchik.db.User;

public interface RequestListener {
	void showUserProfile(User user);
	void onAcceptRequest(Request request);
	void onRejectRequest(Request request, User user);
	void onWaitRequest(Request request, User user);
}
