/*
 * Holds an error's type, numeric code and message. Jackson fills it from error_type, error_code
 * and error_message, or it is built directly through the three-argument constructor. Unknown JSON
 * keys are ignored.
 */
package com.obsaria.poputchik.api.error;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true)
public class ErrorInfo {

    public static final String ERROR_TYPE_PARSING = "parsing_error";
    public static final String ERROR_TYPE_SERVER = "server_error";

    @JsonProperty("error_type")
    private String mErrorType;
    /**
     * The code defaults to 0, and it stays 0 when the JSON lacks error_code or the no-argument
     * constructor is used.
     */
    @JsonProperty("error_code")
    private int mCode = 0;
    @JsonProperty("error_message")
    private String mMessage;

    /**
     * Jackson uses this no-argument constructor to create the object before it sets the fields.
     */
    public ErrorInfo() {
    }

    public ErrorInfo(String errorType, int code, String message) {
        mErrorType = errorType;
        mCode = code;
        mMessage = message;
    }

    public String getErrorType() {
        return mErrorType;
    }

    public void setErrorType(String errorType) {
        this.mErrorType = errorType;
    }

    public int getCode() {
        return mCode;
    }

    public void setCode(int code) {
        this.mCode = code;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        this.mMessage = message;
    }
}
