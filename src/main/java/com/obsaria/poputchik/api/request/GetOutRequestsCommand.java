/*
 * Fetches the outgoing requests for one user id with a GET that carries the token, parsed as
 * RequestListResponse, the same type used for incoming requests.
 */
package com.obsaria.poputchik.api.request;

import android.content.Context;

import com.obsaria.poputchik.api.RestOptions2;
import com.obsaria.poputchik.api.TokenCommand2;
import com.obsaria.poputchik.api.user.RequestListResponse;

public class GetOutRequestsCommand extends TokenCommand2 {

    public GetOutRequestsCommand(Context context, String token, int forUserId) {
        setToken(token);
        configure(context, "/v16/users/" + forUserId + "/out_requests_with_user", RestOptions2.Method.GET, RequestListResponse.class);
    }
}
