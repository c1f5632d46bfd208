/*
 * Copies the id, full name, first name and last name from a SharingHelper.UserInfo into fields
 * that Jackson writes under the JSON keys shown.
 */
package com.obsaria.poputchik.api.social;

import com.obsaria.poputchik.ui.sharing.SharingHelper;
import com.fasterxml.jackson.annotation.JsonProperty;

public class SocialFriendInfo {

    @JsonProperty("id")
    String mId;

    @JsonProperty("name")
    String mName;

    @JsonProperty("first_name")
    String mFirstName;

    @JsonProperty("last_name")
    String mLastName;

    public SocialFriendInfo(SharingHelper.UserInfo userInfo) {
        mId = userInfo.mId;
        mName = userInfo.mName;
        mFirstName = userInfo.mFirstName;
        mLastName = userInfo.mLastName;
    }
}
