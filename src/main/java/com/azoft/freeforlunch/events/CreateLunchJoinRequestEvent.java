/*
 * Immutable request to join one lunch. The constructor takes the lunch id before the user token,
 * the reverse of the order AddUserToLunchEvent uses.
 */
package com.azoft.freeforlunch.events;

import android.support.annotation.NonNull;

public class CreateLunchJoinRequestEvent extends UserAuthEvent {
    private final long mLunchId;

    public CreateLunchJoinRequestEvent(long lunchId, @NonNull String userToken) {
        super(userToken);
        mLunchId = lunchId;
    }

    public long getLunchId() {
        return mLunchId;
    }
}
