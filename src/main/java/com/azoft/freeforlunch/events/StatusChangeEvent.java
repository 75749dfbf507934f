/*
 * Carries two ids with the user token. getFriendId returns the first constructor argument and
 * getRequestId returns the second.
 */
package com.azoft.freeforlunch.events;

public class StatusChangeEvent extends UserAuthEvent {

    private final long mId;
    private final long mRequestId;

    public StatusChangeEvent(String userToken, long id, long requestId) {
        super(userToken);
        mId = id;
        mRequestId = requestId;
    }

    public long getFriendId() {
        return mId;
    }

    public long getRequestId() {
        return mRequestId;
    }
}
