/*
 * Immutable request carrying the user token, passed to UserAuthEvent, and the id of the event to
 * cancel.
 */
package com.azoft.freeforlunch.events;

import android.support.annotation.NonNull;

public class CancelLunchEvent extends UserAuthEvent {

    private final long mEventId;

    public CancelLunchEvent(
            @NonNull final String userToken,
            final long eventId) {
        super(userToken);
        mEventId = eventId;
    }

    public long getEventId() {
        return mEventId;
    }

}
