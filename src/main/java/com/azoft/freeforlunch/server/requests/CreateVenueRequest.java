/*
 * Request body for a new venue sent as place_name, loc_lat, loc_lng and loc_address. The
 * constructor takes latitude and longitude first, then name and address, which differs from the
 * field order.
 */
package com.azoft.freeforlunch.server.requests;

import com.google.gson.annotations.SerializedName;

public class CreateVenueRequest {

    @SerializedName("place_name")
    private String mName;

    @SerializedName("loc_lat")
    private double mLat;

    @SerializedName("loc_lng")
    private double mLng;

    @SerializedName("loc_address")
    private String mAddress;

    public CreateVenueRequest(final double lat, final double lng, final String name, final String address) {
        mLat = lat;
        mLng = lng;
        mName = name;
        mAddress = address;
    }
}
