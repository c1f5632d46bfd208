/*
 * Asks for a password reminder for one email address using a GET without a token, and reads the
 * reply as a PObjectResponse.
 */
package com.obsaria.poputchik.api.auth;

import com.obsaria.poputchik.api.PObjectResponse;
import com.obsaria.poputchik.api.PRequestBase;

/**
 * Command to request a password reminder
 */
public class RemindPasswordRequest extends PRequestBase<PObjectResponse> {

    private String mEmail;

    public RemindPasswordRequest(String email) {
        super(PObjectResponse.class);
        mEmail = email;
    }

    @Override
    public String getUrl() {
        // The email is sent as a query parameter through makeUrlParamString, because a GET carries
        // no body fields.
        return "/v17/remind_password"+makeUrlParamString("email", mEmail);
    }

    @Override
    public HttpMethodName getHttpMethod() {
        return HttpMethodName.GET;
    }

    @Override
    public boolean usesToken() {
        return false;
    }
}
