/*
 * An immutable venue category made of a full name, the short name that Venue.getDescription shows
 * first, and an icon, all fixed in the constructor.
 */
package com.azoft.freeforlunch.data;

import java.io.Serializable;

public class VenueCategory implements Serializable {

    private static final long serialVersionUID = -84427178536835454L;

    private final String mName;
    private final String mShortName;
    private final VenueIcon mVenueIcon;

    public VenueCategory(final String name, final String shortName, final VenueIcon venueIcon) {
        this.mName = name;
        this.mShortName = shortName;
        this.mVenueIcon = venueIcon;
    }

    public String getName() {
        return mName;
    }

    public String getShortName() {
        return mShortName;
    }

    public VenueIcon getVenueIcon() {
        return mVenueIcon;
    }
}
