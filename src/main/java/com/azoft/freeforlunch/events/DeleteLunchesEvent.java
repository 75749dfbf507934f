/*
 * Request to delete a set of lunch ids, built either from a caller's set or from a single id.
 */
package com.azoft.freeforlunch.events;

import android.support.annotation.NonNull;

import java.util.Collections;
import java.util.Set;

public class DeleteLunchesEvent extends UserAuthEvent {

    @NonNull
    private final Set<Long> mEventIds;

    public DeleteLunchesEvent(
            @NonNull final String userToken,
            @NonNull final Set<Long> eventIds) {
        super(userToken);
        // Keeps the caller's set itself, so later changes to it show through getEvents.
        this.mEventIds = eventIds;
    }

    public DeleteLunchesEvent(
            @NonNull final String userToken,
            final long eventId) {
        super(userToken);
        // The single id is wrapped in an immutable one-element set from Collections.singleton.
        mEventIds = Collections.singleton(eventId);
    }

    @NonNull
    public Set<Long> getEvents() {
        return mEventIds;
    }

}
