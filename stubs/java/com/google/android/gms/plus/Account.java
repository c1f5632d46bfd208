// Stand-in for Google+ sign-in in Google Play services (not available here): the account service.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;

public interface Account {
	String getAccountName(GoogleApiClient client);
}
