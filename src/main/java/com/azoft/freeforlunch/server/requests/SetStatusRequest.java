package com.azoft.freeforlunch.server.requests;

import com.google.gson.annotations.SerializedName;

/**
 * Request body sending one status string under the key status.
 */
public class SetStatusRequest {

    @SerializedName("status")
    private String mStatus;

    public SetStatusRequest(final String mStatus) {
        this.mStatus = mStatus;
    }

}
