/*
 * Posts a message to an event. The text and the recipient id go into the body as text and
 * to_user_id, and the event id appears only in the path.
 */
package com.obsaria.poputchik.api.events;

import com.obsaria.poputchik.api.PRequestBase;
import com.obsaria.poputchik.model.EventMessage;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Locale;

public class SendEventMessageRequest extends PRequestBase<EventMessage> {

    @JsonProperty("text")
    private String mText;
    @JsonProperty("to_user_id")
    private Integer mToUserId;

    private int mEventId;

    public SendEventMessageRequest(EventMessage msg) {
        super(EventMessage.class);
        mText = msg.getText();
        mToUserId = msg.getToUserId();
        mEventId = msg.getEventId();
    }

    @Override
    public String getUrl() {
        // Locale.US makes %d print ASCII digits whatever the device locale.
        return String.format(Locale.US, "/v17/events/%d/event_messages", mEventId);
    }

    @Override
    public HttpMethodName getHttpMethod() {
        return HttpMethodName.POST;
    }
}
