/*
 * Immutable request carrying the id of one message to delete, plus the user token passed to
 * UserAuthEvent.
 */
package com.azoft.freeforlunch.events;

import android.support.annotation.NonNull;

public class DeleteMessageEvent extends UserAuthEvent {

    private final long mMessageId;

    public DeleteMessageEvent(@NonNull final String userToken,
                              final long messageId) {
        super(userToken);
        mMessageId = messageId;
    }

    public long getMessageId() {
        return mMessageId;
    }

}
