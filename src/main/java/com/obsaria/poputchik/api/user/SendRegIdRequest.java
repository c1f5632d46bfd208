/*
 * Sends one string to the reg_id endpoint by POST under the JSON name reg_id and expects a
 * PObjectResponse; getUUID returns that same string, and the constructor does not check it for
 * null.
 */
package com.obsaria.poputchik.api.user;

import com.obsaria.poputchik.api.PObjectResponse;
import com.obsaria.poputchik.api.PRequestBase;
import com.fasterxml.jackson.annotation.JsonProperty;

public class SendRegIdRequest extends PRequestBase<PObjectResponse> {

    @JsonProperty("reg_id") private String mUUID;

    public SendRegIdRequest(String uuid) {
        super(PObjectResponse.class);
        mUUID = uuid;
    }

    public String getUUID() {
        return mUUID;
    }

    @Override
    public String getUrl() {
        return "/v17/user/reg_id";
    }

    @Override
    public HttpMethodName getHttpMethod() {
        return HttpMethodName.POST;
    }

}
