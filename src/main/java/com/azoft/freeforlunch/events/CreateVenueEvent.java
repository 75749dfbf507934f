package com.azoft.freeforlunch.events;

import android.location.Address;

/**
 * A new venue to add: its name, and the address and point the user picked.
 */
public class CreateVenueEvent extends UserAuthEvent {

    private final Address mAddress;
    private final String mName;

    public CreateVenueEvent(final String userToken, final Address address, final String name) {
        super(userToken);
        mAddress = address;
        mName = name;
    }

    public String getName() {
        return mName;
    }

    /**
     * The first line of the address, which holds the street and house.
     */
    public String getAddress() {
        return mAddress.getMaxAddressLineIndex() >= 0 ? mAddress.getAddressLine(0) : null;
    }

    public double getLat() {
        return mAddress.getLatitude();
    }

    public double getLng() {
        return mAddress.getLongitude();
    }
}
