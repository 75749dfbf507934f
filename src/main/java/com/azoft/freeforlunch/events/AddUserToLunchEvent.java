/*
 * Immutable request carrying a user token, a user id and a lunch id. The token goes to the
 * UserAuthEvent superclass, and the two ids are read back unchanged through the getters.
 */
package com.azoft.freeforlunch.events;

import android.support.annotation.NonNull;

public class AddUserToLunchEvent extends UserAuthEvent {
    private final long mUserId;
    private final long mLunchId;

    public AddUserToLunchEvent(@NonNull String userToken, long userId, long lunchId) {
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
