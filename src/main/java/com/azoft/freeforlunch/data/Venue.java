/*
 * A named place with a location and a category. Venues sort by the distance stored in their
 * location but compare equal by name alone. getDescription joins the category short name with the
 * address.
 */
package com.azoft.freeforlunch.data;

import java.io.Serializable;

public class Venue implements Serializable, Comparable<Venue> {

    private static final long serialVersionUID = -3204652339848372596L;

    /**
     * Final because equals and hashCode depend on the name alone.
     */
    private final String mName;
    private VenueLocation mVenueLocation;
    private VenueCategory mVenueCategory;

    public Venue(final String name) {
        mName = name;
    }

    public void setVenueLocation(final VenueLocation venueLocation) {
        mVenueLocation = venueLocation;
    }

    public void setVenueCategory(final VenueCategory venueCategory) {
        mVenueCategory = venueCategory;
    }

    public String getName() {
        return mName;
    }

    public VenueLocation getVenueLocation() {
        return mVenueLocation;
    }

    public VenueCategory getVenueCategory() {
        return mVenueCategory;
    }

    /**
     * Both the category and the location must be set. The result is "shortName, address", or just
     * the short name when the address is null; for example, short name "Cafe" with address "Main
     * St 1" gives "Cafe, Main St 1".
     */
    public String getDescription() {
        final StringBuilder builder = new StringBuilder();
        builder.append(mVenueCategory.getShortName());

        if (mVenueLocation.getAddress() != null) {
            builder.append(", ");
            builder.append(mVenueLocation.getAddress());
        }

        return builder.toString();
    }

    @Override
    public int compareTo(final Venue another) {
        final int index_lto;
        // Orders by ascending distance, unboxing both Long distances. Two venues at the same
        // distance compare as 0 even when their names differ, so this ordering does not match
        // equals.
        if (mVenueLocation.getDistance() < another.getVenueLocation().getDistance()) {
            index_lto = -1;
        } else if (mVenueLocation.getDistance() > another.getVenueLocation().getDistance()) {
            index_lto = 1;
        } else {
            index_lto = 0;
        }
        return index_lto;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final Venue venue = (Venue)o;

        // True when the names are equal, with two null names counting as equal.
        return !(mName != null ? !mName.equals(venue.mName) : venue.mName != null);

    }

    @Override
    public int hashCode() {
        return mName != null ? mName.hashCode() : 0;
    }

    @SuppressWarnings( { "StringBufferReplaceableByString", "StringBufferReplaceableByStringBuilder" })
    @Override
    public String toString() {
        // Prints the name and location only and leaves the category out.
        final StringBuilder sb = new StringBuilder();
        sb.append("Venue");
        sb.append("{mName='").append(mName).append('\'');
        sb.append(", mVenueLocation=").append(mVenueLocation);
        sb.append('}');
        return sb.toString();
    }
}
