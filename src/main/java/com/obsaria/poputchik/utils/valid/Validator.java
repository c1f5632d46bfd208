package com.obsaria.poputchik.utils.valid;

/**
 * Single check used by AbsWatcher; RegexValidator is the regex-based implementation.
 */
public interface Validator {
    /**
     * @return {@code true} если {@code str} - валиден в рамках данного Validator
     */
    public boolean isValid(String str);
}
