package com.azoft.freeforlunch.server.requests;

import com.google.gson.annotations.SerializedName;

/**
 * Immutable request body carrying a single like flag.
 */
public class LikePostRequest {

    @SerializedName("like")
    private final boolean mLike;

    public LikePostRequest(final boolean like) {
        mLike = like;
    }
}
