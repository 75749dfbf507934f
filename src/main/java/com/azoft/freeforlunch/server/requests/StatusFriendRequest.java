/*
 * JSON body that carries a friend-request decision as the name of one of three enum values, such
 * as "ACCEPTED".
 */
package com.azoft.freeforlunch.server.requests;

import com.google.gson.annotations.SerializedName;

public class StatusFriendRequest {

    public enum StatusRequest {
        ACCEPTED,
        REJECTED,
        CANCELED
    }

    @SerializedName ("status")
    private String mStatus;

    /**
     * A null status leaves mStatus null, and Gson by default leaves null fields out of the JSON it
     * writes.
     */
    public StatusFriendRequest(final StatusRequest status) {
        if (status != null) {
            mStatus = status.name();
        }
    }
}
