/*
 * Status carrier for a single-object API result, and the shape used to read error bodies. Jackson
 * fills the snake_case fields and skips unknown properties, so a body with extra fields still
 * parses. A result counts as an error whenever mCode is not zero, while the HTTP status drives the
 * 401 and 4xx checks.
 */
package com.obsaria.poputchik.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.net.HttpURLConnection;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PObjectResponse implements PResponse {
    /**
     * Defaults to no error, so a body without error_code reads as a success.
     */
    @JsonProperty("error_code")
    private int mCode = ERROR_CODE_NO_ERROR;

    @JsonProperty("error_message")
    private String mMessage;

    @JsonProperty("error_type")
    private String mErrorType;

    @JsonProperty("http_status_code")
    private int mHttpStatusCode;

    @JsonProperty("timestamp")
    private long mTimestamp;

    @JsonProperty("raw")
    private String mRawResponse;

    public boolean isError() {
        return mCode != ERROR_CODE_NO_ERROR;
    }

    @Override
    public String getErrorType() {
        return mErrorType;
    }

    @Override
    public void setErrorType(String mErrorType) {
        this.mErrorType = mErrorType;
    }

    @Override
    public int getCode() {
        return mCode;
    }

    @Override
    public void setCode(int mCode) {
        this.mCode = mCode;
    }

    @Override
    public String getMessage() {
        return mMessage;
    }

    @Override
    public void setMessage(String mMessage) {
        this.mMessage = mMessage;
    }

    @Override
    public int getHttpStatusCode() {
        return mHttpStatusCode;
    }

    @Override
    public void setHttpStatusCode(int mHttpStatusCode) {
        this.mHttpStatusCode = mHttpStatusCode;
    }

    @Override
    public long getTimestamp() {
        return mTimestamp;
    }

    @Override
    public void setTimestamp(long mTimestamp) {
        this.mTimestamp = mTimestamp;
    }

    public boolean isUnauthorized() {
        return mHttpStatusCode == HttpURLConnection.HTTP_UNAUTHORIZED;
    }

    /**
     * True for 400 through 499: for example 404 gives true, while 500, and the -1 set on transport
     * failures, give false.
     */
    public boolean isClientError() {
        return mHttpStatusCode >= HttpURLConnection.HTTP_BAD_REQUEST
                && mHttpStatusCode < HttpURLConnection.HTTP_INTERNAL_ERROR;
    }

    private PRequestBase mRequest;

    @Override
    public PRequestBase getRequest() {
        return mRequest;
    }

    @Override
    public void setRequest(PRequestBase request) {
        mRequest = request;
    }

    @Override
    public String getRawResponse() {
        return mRawResponse;
    }

    @Override
    public void setRawResponse(String mRawResponse) {
        this.mRawResponse = mRawResponse;
    }

    /**
     * Copies the six status-related values, including the request; the raw response is not copied
     * and is set separately by the caller.
     */
    public void assign(PResponse response) {
        setErrorType(response.getErrorType());
        setCode(response.getCode());
        setMessage(response.getMessage());
        setHttpStatusCode(response.getHttpStatusCode());
        setTimestamp(response.getTimestamp());
        setRequest(response.getRequest());
    }
}
