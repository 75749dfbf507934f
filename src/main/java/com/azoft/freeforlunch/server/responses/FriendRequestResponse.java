/*
 * Reply to a friend-request action that gives the resulting relationship status as a raw string.
 */
package com.azoft.freeforlunch.server.responses;

import com.google.gson.annotations.SerializedName;

public class FriendRequestResponse extends BaseResponse {

    private static final long serialVersionUID = -8038558434810310130L;

    @SerializedName ("friend_status")
    private String mStatus;

    public String getStatus() {
        return mStatus;
    }

}
