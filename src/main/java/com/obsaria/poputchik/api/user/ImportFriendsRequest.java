/*
 * Builds a POST to import_friends whose JSON fields are the network name under "sn" and the friend
 * list under "friends", with the reply read as a PObjectResponse. The constructor converts each
 * SharingHelper.UserInfo into a SocialFriendInfo, keeping the input order.
 */
package com.obsaria.poputchik.api.user;

import com.obsaria.poputchik.api.PObjectResponse;
import com.obsaria.poputchik.api.PRequestBase;
import com.obsaria.poputchik.api.social.SocialFriendInfo;
import com.obsaria.poputchik.ui.sharing.SharingHelper;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class ImportFriendsRequest extends PRequestBase<PObjectResponse> {

    @JsonProperty("sn") private String mNetwork;
    @JsonProperty("friends") private List<SocialFriendInfo> mFriends;

    public ImportFriendsRequest(String network, List<SharingHelper.UserInfo> friends) {
        super(PObjectResponse.class);
        mNetwork = network;
        // A null input list leaves mFriends null rather than empty; an empty input list gives an
        // empty mFriends.
        if (friends != null) {
            mFriends = new ArrayList<>();
            for (SharingHelper.UserInfo ui : friends) {
                mFriends.add(new SocialFriendInfo(ui));
            }
        }
    }

    public String getNetwork() {
        return mNetwork;
    }

    @Override
    public String getUrl() {
        return "/v17/user/import_friends";
    }

    @Override
    public HttpMethodName getHttpMethod() {
        return HttpMethodName.POST;
    }
}
