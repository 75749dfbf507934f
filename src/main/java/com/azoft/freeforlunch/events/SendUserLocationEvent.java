/*
 * Carries one latitude and longitude pair, as doubles, with the user token. Both are fixed at
 * construction.
 */
package com.azoft.freeforlunch.events;

public class SendUserLocationEvent extends UserAuthEvent {

    private final double mLat;
    private final double mLng;

    public SendUserLocationEvent(String userToken, double lat, double lng) {
        super(userToken);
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
