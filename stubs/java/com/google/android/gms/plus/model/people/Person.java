// Stand-in for Google+ sign-in in Google Play services (not available here): the signed-in person.
package com.google.android.gms.plus.model.people;

public interface Person {
	final class Gender {
		public static final int MALE = 0;
		public static final int FEMALE = 1;

		private Gender() {
		}
	}

	interface Image {
		String getUrl();
	}

	String getId();

	String getDisplayName();

	int getGender();

	String getBirthday();

	Image getImage();
}
