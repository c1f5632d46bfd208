/*
 * Builds a token-authorised PUT to /v16/users/{userId} that carries profile fields, an optional
 * image, an SMS code and the user's cars, and reads the reply as UserResponse. The constructor
 * copies each argument into a field whose body key is its JsonProperty name. Only the birthday is
 * converted on the way.
 */
package com.obsaria.poputchik.api.user;

import android.content.Context;

import com.obsaria.poputchik.api.RestOptions2;
import com.obsaria.poputchik.api.TokenCommand2;
import com.obsaria.poputchik.db.v16.UserCar_16;
import com.obsaria.poputchik.utils.ISO8601DateUtils;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class UpdateUserProfileCommand extends TokenCommand2 {
	@JsonProperty("mobile_phone")
	private String mMobilePhone;
	@JsonProperty("name")
	private String mName;
	@JsonProperty("birthday")
	private String mBirthday;
	/**
	 * The boxed Integer fields and the String fields can hold null, unlike primitives, so a caller
	 * can leave any of them unset.
	 */
	@JsonProperty("gender")
	private Integer mGender;

	@JsonProperty("base64_image")
	private String mBase64Image;
	@JsonProperty("sms_code")
	private String mSmsCode;

	/**
	 * Sent under user_cars_attributes; the list is stored as given, not copied.
	 */
	@JsonProperty("user_cars_attributes")
	private List<UserCar_16> mUserCars;

	@JsonProperty("driving_age")
	private Integer mDrivingAge;
	@JsonProperty("about")
	private String mAbout;
	@JsonProperty("social_network_1")
	private String mSocial1;
	@JsonProperty("social_network_2")
	private String mSocial2;
	@JsonProperty("social_network_3")
	private String mSocial3;
	@JsonProperty("social_network_4")
	private String mSocial4;
	@JsonProperty("social_network_5")
	private String mSocial5;


	public UpdateUserProfileCommand() {
	}

	public UpdateUserProfileCommand(Context context, String token, int userId, String mobilePhone, String name, Long birthday,
	                                Integer gender, String base64Image, String smsCode, List<UserCar_16> userCars, Integer drivingAge, String about, String social1, String social2, String social3,
	                                String social4, String social5) {
		setToken(token);

		mMobilePhone = mobilePhone;
		mName = name;
		// A null birthday leaves mBirthday null; otherwise ISO8601DateUtils.makeISODate turns the
		// Long into an ISO 8601 string.
		if (birthday != null)
			mBirthday = ISO8601DateUtils.makeISODate(birthday);
		mGender = gender;

		mBase64Image = base64Image;
		mSmsCode = smsCode;

		mUserCars = userCars;

		mDrivingAge = drivingAge;
		mAbout = about;
		mSocial1 = social1;
		mSocial2 = social2;
		mSocial3 = social3;
		mSocial4 = social4;
		mSocial5 = social5;

		// userId goes only into the path; GetUserCommand uses the same path with GET.
		configure(context, "/v16/users/" + userId, RestOptions2.Method.PUT, UserResponse.class);
	}
}
