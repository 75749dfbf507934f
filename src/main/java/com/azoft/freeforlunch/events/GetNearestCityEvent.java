package com.azoft.freeforlunch.events;

/**
 * A point whose nearest city is looked up in the local cities table.
 */
public class GetNearestCityEvent {

    private final double mLat;
    private final double mLng;

    public GetNearestCityEvent(final double lat, final double lng) {
        mLat = lat;
        mLng = lng;
    }

    public double getLat() {
        return mLat;
    }

    public double getLng() {
        return mLng;
    }
}
