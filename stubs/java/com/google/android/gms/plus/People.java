// Stand-in for Google+ sign-in in Google Play services (not available here): the people service.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

public interface People {
	Person getCurrentPerson(GoogleApiClient client);
}
