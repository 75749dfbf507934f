/*
 * Carries a user id and a lunch id with the token of the acting user. Both ids are primitive
 * longs, so neither can be null.
 */
package com.azoft.freeforlunch.events;

public class SetLikeEvent extends UserAuthEvent {

    private final long mUserId;
    private final long mLunchId;

    public SetLikeEvent(String userToken, long userId, long lunchId) {
        super(userToken);
        mUserId = userId;
        mLunchId = lunchId;
    }

    public long getUserId() {
        return mUserId;
    }

    public long getLunchId() {
        return mLunchId;
    }
}
