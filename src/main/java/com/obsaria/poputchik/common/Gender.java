package com.obsaria.poputchik.common;

/**
 * toString gives the numeric code as text: MISTER 0, MISSES 1, DEFAULT -1. fromInt maps these
 * back, and any other value becomes DEFAULT.
 */
public enum Gender {
    MISSES, MISTER, DEFAULT;

    @Override
    public String toString() {
        if(this == MISTER)
            return String.format("%d", 0);
        else if(this == MISSES)
            return String.format("%d", 1);

        return String.format("%d", -1);
    }

    /**
     * Throws NumberFormatException on non-numeric text.
     */
    public static Gender fromInt(String genderValue) {
        return fromInt(Integer.parseInt(genderValue));
    }

    public static Gender fromInt(int gender) {
        switch (gender) {
            case 0: return  MISTER;
            case 1: return  MISSES;
            default: return DEFAULT;
        }
    }
}
