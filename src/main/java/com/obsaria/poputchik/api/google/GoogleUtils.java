package com.obsaria.poputchik.api.google;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class GoogleUtils {

    /**
     * One shared formatter for all coordinate strings in these requests, used by one thread at a time.
     */
    private static final DecimalFormat sDecimalFormat;
    static {
        // Symbols start from the default locale; only the decimal separator is forced.
        DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
        // Under locales that use ',' as the decimal mark, "55,75" would break "lat,lng" pairs;
        // this gives "55.75".
        decimalFormatSymbols.setDecimalSeparator('.');
        sDecimalFormat = (DecimalFormat) DecimalFormat.getInstance();
        sDecimalFormat.setDecimalFormatSymbols(decimalFormatSymbols);
    }
	
    /**
     * The default NumberFormat keeps at most three fraction digits, so 55.7558 becomes "55.756".
     */
    public static synchronized String formatDouble(double value) {
        return sDecimalFormat.format(value);
    }

    /**
     * The Google web API host, a setting (system property "poputchik.google_api").
     */
    public static String apiBase() {
        return System.getProperty("poputchik.google_api", "https://maps.googleapis.com");
    }
}
