/*
 * Immutable request that sets a new Message.StatusMessage on one message, identified by id. The
 * user token goes to UserAuthEvent.
 */
package com.azoft.freeforlunch.events;

import android.support.annotation.NonNull;

import com.azoft.freeforlunch.data.Message;

public class ChangeStatusEvent extends UserAuthEvent {
    /**
     * Primitive long, so there is no absent id; every caller must supply one.
     */
    private final long mMessageId;
    @NonNull
    private final Message.StatusMessage mStatusMessage;

    public ChangeStatusEvent(@NonNull final String userToken,
                             final long messageId,
                             @NonNull final Message.StatusMessage statusMessage) {
        super(userToken);
        mMessageId = messageId;
        mStatusMessage = statusMessage;
    }

    public long getMessageId() {
        return mMessageId;
    }

    @NonNull
    public Message.StatusMessage getStatusMessage() {
        return mStatusMessage;
    }
}
