/*
 * Sends a POST with one message and reads the reply as a Message. It copies only the recipient id
 * and the text out of the given Message; its other fields are not carried.
 */
package com.obsaria.poputchik.api.messages;

import com.obsaria.poputchik.api.PRequestBase;
import com.obsaria.poputchik.model.Message;
import com.fasterxml.jackson.annotation.JsonProperty;

public class SendMessageRequest extends PRequestBase<Message> {
    /**
     * Jackson maps these two fields to the JSON names to_user_id and text.
     */
    @JsonProperty("to_user_id")
    private int mTuUserId;

    @JsonProperty("text")
    private String mText;

    public SendMessageRequest(Message msg) {
        super(Message.class);
        mTuUserId = msg.getToUserId();
        mText = msg.getData();
    }

    @Override
    public String getUrl() {
        return "/v17/messages/send";
    }

    @Override
    public HttpMethodName getHttpMethod() {
        return HttpMethodName.POST;
    }
}
