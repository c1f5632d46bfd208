/*
 * List-shaped API result: the elements live in the ArrayList itself, while error code, message,
 * HTTP status, timestamp, request and raw text are kept in a nested PObjectResponse under the JSON
 * property object. Every PResponse method forwards to that nested object, so list and
 * single-object results report errors to PRequestListener in the same way.
 */
package com.obsaria.poputchik.api;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class PListResponse<T> extends ArrayList<T> implements PResponse {

    /**
     * Created eagerly so that a result built by newInstance() in executeHTTPRequestOnMe, for a 204
     * or for an error, can take the status setters at once without a null check.
     */
    @JsonProperty("object")
    private PObjectResponse mObjectResponse = new PObjectResponse();

    @Override
    public boolean isError() {
        return mObjectResponse.isError();
    }

    @Override
    public String getErrorType() {
        return mObjectResponse.getErrorType();
    }

    @Override
    public void setErrorType(String errorType) {
        mObjectResponse.setErrorType(errorType);
    }

    @Override
    public int getCode() {
        return mObjectResponse.getCode();
    }

    @Override
    public void setCode(int code) {
        mObjectResponse.setCode(code);
    }

    @Override
    public String getMessage() {
        return mObjectResponse.getMessage();
    }

    @Override
    public void setMessage(String message) {
        mObjectResponse.setMessage(message);
    }

    @Override
    public int getHttpStatusCode() {
        return mObjectResponse.getHttpStatusCode();
    }

    @Override
    public void setHttpStatusCode(int code) {
        mObjectResponse.setHttpStatusCode(code);
    }

    @Override
    public long getTimestamp() {
        return mObjectResponse.getTimestamp();
    }

    @Override
    public void setTimestamp(long timestamp) {
        mObjectResponse.setTimestamp(timestamp);
    }

    @Override
    public boolean isUnauthorized() {
        return mObjectResponse.isUnauthorized();
    }

    @Override
    public boolean isClientError() {
        return mObjectResponse.isClientError();
    }

    @Override
    public PRequestBase getRequest() {
        return mObjectResponse.getRequest();
    }

    @Override
    public void setRequest(PRequestBase request) {
        mObjectResponse.setRequest(request);
    }

    @Override
    public String getRawResponse() {
        return mObjectResponse.getRawResponse();
    }

    @Override
    public void setRawResponse(String bytes) {
        mObjectResponse.setRawResponse(bytes);
    }

    /**
     * Starts from a fresh nested object, so any earlier status is dropped. The copy leaves the raw
     * response unset; executeHTTPRequestOnMe fills it in afterwards.
     */
    @Override
    public void assign(PResponse response) {
        mObjectResponse = new PObjectResponse();
        mObjectResponse.assign(response);
    }
}
