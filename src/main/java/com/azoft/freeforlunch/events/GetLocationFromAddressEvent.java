/*
 * Immutable input for resolving an address string to a location. It holds the text, the Android
 * Geocoder instance to use and the current LatLng, and it carries no user token.
 */
package com.azoft.freeforlunch.events;

import android.location.Geocoder;
import android.support.annotation.NonNull;

import com.google.android.gms.maps.model.LatLng;

public class GetLocationFromAddressEvent {
    @NonNull
    private final String mAddress;
    /**
     * Held by reference, so whoever handles the event uses the caller's own Geocoder instance.
     */
    @NonNull
    private final Geocoder mGeocoder;
    @NonNull
    private final LatLng mCurrentLatLng;

    public GetLocationFromAddressEvent(
            @NonNull final String address,
            @NonNull final Geocoder geocoder,
            @NonNull final LatLng currentLatLng) {
        mAddress = address;
        mGeocoder = geocoder;
        mCurrentLatLng = currentLatLng;
    }

    @NonNull
    public String getAddress() {
        return mAddress;
    }

    @NonNull
    public Geocoder getGeocoder() {
        return mGeocoder;
    }

    @NonNull
    public LatLng getCurrentLatLng() {
        return mCurrentLatLng;
    }

}
