/*
 * Immutable request for the comments of one post, identified by id, together with the user token.
 */
package com.azoft.freeforlunch.events;

import android.support.annotation.NonNull;

public class FindCommentsEvent extends UserAuthEvent {
    private final long mPostId;

    public FindCommentsEvent(@NonNull String userToken, long postId) {
        super(userToken);
        mPostId = postId;
    }

    public long getPostId() {
        return mPostId;
    }
}
