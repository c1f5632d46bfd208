/*
 * Builds a POST with a token that rejects request request_id. The comment is serialized by Jackson
 * under "comment", the same way as in the accept command.
 */
package com.obsaria.poputchik.api.request;

import android.content.Context;

import com.obsaria.poputchik.api.RestOptions2;
import com.obsaria.poputchik.api.TokenCommand2;
import com.fasterxml.jackson.annotation.JsonProperty;

public class RejectRequestCommand extends TokenCommand2 {

    @JsonProperty("comment")
    private String mComment;

    public RejectRequestCommand()
    {
    }

    public RejectRequestCommand(Context context, String token,  int request_id, String comment) {
        setToken(token);
        // Tags the command with the request id. Null is passed as the response type, so no payload
        // class is named.
        setIdTag(request_id);
        mComment = comment;
        configure(context, "/v16/requests/" + request_id + "/reject", RestOptions2.Method.POST, null);
    }
}
