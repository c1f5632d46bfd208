/*
 * Maps numeric error codes to string resource ids that describe them, using the code value as the
 * array index.
 */
package com.obsaria.poputchik.utils;

import com.obsaria.poputchik.R;

public class ErrorCode {
    public static final int OK = 0;
    public static final int NO_NETWORK = 1;
    public static final int LOW_CONNECTION = 2;
    public static final int SERVICE_UNAVAILABLE = 3;
    public static final int UNKNOWN = 4;
    public static final int PARSING = 5;
    public static final int SERVER_ANSWER = 6;

    /**
     * The order must follow the code constants: index 0 is OK and index 6 is SERVER_ANSWER.
     */
    public static final int[] DESCRIPTIONS_RES = new int[] {
        R.string.error_no_error,
        R.string.error_no_network_error,
        R.string.error_low_connection_error,
        R.string.error_service_unavailable_error,
        R.string.error_unknown_error,
        R.string.error_parsing_error,
        R.string.error_answer_error
    };


    /**
     * Returns string resource id of error discription by ErrorCode
     * @param code error code
     */
    public static int getErrorDiscriptionRes(int code) {
        // SERVER_ANSWER returns -1 instead of its array entry. Every other code indexes
        // DESCRIPTIONS_RES directly, so a code outside 0..6 throws ArrayIndexOutOfBoundsException.
        int result = 0;
        switch (code) {
            case SERVER_ANSWER:
                result = -1;
                break;
            default: result = DESCRIPTIONS_RES[code];
        }
        return result;
    }
}
