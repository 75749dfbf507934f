/*
 * Immutable request to send a message within an event to one recipient. It carries the text, an
 * optional attached photo path and the user token passed to UserAuthEvent.
 */
package com.azoft.freeforlunch.events;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class CreateMessageEvent extends UserAuthEvent {
    private final long mEventId;
    private final long mToUserId;
    @NonNull
    private final String mMessageText;
    /**
     * Null means no attachment; the path is stored as given and is not checked here.
     */
    @Nullable
    private final String mAttachedPhotoPath;

    public CreateMessageEvent(
            @NonNull String userToken,
            final long eventId,
            long toUserId,
            @NonNull String messageText,
            @Nullable String attachedPhotoPath) {
        super(userToken);
        // The event id and recipient id are both longs, so swapping the two arguments compiles
        // without error.
        mEventId = eventId;
        mToUserId = toUserId;
        mMessageText = messageText;
        mAttachedPhotoPath = attachedPhotoPath;
    }

    public long getToUserId() {
        return mToUserId;
    }

    @NonNull
    public String getMessageText() {
        return mMessageText;
    }

    public long getEventId() {
        return mEventId;
    }

    @Nullable
    public String getAttachedPhotoPath() {
        return mAttachedPhotoPath;
    }
}
