package com.azoft.freeforlunch.server.requests;

import com.google.gson.annotations.SerializedName;

/**
 * Immutable request body with a latitude and longitude sent under loc_lat and loc_lng.
 */
public class SendUserLocationRequest {

    @SerializedName("loc_lat")
    private final double mLat;

    @SerializedName("loc_lng")
    private final double mLng;

    public SendUserLocationRequest(final double lat, final double lng) {
        mLat = lat;
        mLng = lng;
    }
}
