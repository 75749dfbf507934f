/*
 * Immutable wrapper around one non-null android.location.Address, which getAddress returns
 * unchanged.
 */
package com.azoft.freeforlunch.events;

import android.location.Address;
import android.support.annotation.NonNull;

public class GetLocationFromAddressResult {

    @NonNull
    private final Address mAddress;

    public GetLocationFromAddressResult(@NonNull final Address address) {
        mAddress = address;
    }

    @NonNull
    public Address getAddress() {
        return mAddress;
    }

}
