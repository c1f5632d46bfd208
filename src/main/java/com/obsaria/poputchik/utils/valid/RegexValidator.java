package com.obsaria.poputchik.utils.valid;

import com.obsaria.poputchik.utils.Utils;

/**
 * Класс позволяет понять - соответствует ли переданный {@code String} заданному
 * при конструирвоании regex
 *
 * @see #isValid(String)
 */
public class RegexValidator implements Validator {

    private final String mRegex;

    public RegexValidator(String regex) {
        Utils.notNullObject(regex);
        this.mRegex = regex;
    }

    /**
     * @return {@code true} если {@code str} соответствует {@link #mRegex}
     */
    @Override
    public boolean isValid(String str) {
        if (str == null) {
            // Null counts as the empty string, so it passes only if the regex accepts an empty
            // input.
            str = "";
        }
        // String.matches needs the whole string to match, not just a part of it.
        return str.matches(mRegex);
    }
}
