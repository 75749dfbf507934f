/*
 * Pairs a venue search query with its results, sorted by Venue's natural order at construction.
 */
package com.azoft.freeforlunch.data;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;

public class SearchedVenuesResult {

    @NonNull
    private final String mQuery;
    @NonNull
    private final ArrayList<Venue> mVenues;

    public SearchedVenuesResult(@NonNull final String query, @NonNull final ArrayList<Venue> venues) {
        super();
        mQuery = query;
        mVenues = venues;
        // Sorts the caller's list in place, so the passed list is reordered as well.
        Collections.sort(mVenues);
    }

    @NonNull
    public String getQuery() {
        return mQuery;
    }

    @NonNull
    public ArrayList<Venue> getVenues() {
        return mVenues;
    }
}
