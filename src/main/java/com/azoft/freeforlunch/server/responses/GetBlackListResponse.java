/*
 * Reply that lists blocked users, together with a total count.
 */
package com.azoft.freeforlunch.server.responses;

import com.azoft.freeforlunch.server.data.ServerUser;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GetBlackListResponse extends BaseResponse {

    private static final long serialVersionUID = -978751191407445028L;

    /**
     * The total comes from the server separately and is not computed from the list, so it may
     * differ from the list size.
     */
    @SerializedName ("total_count")
    private int mTotalCount;

    @SerializedName ("black_users")
    private ArrayList<ServerUser> mBlackUsers;

    public int getTotalCount() {
        return mTotalCount;
    }

    /**
     * Returns the concrete ArrayList that Gson filled, or null if the key was absent.
     */
    public ArrayList<ServerUser> getBlackUsers() {
        return mBlackUsers;
    }
}
