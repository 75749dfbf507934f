package com.azoft.freeforlunch.server.data;

import com.google.gson.annotations.SerializedName;

/**
 * A Foursquare venue's "location": its address, point and distance in metres from the searched
 * point.
 */
public class ServerVenueLocation {

    @SerializedName("address")
    private String mAddress;

    @SerializedName("lat")
    private double mLat;

    @SerializedName("lng")
    private double mLng;

    @SerializedName("distance")
    private Long mDistance;

    public String getAddress() {
        return mAddress;
    }

    public double getLat() {
        return mLat;
    }

    public double getLng() {
        return mLng;
    }

    public Long getDistance() {
        return mDistance;
    }
}
