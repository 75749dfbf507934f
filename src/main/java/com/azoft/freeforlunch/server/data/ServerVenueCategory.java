/*
 * Holds one venue category as Gson reads it from an element of a venue's categories array: the
 * full name, the value under shortName and a nested icon object, each with a plain getter.
 */
package com.azoft.freeforlunch.server.data;

import com.google.gson.annotations.SerializedName;

public class ServerVenueCategory {

    @SerializedName("name")
    private String mName;

    @SerializedName("shortName")
    private String mShortName;

    @SerializedName("icon")
    private ServerVenueIcon mServerVenueIcon;

    public String getName() {
        return mName;
    }

    public String getShortName() {
        return mShortName;
    }

    public ServerVenueIcon getServerVenueIcon() {
        return mServerVenueIcon;
    }
}
