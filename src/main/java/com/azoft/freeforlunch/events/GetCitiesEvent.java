/*
 * Immutable city search query with an optional text filter and offset/limit paging. It carries no
 * user token.
 */
package com.azoft.freeforlunch.events;

import android.support.annotation.Nullable;

public class GetCitiesEvent {

    private static final int DEFAULT_LIMIT = 50;

    /**
     * Null is stored as is; no default query is substituted.
     */
    @Nullable
    private final String mQuery;
    private final int mLimit;
    private final int mOffset;

    public GetCitiesEvent(
            @Nullable final String query,
            final int limit,
            final int offset) {
        mQuery = query;
        mLimit = limit;
        mOffset = offset;
    }

    /**
     * Uses DEFAULT_LIMIT, so new GetCitiesEvent(q, 100) asks for 50 cities starting at offset 100.
     */
    public GetCitiesEvent(@Nullable final String query,
                          final int offset) {
        mQuery = query;
        this.mOffset = offset;
        mLimit = DEFAULT_LIMIT;
    }

    @Nullable
    public String getQuery() {
        return mQuery;
    }

    public int getLimit() {
        return mLimit;
    }

    public int getOffset() {
        return mOffset;
    }

}
