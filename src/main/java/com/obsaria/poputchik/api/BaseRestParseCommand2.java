/*
 * Second step of a REST super command, run off the calling thread. It reads the body and status
 * that the request step stored under "TEXT" and "request_error", and stores a BaseResponse2 under
 * "response". A 2xx status decodes the body into the response's payload type and checks its
 * constraints. Any other status reads the body as ErrorInfo, falling back to a generic
 * server_error. Any exception along the way turns into a parsing_error, so this command must run
 * after the request step has filled storage.
 */
package com.obsaria.poputchik.api;

import com.obsaria.poputchik.JacksonShared;
import com.obsaria.poputchik.api.error.ErrorInfo;
import com.obsaria.poputchik.server.Command;
import com.obsaria.poputchik.utils.ConstraintsCheckerUtils;
import com.obsaria.poputchik.utils.Debug;

public class BaseRestParseCommand2 extends Command {

    /**
     * Logging is forced on here, so every raw server answer and status is logged.
     */
    Debug mDebug = new Debug(this) {
        @Override
        protected boolean isDBG() {
            return true;
        }
    };

    private static final int HTTP_STATUS_GROUP_SUCCESS = 2;

    @Override
    public boolean isAnotherThread() {
        return true;
    }

    @Override
    public boolean doRun() {
        // The cast requires this command to sit in the command list of a BaseRestSuperCommand2.
        BaseRestSuperCommand2 sc = (BaseRestSuperCommand2) getSuperCommand();
        String content = (String)sc.getStorage().get("TEXT");
        // Holds the HTTP status or a code chosen by the request step; it is unboxed below, so the
        // request step must have stored it.
        Integer httpErrorCode = (Integer)sc.getStorage().get("request_error");
        BaseResponse2 response;
        try {
            // Reflection needs an accessible no-arg constructor; if that fails, an anonymous
            // response without a payload type is used, so a 2xx answer is then only logged as
            // empty.
            response = (BaseResponse2)sc.getResponseType().newInstance();
        } catch (Exception e) {
            response = new BaseResponse2() {
                @Override
                public Class getPayloadType() {
                    return null;
                }
            };
        }

        // Integer division selects the status class: 204 / 100 = 2 counts as success, 404 / 100 =
        // 4 and 503 / 100 = 5 do not.
        int httpErrorGroup = httpErrorCode / 100;
        try {
            mDebug.log("HTTP ERROR CODE: " + httpErrorCode);
            mDebug.log("RAW SERVER ANSWER: " + content);

            if(httpErrorGroup == HTTP_STATUS_GROUP_SUCCESS) {
                Class payloadType = response.getPayloadType();
                if(payloadType != null) {
                    long t = System.currentTimeMillis();
                    Object payload = JacksonShared.getObjectReader(response.getPayloadType()).readValue(content);
                    // A failed check throws before setPayload, so the response ends up with a
                    // parsing_error and no payload.
                    ConstraintsCheckerUtils.checkConstraints(payload, ConstraintsCheckerUtils.CONSTARINS_CHECKER);
                    response.setPayload(payload);
                    long t1 = System.currentTimeMillis();
                    // The first figure covers both decoding and the constraint check.
                    mDebug.log(String.format("PARSING TIME: %d, LOGGING TIME: %d", (t1 - t), (System.currentTimeMillis()-t1)));
                } else {
                    mDebug.log("EMPTY RESPONSE RECEIVED");
                }
            } else {
                try {
                    try {
                        // Bodies that are not ErrorInfo JSON, such as HTML or an empty string, are
                        // replaced by code -1 and a message like "HTTP Error 500".
                        ErrorInfo info = (ErrorInfo) JacksonShared.getObjectReader(ErrorInfo.class).readValue(content);
                        response.setErrorInfo(info);
                    } catch (Exception e) {
                        response.setErrorInfo(new ErrorInfo("server_error", -1, "HTTP Error " + httpErrorCode));
                    }
                }finally{
                }
            }
        } catch (Exception e) {
            mDebug.log(e);
            e.printStackTrace();
            // Overwrites the stored HTTP status with 5, so later readers of "request_error" see 5
            // after any exception here.
            getSuperCommand().getStorage().put("request_error", 5);
            response.setErrorInfo(new ErrorInfo("parsing_error", -1, e.getMessage()));
        }
        // Every path through doRun stores a response, so the next consumer can rely on the
        // "response" entry.
        getSuperCommand().getStorage().put("response", response);
        return true;
    }

    /**
     * Indents JSON text for the log. Each opening bracket raises the depth and ends the line, each
     * closing bracket lowers it, and each comma breaks the line. Every line starts with a dot plus
     * three spaces per level. Brackets and commas inside string values are treated the same way.
     */
    private void printAnswer(char[] answer) {
        try {
            StringBuilder fullStringBuilder = new StringBuilder("\n");
            StringBuilder resultString = new StringBuilder(".");
            int depth = 0;
            for (char c : answer) {
                switch (c) {
                    case '}':
                    case ']': {
                        fullStringBuilder.append(resultString);
                        fullStringBuilder.append('\n');
                        fullStringBuilder.append("."+repeat("   ",depth)+c+"\n");
                        depth--;
                        resultString = new StringBuilder("."+repeat("   ",depth));
                        break;
                    }
                    case '{':
                    case '[': {
                        depth++;
                        resultString.append(c);
                        resultString.append('\n');
                        fullStringBuilder.append(resultString);
                        resultString = new StringBuilder("."+repeat("   ",depth));
                        break;
                    }
                    case ',':{
                        fullStringBuilder.append(resultString);
                        fullStringBuilder.append(",\n");
                        resultString = new StringBuilder("."+repeat("   ", depth));
                        break;
                    }
                    default: {
                        resultString.append(c);
                        break;
                    }
                }
            }
            mDebug.log(fullStringBuilder.toString());
        } catch (Exception e) {
        }
    }

    /**
     * Zero or a negative count yields an empty string.
     */
    public static String repeat(String s, int times) {
        StringBuilder result = new StringBuilder();
        for (; times > 0; times--) {
            result.append(s);
        }
        return result.toString();
    }

    @Override
    public void doCancel() {}
}
