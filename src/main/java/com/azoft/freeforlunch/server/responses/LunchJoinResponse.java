/*
 * Reply to joining a lunch. The JSON key "id" is read as the id of the join request.
 */
package com.azoft.freeforlunch.server.responses;

import com.google.gson.annotations.SerializedName;

public class LunchJoinResponse extends BaseResponse {

    private static final long serialVersionUID = -2979160551617733660L;

    @SerializedName ("id")
    private long mJoinRequestId;

    public long getJoinRequestId() {
        return mJoinRequestId;
    }
}
