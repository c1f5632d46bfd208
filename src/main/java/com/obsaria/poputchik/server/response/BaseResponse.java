/*
 * Holds the common envelope of a parsed server reply: an error code and message, a typed payload
 * and a reply-to value. Jackson maps these from the error, error_message, payload and reply_to
 * keys. Subclasses fix the payload type and expose its fields through getters.
 */
package com.obsaria.poputchik.server.response;

import com.obsaria.poputchik.JacksonShared;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;

import java.util.ArrayList;
import java.util.List;

public class BaseResponse<X> {
    public static final String TOKEN = "token";
    @JsonProperty("error")
    private Integer mError;
    @JsonProperty("error_message")
    private String mErrorMessage;
    @JsonProperty("payload")
    private X mPayload;
    @JsonProperty("reply_to")
    private String mReplyTo;

    private List mUnwrappedList;

    /**
     * A null error code counts as success, so a reply with no error key is not an error; any
     * non-zero code is.
     */
    public boolean isError() {
        return getErrorCode() != null ? mError != 0 : false;
    }

    public Integer getErrorCode() {
        return mError;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public String getReplyTo() {
        return mReplyTo;
    }

    public X getPayload() {
        return mPayload;
    }

    /**
     * Builds the list once from each wrapper's content and caches it; later calls return that
     * cached list whatever list they pass.
     */
    public List unwrapList(List<? extends JsonWrapper> list) {
        if(mUnwrappedList == null) {
            mUnwrappedList = new ArrayList<>();
            for(JsonWrapper wrapperObj : list) {
                mUnwrappedList.add(wrapperObj.getContent());
            }
        }
        return mUnwrappedList;
    }

    public String toString() {
        String result;
        try {
            result = JacksonShared.getObjectWriter(false).writeValueAsString(this);
        } catch (JsonProcessingException e) {
            result = e.toString();
            e.printStackTrace();
        }
        return "Parsed response (" + getClass().getName() + ") -> " + result;
    }

    public void setError(Integer error) {
        this.mError = error;
    }

    public void setErrorMessage(String errorMessage) {
        this.mErrorMessage = errorMessage;
    }

    public void setReplyTo(String replyTo) {
        this.mReplyTo = replyTo;
    }
}
