// Stand-in for Google+ sign-in in Google Play services (not available here): every client is signed
// in to one fixed account, "Google User".
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.model.people.Person;

/**
 * Both APIs ignore the client argument and give fixed answers, unlike Google Play services, which
 * answers for the account signed in on that client.
 */
public final class Plus {
	private Plus() {
	}

	public static final class PlusOptions implements Api.ApiOptions.NotRequiredOptions {
		private PlusOptions() {
		}
	}

	public static final Api<PlusOptions> API = new Api<PlusOptions>();

	public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");

	private static final Person.Image USER_IMAGE = new Person.Image() {
		@Override
		public String getUrl() {
			return "http://localhost/google-user.png";
		}
	};

	private static final Person USER = new Person() {
		@Override
		public String getId() {
			return "100000000000000000001";
		}

		@Override
		public String getDisplayName() {
			return "Google User";
		}

		@Override
		public int getGender() {
			return Person.Gender.MALE;
		}

		@Override
		public String getBirthday() {
			return "1990-01-01";
		}

		@Override
		public Person.Image getImage() {
			return USER_IMAGE;
		}
	};

	public static final People PeopleApi = new People() {
		@Override
		public Person getCurrentPerson(GoogleApiClient client) {
			return USER;
		}
	};

	public static final Account AccountApi = new Account() {
		@Override
		public String getAccountName(GoogleApiClient client) {
			return "google.user@gmail.com";
		}
	};
}
