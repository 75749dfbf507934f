/*
 * Reply that lists users found as possible new friends, under the key "new_friends".
 */
package com.azoft.freeforlunch.server.responses;

import com.azoft.freeforlunch.server.data.ServerUser;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FindFriendResponse extends BaseResponse {

    @SerializedName ("new_friends")
    private List<ServerUser> mNewFriends;

    public List<ServerUser> getNewFriends() {
        return mNewFriends;
    }

    /**
     * Returns true both when the key was missing (null list) and when the list came back empty, so
     * callers need only this one check.
     */
    public boolean isEmpty() {
        return (mNewFriends == null) || mNewFriends.isEmpty();
    }

}
