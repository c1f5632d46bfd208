/*
 * Maps the app's gender codes, 0 for MISTER, 1 for MISSES and any other value for DEFAULT, to a
 * drawable and three gendered news strings. toString and fromInt are inverses over these codes, so
 * fromInt(g.toString()) returns g for each of the three constants.
 */
package com.obsaria.poputchik.common;

import com.obsaria.poputchik.R;

public enum Gender {
    MISSES(R.drawable.gender_girl, R.string.old_gender_amended_female, R.string.old_gender_ready_female,
            R.string.old_gender_reject_female),
    MISTER(R.drawable.gender_man, R.string.old_gender_amended_male, R.string.old_gender_ready_male,
            R.string.old_gender_reject_male),
    DEFAULT(R.drawable.gender_holder, R.string.old_gender_amended_unknown, R.string.old_gender_ready_unknown,
            R.string.old_gender_reject_unknown);

    private final int mDrawableResourceId;
    private final int mAmendedStringId;
    private final int mReadyStringId;
    private final int mRejectStringId;

    Gender(int drawableResourceId, int amendedStringId, int readyStringId, int rejectStringId) {
        mDrawableResourceId = drawableResourceId;
        mAmendedStringId = amendedStringId;
        mReadyStringId = readyStringId;
        mRejectStringId = rejectStringId;
    }

    public int getDrawableResourceId() {
        return mDrawableResourceId;
    }

    /**
     * The gendered verb of the news "... made changes to the route".
     */
    public int getAmendedStringId() {
        return mAmendedStringId;
    }

    /**
     * The gendered word of the news "... ready to ride the route with you".
     */
    public int getReadyStringId() {
        return mReadyStringId;
    }

    /**
     * The gendered verb of the news "... rejected your request".
     */
    public int getRejectStringId() {
        return mRejectStringId;
    }

    @Override
    public String toString() {
        // Renders the numeric code as text, "0" for MISTER, "1" for MISSES and "-1" for DEFAULT,
        // which is the form the fromInt(String) overload parses back.
        if(this == MISTER)
            return String.format("%d", 0);
        else if(this == MISSES)
            return String.format("%d", 1);

        return String.format("%d", -1);
    }

    /**
     * Integer.parseInt throws NumberFormatException when the text is not an integer.
     */
    public static Gender fromInt(String genderValue) {
        return fromInt(Integer.parseInt(genderValue));
    }

    /**
     * Every code other than 0 and 1, not only -1, falls back to DEFAULT.
     */
    public static Gender fromInt(int gender) {
        switch (gender) {
            case 0: return  MISTER;
            case 1: return  MISSES;
            default: return DEFAULT;
        }
    }
}
