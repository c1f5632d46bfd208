package com.obsaria.poputchik.api.request;

import android.content.Context;

import com.obsaria.poputchik.api.RestOptions2;
import com.obsaria.poputchik.api.TokenCommand2;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Builds a POST with a token that accepts request request_id. The optional comment goes into the
 * Jackson body under the key "comment".
 */
public class AcceptRequestCommand extends TokenCommand2 {

    @JsonProperty("comment")
    private String mComment;

    public AcceptRequestCommand() {
    }

    /**
     * Tags the command with the request id and passes null as the response type, so no typed
     * payload is named.
     */
    public AcceptRequestCommand(Context context, String token, int request_id, String comment) {
        setToken(token);
        setIdTag(request_id);
        mComment = comment;
        configure(context, "/v16/requests/" + request_id + "/accept", RestOptions2.Method.POST, null);
    }
}
