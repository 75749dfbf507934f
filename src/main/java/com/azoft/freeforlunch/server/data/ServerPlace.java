/*
 * Named place with coordinates and an address, read by Gson from the same place_name, loc_lat,
 * loc_lng and loc_address keys that ServerLunch uses.
 */
package com.azoft.freeforlunch.server.data;

import com.google.gson.annotations.SerializedName;

public class ServerPlace {

    @SerializedName("place_name")
    private String mName;
    /**
     * Primitive doubles, so missing coordinates read as 0.0.
     */
    @SerializedName("loc_lat")
    private double mLat;
    @SerializedName("loc_lng")
    private double mLng;
    @SerializedName("loc_address")
    private String mAddress;

    /**
     * lat
     */
    public double getLat() {
        return mLat;
    }

    /**
     * lng
     */
    public double getLng() {
        return mLng;
    }

    /**
     * 名字
     */
    public String getName() {
        return mName;
    }

    /**
     * 获取地址
     */
    public String getAddress() {
        return mAddress;
    }
}
