/*
 * Map or list search result that holds events and users together, with separate counts and a
 * search radius.
 */
package com.azoft.freeforlunch.server.responses;

import com.azoft.freeforlunch.server.data.ServerLunch;
import com.azoft.freeforlunch.server.data.ServerSearchedUserForMap;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MyLunchesListResponse extends BaseResponse {

    private static final long serialVersionUID = -8733023779313350480L;

    /**
     * Events come as an array, while users come as a List. Each one is null if its key is missing.
     */
    @SerializedName ("events")
    private ServerLunch[] mLunches;

    @SerializedName ("users")
    private List<ServerSearchedUserForMap> mUsers;

    /**
     * Boxed Long, so a missing radius gives null rather than 0.
     */
    @SerializedName ("radius")
    private Long mRadius;

    /**
     * Both counts come from the server and are not computed from the arrays, so they may differ
     * from the lengths of the returned collections.
     */
    @SerializedName ("events_count")
    private int mEventsCount;

    @SerializedName ("users_count")
    private int mUsersCount;

    public int getEventsCount() {
        return mEventsCount;
    }

    public int getUsersCount() {
        return mUsersCount;
    }

    public Long getRadius() {
        return mRadius;
    }

    /**
     * Returns the array Gson created, and it may be null.
     */
    public ServerLunch[] getServerLunches() {
        return mLunches;
    }

    public List<ServerSearchedUserForMap> getUsers() {
        return mUsers;
    }
}
