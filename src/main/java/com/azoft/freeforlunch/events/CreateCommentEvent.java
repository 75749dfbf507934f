/*
 * Immutable request to add a comment: the id of the post and the non-null comment text, along with
 * the user token handed to UserAuthEvent.
 */
package com.azoft.freeforlunch.events;

import android.support.annotation.NonNull;

public class CreateCommentEvent extends UserAuthEvent {
    private final long mPostId;
    @NonNull
    private final String mMessage;

    public CreateCommentEvent(@NonNull String userToken, long postId, @NonNull String message) {
        super(userToken);
        mPostId = postId;
        mMessage = message;
    }

    public long getPostId() {
        return mPostId;
    }

    @NonNull
    public String getMessage() {
        return mMessage;
    }
}
