package com.azoft.freeforlunch.server.requests;

import com.google.gson.annotations.SerializedName;

/**
 * Request body with coordinates under lat and lng and a city name under city_name; these keys
 * differ from the loc_lat and loc_lng used by other requests.
 */
public class GetNearestCityRequest {

    @SerializedName("lat")
    private double mLat;

    @SerializedName("lng")
    private double mLng;

    @SerializedName("city_name")
    private String mName;

    public GetNearestCityRequest(final double lat, final double lng, final String name) {
        mLat = lat;
        mLng = lng;
        mName = name;
    }
}
