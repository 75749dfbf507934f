package com.azoft.freeforlunch.server.requests;

import com.google.gson.annotations.SerializedName;

/**
 * Request body sending one user id under to_user_id.
 */
public class SetLikeRequest {

    @SerializedName("to_user_id")
    private long mUserId;

    public SetLikeRequest(final long mUserId) {
        this.mUserId = mUserId;
    }

}
