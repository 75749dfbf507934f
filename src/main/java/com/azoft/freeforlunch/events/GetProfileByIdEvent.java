/*
 * Immutable request for one profile by user id, carrying the user token for UserAuthEvent.
 */
package com.azoft.freeforlunch.events;

import android.support.annotation.NonNull;

public class GetProfileByIdEvent extends UserAuthEvent {
    private final long mId;

    public GetProfileByIdEvent(@NonNull String userToken, long id) {
        super(userToken);
        mId = id;
    }

    public long getUserId() {
        return mId;
    }
}
