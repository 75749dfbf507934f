/*
 * Lunch visibility options, each carrying the string returned by getType, which here equals the
 * constant's name.
 */
package com.azoft.freeforlunch.data;

public enum LunchVisibilityEnum {

    PUBLIC("PUBLIC"),
    FOR_FRIENDS("FOR_FRIENDS");
    private final String mType;

    LunchVisibilityEnum(String type) {
        this.mType = type;
    }

    public String getType() {
        return mType;
    }
}
