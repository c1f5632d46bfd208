/*
 * Contract shared by object and list results. The negative codes are set on the client: -1 when a
 * body cannot be parsed, -2 for transport and other failures, and -3 for any non-2xx HTTP status,
 * each paired with its error type string.
 */
package com.obsaria.poputchik.api;

public interface PResponse {
    String ERROR_TYPE_GENERAL = "general_error";
    String ERROR_TYPE_PARSING = "parsing_error";
    String ERROR_TYPE_HTTP = "http_error";

    int ERROR_CODE_NO_ERROR = 0;
    int ERROR_CODE_PARSING = -1;
    int ERROR_CODE_GENERAL = -2;
    int ERROR_CODE_HTTP = -3;

    boolean isError();

    String getErrorType();

    void setErrorType(String mErrorType);

    int getCode();

    void setCode(int mCode);

    String getMessage();

    void setMessage(String mMessage);

    int getHttpStatusCode();

    void setHttpStatusCode(int mHttpStatusCode);

    long getTimestamp();

    void setTimestamp(long mTimestamp);

    boolean isUnauthorized();

    boolean isClientError();

    PRequestBase getRequest();

    void setRequest(PRequestBase request);

    String getRawResponse();

    void setRawResponse(String mRawResponse);

    public void assign(PResponse response);
}
