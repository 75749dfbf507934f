/*
 * Carries a user id and a friend status. Unlike most events here it does not extend UserAuthEvent,
 * so it has no token and uses Object's identity equals.
 */
package com.azoft.freeforlunch.events;

import com.azoft.freeforlunch.data.User;

public class UpdateUIEvent {

    private final long mUserId;
    private final User.FriendStatus mFriendStatus;

    public UpdateUIEvent(long userId, User.FriendStatus friendStatus) {
        mUserId = userId;
        mFriendStatus = friendStatus;
    }

    public long getUserId() {
        return mUserId;
    }

    public User.FriendStatus getFriendStatus() {
        return mFriendStatus;
    }
}
