package com.azoft.freeforlunch.server.data;

import com.google.gson.annotations.SerializedName;

/**
 * A Foursquare category's "icon": the image URL is the prefix, a size and the suffix.
 */
public class ServerVenueIcon {

    @SerializedName("prefix")
    private String mPrefix;

    @SerializedName("suffix")
    private String mSuffix;

    public String getPrefix() {
        return mPrefix;
    }

    public String getSuffix() {
        return mSuffix;
    }
}
