/*
 * Pairs a user token, held by UserAuthEvent, with one friend's id, which getFriendId returns.
 */
package com.azoft.freeforlunch.events;

public class RemovingFriendEvent extends UserAuthEvent {

    private final long mId;

    public RemovingFriendEvent(String userToken, long id) {
        super(userToken);
        mId = id;
    }

    public long getFriendId() {
        return mId;
    }
}
