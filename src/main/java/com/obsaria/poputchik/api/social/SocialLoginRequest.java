/*
 * Builds the unauthenticated POST login request for a social network and reads back a
 * LoginResponse. The network name, its access token and the profile fields are sent as JSON. Any
 * friends passed in are each turned into a SocialFriendInfo. The constants are the network names
 * that can go into the sn field.
 */
package com.obsaria.poputchik.api.social;

import com.obsaria.poputchik.api.PRequestBase;
import com.obsaria.poputchik.api.auth.LoginResponse;
import com.obsaria.poputchik.ui.sharing.SharingHelper;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class SocialLoginRequest extends PRequestBase<LoginResponse> {

    public static final String VK = "vk";
    public static final String FB = "facebook";
    public static final String GPLUS = "google";
    public static final String TW = "twitter";

    @JsonProperty("sn")
    private String mNetwork;

    @JsonProperty("token")
    private String mToken;

    @JsonProperty("first_name")
    private String mFirstName;

    @JsonProperty("last_name")
    private String mLastName;

    @JsonProperty("name")
    private String mName;

    /**
     * Passed through as an int with no check on its range.
     */
    @JsonProperty("sex")
    private int mSex;

    @JsonProperty("bdate")
    private String mBirthdate;

    @JsonProperty("photo_max")
    private String mPhotoUrl;

    @JsonProperty("friends")
    private List<SocialFriendInfo> mFriends;

    public SocialLoginRequest(String network, String token, String firstName, String lastName, String name, int sex, String birthdate, String photoUrl, List<SharingHelper.UserInfo> friends) {
        super(LoginResponse.class);
        mNetwork = network;
        mToken = token;
        mFirstName = firstName;
        mLastName = lastName;
        mName = name;
        mSex = sex;
        mBirthdate = birthdate;
        mPhotoUrl = photoUrl;
        // With null friends the list stays null; an empty list gives an empty one. The entries
        // keep the input order.
        if (friends != null) {
            mFriends = new ArrayList<>();
            for (SharingHelper.UserInfo ui : friends) {
                mFriends.add(new SocialFriendInfo(ui));
            }
        }
    }

    /**
     * Returns the social network's own token, which is also sent in the body under the token key.
     */
    @Override
    public String getToken() {
        return mToken;
    }

    public String getNetwork() {
        return mNetwork;
    }

    /**
     * Reports false, so this request does not declare that it uses a token the way other requests
     * built on PRequestBase may.
     */
    @Override
    public boolean usesToken() {
        return false;
    }

    @Override
    public String getUrl() {
        return "/v17/login_by_sn";
    }

    @Override
    public HttpMethodName getHttpMethod() {
        return HttpMethodName.POST;
    }
}
