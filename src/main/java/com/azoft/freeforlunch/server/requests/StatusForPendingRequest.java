package com.azoft.freeforlunch.server.requests;

import com.azoft.freeforlunch.data.LunchAcceptStatus;
import com.google.gson.annotations.SerializedName;

/**
 * Request body that sends a LunchAcceptStatus as its mServerName string.
 */
public class StatusForPendingRequest {

    @SerializedName("status")
    private String mStatus;

    @SerializedName("join_permission")
    private Boolean mJoinPermission;

    /**
     * Leaves mJoinPermission null, so only the status carries a value.
     */
    public StatusForPendingRequest(final LunchAcceptStatus status) {
        mStatus = status.mServerName;
    }

    public StatusForPendingRequest(final LunchAcceptStatus status, final boolean joinPermission) {
        mStatus = status.mServerName;
        // The boolean argument is boxed into the Boolean field here.
        mJoinPermission = joinPermission;
    }
}
