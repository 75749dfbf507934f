/*
 * Profile reply that pairs a user object with event, friend and gift statistics.
 */
package com.azoft.freeforlunch.server.responses;

import com.azoft.freeforlunch.server.data.ServerUser;
import com.google.gson.annotations.SerializedName;

public class GetProfileInfoResponse extends BaseResponse {

    private static final long serialVersionUID = 1432808225333370888L;
    /**
     * The event and friend counts are long values, while the two gift counts below are int.
     */
    @SerializedName ("owner_events_count")
    private long mOwnerEventsCount;

    @SerializedName ("participant_events_count")
    private long mParticipantEventsCount;

    @SerializedName ("created_events_count")
    private long mCreatedEventsCount;

    @SerializedName ("friends_count")
    private long mFriendsCount;

    /**
     * Maps "new_gift_count", which is separate from the total "gift_count" below. Both stay 0 if
     * their keys are missing.
     */
    @SerializedName ("new_gift_count")
    private int mNewGiftsCount;

    @SerializedName ("gift_count")
    private int mGiftsCount;

    /**
     * Maps the "user" key. It is null when the reply carries no user object.
     */
    @SerializedName ("user")
    private ServerUser mServerUser;

    public long getOwnerEventsCount() {
        return mOwnerEventsCount;
    }

    public long getParticipantEventsCount() {
        return mParticipantEventsCount;
    }

    public long getCreatedEventsCount() {
        return mCreatedEventsCount;
    }

    public long getFriendsCount() {
        return mFriendsCount;
    }

    /**
     * Returns null if the reply had no "user" object, so callers should check before they read
     * profile fields.
     */
    public ServerUser getServerUser() {
        return mServerUser;
    }

    public int getNewGiftsCount() {
        return mNewGiftsCount;
    }

    public int getGiftsCount() {
        return mGiftsCount;
    }
}
