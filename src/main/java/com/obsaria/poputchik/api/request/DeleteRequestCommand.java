/*
 * Sends a DELETE with a token for one request id, with no body fields and null as the response
 * type.
 */
package com.obsaria.poputchik.api.request;

import android.content.Context;

import com.obsaria.poputchik.api.RestOptions2;
import com.obsaria.poputchik.api.TokenCommand2;

public class DeleteRequestCommand extends TokenCommand2 {

    public DeleteRequestCommand() {
    }

    public DeleteRequestCommand(Context context, String token, int request_id) {
        setToken(token);
        // The same id goes into the tag and into the path, for example "/v16/requests/7".
        setIdTag(request_id);
        configure(context, "/v16/requests/" + request_id, RestOptions2.Method.DELETE, null);
    }
}
