/*
 * Holds one immutable city row: every value comes from the constructor and none can change
 * afterwards.
 */
package com.azoft.freeforlunch.database;

import java.io.Serializable;

/**
 * A row of the local cities table: the city's id, its name in Russian, English and Spanish, and
 * its point.
 */
public class City implements Serializable {

    private static final long serialVersionUID = 1706236145325147851L;

    /**
     * The fields use boxed types, so any of them may be null, and unboxing a null latitude or
     * longitude throws NullPointerException.
     */
    private final Long mId;
    private final String mName;
    /**
     * Each language has its own field; choosing one for the user's language happens outside this
     * class.
     */
    private final String mNameEn;
    private final String mNameEs;
    private final Double mLat;
    private final Double mLng;

    public City(final Long id, final String name, final String nameEn, final String nameEs, final Double lat,
                final Double lng) {
        mId = id;
        mName = name;
        mNameEn = nameEn;
        mNameEs = nameEs;
        mLat = lat;
        mLng = lng;
    }

    public Long getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getNameEn() {
        return mNameEn;
    }

    public String getNameEs() {
        return mNameEs;
    }

    public Double getLat() {
        return mLat;
    }

    public Double getLng() {
        return mLng;
    }
}
