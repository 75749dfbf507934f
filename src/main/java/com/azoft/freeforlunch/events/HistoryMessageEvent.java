/*
 * Immutable paged query for messages tied to an event and a user. It holds a limit, an offset and
 * a flag restricting the result to new messages.
 */
package com.azoft.freeforlunch.events;

import android.support.annotation.NonNull;

public class HistoryMessageEvent extends UserAuthEvent {
    private final int mLimit;
    private final int mOffset;
    private final long mUserId;
    private final long mEventId;
    private final boolean mIsOnlyNew;

    /**
     * The event id comes before the user id, and the limit before the offset. Both ids are longs
     * and both paging values are ints, so swapping either pair compiles without error.
     */
    public HistoryMessageEvent(
            @NonNull final String userToken,
            final long eventId,
            final long userId,
            final int limit, final int offset,
            final boolean isOnlyNew) {
        super(userToken);
        mLimit = limit;
        mOffset = offset;
        mUserId = userId;
        mEventId = eventId;
        mIsOnlyNew = isOnlyNew;
    }

    public long getEventId() {
        return mEventId;
    }

    public long getUserId() {
        return mUserId;
    }

    public int getLimit() {
        return mLimit;
    }

    public int getOffset() {
        return mOffset;
    }

    public boolean isOnlyNew() {
        return mIsOnlyNew;
    }
}
