/*
 * Sends a POST with no fields to the logout endpoint and reads the reply as a generic
 * PObjectResponse. Unlike login, it does not override usesToken.
 */
package com.obsaria.poputchik.api.auth;

import com.obsaria.poputchik.api.PObjectResponse;
import com.obsaria.poputchik.api.PRequestBase;

/**
 * Command to log out
 */
public class LogoutRequest extends PRequestBase<PObjectResponse> {

    public LogoutRequest() {
        super(PObjectResponse.class);
    }

    @Override
    public String getUrl() {
        return "/v17/logout";
    }

    @Override
    public HttpMethodName getHttpMethod() {
        return HttpMethodName.POST;
    }
}
