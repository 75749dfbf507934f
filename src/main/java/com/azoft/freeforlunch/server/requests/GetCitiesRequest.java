package com.azoft.freeforlunch.server.requests;

import com.google.gson.annotations.SerializedName;

/**
 * City search body with a query under searchString plus the limit and offset ints, all set once by
 * the constructor.
 */
public class GetCitiesRequest {

    @SerializedName("searchString")
    private String mQuery;
    @SerializedName("limit")
    private int mLimit;
    @SerializedName("offset")
    private int mOffset;

    public GetCitiesRequest(final String query, final int limit, final int offset) {
        mQuery = query;
        mLimit = limit;
        mOffset = offset;
    }
}
