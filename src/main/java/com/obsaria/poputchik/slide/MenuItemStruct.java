/*
 * Menu row data: a type constant, icon resource, text and avatar URL, all fixed at construction.
 * One mutable request flag defaults to false.
 */
package com.obsaria.poputchik.slide;

public class MenuItemStruct {
    public static final int TYPE_USER = 1;
    public static final int TYPE_GUEST = 2;
    public static final int TYPE_NORMAL = 3;

    public final int type;
    public final int icRes;
    public final String text;
    public final String avatarUrl;
    private boolean mIsRequest;

    public MenuItemStruct(int type, int icRes, String text, String avatarUrl) {
        this.type = type;
        this.icRes = icRes;
        this.text = text;
        this.avatarUrl = avatarUrl;
    }

    /**
     * Returns this, so the flag can be set in the same expression as the constructor.
     */
    public MenuItemStruct setIsRequest(boolean isRequest) {
        mIsRequest = isRequest;
        return this;
    }

    public boolean isRequest() {
        return mIsRequest;
    }
}
