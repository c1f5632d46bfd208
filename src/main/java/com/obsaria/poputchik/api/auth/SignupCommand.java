/*
 * Builds a user registration POST to /v16/signup without a token. The constructor copies every
 * argument into an annotated field, converting only the birthday, and calls configure last, so
 * every field is filled first. Wrapper types such as Long and Integer let callers pass null for
 * values they leave out, and getEmail and getPassword return the credentials as given.
 */
package com.obsaria.poputchik.api.auth;

import android.content.Context;

import com.obsaria.poputchik.api.BaseRestSuperCommand2;
import com.obsaria.poputchik.api.RestOptions2;
import com.obsaria.poputchik.db.v16.UserCar_16;
import com.obsaria.poputchik.utils.ISO8601DateUtils;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Registration request. Each field goes into the POST body under its JSON key, and the reply is
 * parsed as a LoginResponse2, as in login.
 */
public class SignupCommand extends BaseRestSuperCommand2 {

    @JsonProperty("email")
    private String mEmail;

    @JsonProperty("password")
    private String mPassword;

    @JsonProperty("mobile_phone")
    private String mMobilePhone;

    @JsonProperty("name")
    private String mName;

    /**
     * Held as an ISO 8601 string made from the Long passed to the constructor, not as a number.
     */
    @JsonProperty("birthday")
    private String mBirthday;

    /**
     * Integer rather than int, so a missing gender stays null and is not confused with zero.
     */
    @JsonProperty("gender")
    private Integer mGender;

    @JsonProperty("base64_image")
    private String mBase64Image;

    @JsonProperty("sms_code")
    private String mSmsCode;


    /**
     * Cars go under user_cars_attributes as a list of UserCar_16; the list reference is stored as
     * passed.
     */
    @JsonProperty("user_cars_attributes")
    private List<UserCar_16> mUserCars;

    @JsonProperty("driving_age")
    private Integer mDrivingAge;

    @JsonProperty("about")
    private String mAbout;

    @JsonProperty("invited_user_id")
    private Integer mInvitingUserId;

    /**
     * Five separate social network slots, keys social_network_1 to social_network_5, each stored
     * unchanged.
     */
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


    public SignupCommand() {
    }

    public SignupCommand(Context context, String email, String password, String mobilePhone, String name, Long birthday, Integer gender, String base64Image, String smsCode, List<UserCar_16> userCars, Integer drivingAge, String about, Integer invitingUserId, String social1, String social2, String social3, String social4, String social5) {

        mEmail = email;
        mPassword = password;
        mMobilePhone = mobilePhone;
        mName = name;
        // A null birthday skips the conversion and leaves mBirthday null.
        if (birthday != null) {
            mBirthday = ISO8601DateUtils.makeISODate(birthday);
        }
        mGender = gender;
        mBase64Image = base64Image;
        mSmsCode = smsCode;

        mUserCars = userCars;

        mDrivingAge = drivingAge;
        mAbout = about;
        mInvitingUserId = invitingUserId;

        mSocial1 = social1;
        mSocial2 = social2;
        mSocial3 = social3;
        mSocial4 = social4;
        mSocial5 = social5;

        configure(context, "/v16/signup", RestOptions2.Method.POST, LoginResponse2.class);
    }

    public String getEmail() {
        return mEmail;
    }

    public String getPassword() {
        return mPassword;
    }
}
