/*
 * Builds a POST to link_network carrying the network name, a token and the user's id on that
 * network under the JSON names sn, sn_token and sn_id; the reply is read as a User.
 */
package com.obsaria.poputchik.api.user;

import com.obsaria.poputchik.api.PRequestBase;
import com.obsaria.poputchik.model.User;
import com.fasterxml.jackson.annotation.JsonProperty;

public class SocialNetworkLinkRequest extends PRequestBase<User> {

    @JsonProperty("sn") private String mNetwork;
    @JsonProperty("sn_token") private String mToken;
    @JsonProperty("sn_id") private String mUserId;

    /**
     * Arguments are stored as given, so callers must pass them in the order network, token,
     * userId.
     */
    public SocialNetworkLinkRequest(String network, String token, String userId) {
        super(User.class);
        mNetwork = network;
        mToken = token;
        mUserId = userId;
    }

    @Override
    public String getUrl() {
        return "/v17/user/link_network";
    }

    @Override
    public HttpMethodName getHttpMethod() {
        return HttpMethodName.POST;
    }
}
