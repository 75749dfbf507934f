/*
 * Latitude and longitude under the loc_lat and loc_lng keys, boxed so that a missing coordinate
 * reads as null.
 */
package com.azoft.freeforlunch.server.data;

import com.google.gson.annotations.SerializedName;

public class ServerLocation {

    @SerializedName("loc_lat")
    private Double mLat;
    @SerializedName("loc_lng")
    private Double mLng;

    /**
     * 纬度
     */
    public Double getLat() {
        return mLat;
    }

    /**
     * lng
     */
    public Double getLng() {
        return mLng;
    }
}
