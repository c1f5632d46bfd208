/*
 * Converts between date strings and millisecond timestamps using three fixed patterns, all read
 * and written in UTC, and moves timestamps back by whole years. Parsing tries the patterns in
 * order and falls back to -1, and formatting turns -1 into an empty string, so a missing date
 * survives a round trip.
 */
package com.obsaria.poputchik.utils;

import android.util.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Convenient class for working with ISO8601 dates.
 */
public class ISO8601DateUtils {
    protected static final String[] ISO_8601_DATE_PATTERNS = { "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ", "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd HH:mm:ss zzz" };

    /**
     * Built once in the static block below and shared by every call, one format per pattern in the
     * same order.
     */
    protected static final DateFormat[] ISO_8601_DATE_FORMATS = new DateFormat[ISO_8601_DATE_PATTERNS.length];

    static {
        for (int i = 0; i < ISO_8601_DATE_FORMATS.length; i++) {
            ISO_8601_DATE_FORMATS[i] = new SimpleDateFormat(ISO_8601_DATE_PATTERNS[i]);
            ISO_8601_DATE_FORMATS[i].setTimeZone(TimeZone.getTimeZone("UTC"));
        }
    }

    private static final String TAG = ISO8601DateUtils.class.getSimpleName();

    /**
     * Parses an ISO8601-formatted date into unix timestamp.
     */
    public static long parseISODate(String dateAsString) {
        String allExceptions = "";
        // The first pattern that parses wins; failure messages are collected and logged at debug
        // level only when all three fail.
        for (DateFormat format : ISO_8601_DATE_FORMATS) {
            try {
                return format.parse(dateAsString).getTime();
            } catch (Exception e) {
                allExceptions += e.getMessage() + "\n";
            }
        }

        Log.d("parseISODate", allExceptions);
        return -1;
    }

    public static String makeISODate(long timestamp) {
        if (timestamp != -1) {
            // Always uses the second pattern, so the output is the UTC time followed by a literal
            // Z.
            return ISO_8601_DATE_FORMATS[1].format(new Date(timestamp));
        } else {
            return "";
        }
    }

    /**
     * Only Calendar.YEAR is handled: the year is lowered by diffVal in the default time zone, and
     * any other period throws.
     */
    public static long diff(long date, int diffVal, int difPeriod) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(date);
        switch (difPeriod) {
            case Calendar.YEAR:
                cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) - diffVal);
                break;

            default:
                throw new RuntimeException();
        }

        return cal.getTimeInMillis();
    }
}
