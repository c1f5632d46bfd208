/*
 * Holds the outcome of one REST call. A non-null ErrorInfo marks it as failed; otherwise it may
 * carry a parsed payload. Subclasses name the class the parse step should decode the payload into.
 */
package com.obsaria.poputchik.api;

import com.obsaria.poputchik.api.error.ErrorInfo;

public abstract class BaseResponse2 {

    public static final String TOKEN = "token";

    private ErrorInfo mErrorInfo;
    private Object mPayload;

    public boolean isError() {
        return mErrorInfo != null;
    }

    /**
     * Yields 0 when no ErrorInfo is set, so check isError to tell success from an error whose code
     * is 0.
     */
    public Integer getErrorCode() {
        return isError()?mErrorInfo.getCode():0;
    }

    public String getErrorMessage() {
        return isError()?mErrorInfo.getMessage():null;
    }

    public ErrorInfo getErrorInfo() {
        return mErrorInfo;
    }

    public void setErrorInfo(ErrorInfo info) {
        mErrorInfo = info;
    }

    public Object getPayload() {
        return mPayload;
    }

    public void setPayload(Object payload) {
        mPayload = payload;
    }

    /**
     * Returning null means a successful answer is not decoded and the payload stays null.
     */
    public abstract Class getPayloadType();

}
