/*
 * Builds a POST to unlink_network carrying only the network name under the JSON name sn, the same
 * key SocialNetworkLinkRequest uses, with the reply read as a User.
 */
package com.obsaria.poputchik.api.user;

import com.obsaria.poputchik.api.PRequestBase;
import com.obsaria.poputchik.model.User;
import com.fasterxml.jackson.annotation.JsonProperty;

public class SocialNetworkUnlinkRequest extends PRequestBase<User> {

    @JsonProperty("sn") private String mNetwork;

    public SocialNetworkUnlinkRequest(String network) {
        super(User.class);
        mNetwork = network;
    }

    @Override
    public String getUrl() {
        return "/v17/user/unlink_network";
    }

    @Override
    public HttpMethodName getHttpMethod() {
        return HttpMethodName.POST;
    }
}
