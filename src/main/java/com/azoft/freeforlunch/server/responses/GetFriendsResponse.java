/*
 * Reply that lists current friends and pending friend requests.
 */
package com.azoft.freeforlunch.server.responses;

import com.azoft.freeforlunch.server.data.PendingRequest;
import com.azoft.freeforlunch.server.data.ServerUser;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetFriendsResponse extends BaseResponse {

    @SerializedName ("friends")
    private List<ServerUser> mFriends;

    @SerializedName ("pending_requests")
    private List<PendingRequest> mPendingRequests;

    public List<ServerUser> getFriends() {
        return mFriends;
    }

    /**
     * Returns null when the "pending_requests" key was absent.
     */
    public List<PendingRequest> getPendingRequests() {
        return mPendingRequests;
    }

    /**
     * The setters let code fill or replace a reply without parsing JSON. Each one stores the list
     * it is given, so later changes to that list show through the getters.
     */
    public void setFriends(final List<ServerUser> friends) {
        mFriends = friends;
    }

    public void setPendingRequests(final List<PendingRequest> pendingRequests) {
        mPendingRequests = pendingRequests;
    }
}
