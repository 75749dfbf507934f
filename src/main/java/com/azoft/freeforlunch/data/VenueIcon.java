package com.azoft.freeforlunch.data;

import java.io.Serializable;

/**
 * A Foursquare category icon: its URL is the prefix, a size and the suffix.
 */
public class VenueIcon implements Serializable {

    private static final long serialVersionUID = 4085113021569587885L;

    private static final String SIZE = "64";

    private String mPrefix;
    private String mSuffix;

    public VenueIcon(final String prefix, final String suffix) {
        mPrefix = prefix;
        mSuffix = suffix;
    }

    public String getUrl() {
        return mPrefix + SIZE + mSuffix;
    }
}
