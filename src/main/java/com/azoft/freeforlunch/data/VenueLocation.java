/*
 * A venue's address and coordinates, fixed at construction, plus a distance that setDistance can
 * replace later; Venue sorts by this distance.
 */
package com.azoft.freeforlunch.data;

import java.io.Serializable;

public class VenueLocation implements Serializable {

    private static final long serialVersionUID = -8097109599257295279L;

    private final String mAddress;
    private final double mLat;
    private final double mLng;
    private long mDistance;

    /**
     * The distance argument is a Long unboxed into a long field, so passing null throws
     * NullPointerException.
     */
    public VenueLocation(final String address, final double Lat, final double Lng, final Long distance) {
        mAddress = address;
        mLat = Lat;
        mLng = Lng;
        mDistance = distance;
    }

    public void setDistance(final long distance) {
        mDistance = distance;
    }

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

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("VenueLocation");
        // Prints only the distance, not the address or coordinates.
        sb.append("{mDistance=").append(mDistance);
        sb.append('}');
        return sb.toString();
    }
}
