/*
 * Immutable request carrying a friend's id and an int position, together with the user token
 * passed to UserAuthEvent.
 */
package com.azoft.freeforlunch.events;

import android.support.annotation.NonNull;

public class FriendRequestEvent extends UserAuthEvent {
    /**
     * Exposed through getFriendId rather than a getter named after the field.
     */
    private final long mId;
    private final int mPosition;

    public FriendRequestEvent(@NonNull String userToken, long id, int position) {
        super(userToken);
        mId = id;
        mPosition = position;
    }

    public long getFriendId() {
        return mId;
    }

    public int getPosition() {
        return mPosition;
    }
}
