/*
 * Immutable request that sets the like state of one post, given as a boolean, together with the
 * post id and the user token.
 */
package com.azoft.freeforlunch.events;

import android.support.annotation.NonNull;

public class LikePostEvent extends UserAuthEvent {
    private final boolean mLike;
    private final long mPostId;

    public LikePostEvent(@NonNull String userToken, boolean like, long postId) {
        super(userToken);
        mLike = like;
        mPostId = postId;
    }

    public boolean isLike() {
        return mLike;
    }

    public long getPostId() {
        return mPostId;
    }
}
