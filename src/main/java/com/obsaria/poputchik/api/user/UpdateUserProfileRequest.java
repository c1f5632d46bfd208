/*
 * Builds a PUT to one user's path carrying profile fields under snake_case JSON names, with the
 * reply read as a User. The id goes only into the URL; every other constructor argument becomes a
 * body field. The boxed types, Integer and Long, let each of those values be null.
 */
package com.obsaria.poputchik.api.user;

import com.obsaria.poputchik.api.PRequestBase;
import com.obsaria.poputchik.model.User;
import com.obsaria.poputchik.model.UserCar;
import com.obsaria.poputchik.utils.ISO8601DateUtils;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class UpdateUserProfileRequest extends PRequestBase<User> {

    private int mId;

    @JsonProperty("mobile_phone") private String mMobilePhone;
    @JsonProperty("name") private String mName;
    @JsonProperty("birthday") private String mBirthday;
    @JsonProperty("gender") private Integer mGender;
    @JsonProperty("base64_image") private String mBase64Image;
    @JsonProperty("sms_code") private String mSmsCode;
    /**
     * Holds the caller's list reference rather than a copy, so later changes to that list show up
     * in this request.
     */
    @JsonProperty("user_cars_attributes") private List<UserCar> mUserCars;
    @JsonProperty("driving_age") private Integer mDrivingAge;
    @JsonProperty("about") private String mAbout;

    public UpdateUserProfileRequest(int id, String mobilePhone, String name, Long birthday,
                                    Integer gender, String base64Image, String smsCode,
                                    List<UserCar> userCars, Integer drivingAge, String about) {
        super(User.class);
        mId = id;
        mMobilePhone = mobilePhone;
        mName = name;
        // The birthday arrives as a Long and is stored as the string from
        // ISO8601DateUtils.makeISODate; a null birthday leaves mBirthday null instead of
        // formatting anything.
        if (birthday != null) {
            mBirthday = ISO8601DateUtils.makeISODate(birthday);
        }
        mGender = gender;
        mBase64Image = base64Image;
        mSmsCode = smsCode;
        mUserCars = userCars;
        mDrivingAge = drivingAge;
        mAbout = about;
    }

    @Override
    public String getUrl() {
        return "/v17/users/" + mId;
    }

    @Override
    public HttpMethodName getHttpMethod() {
        return HttpMethodName.PUT;
    }

}
