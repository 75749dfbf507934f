/*
 * Pairs a free-form status string with the id of one post and the user token. It mirrors
 * SetCommentStatusEvent, but for posts.
 */
package com.azoft.freeforlunch.events;

public class SetPostStatusEvent extends UserAuthEvent {

    private final String mStatus;
    private final long mPostId;

    public SetPostStatusEvent(String userToken, String status, long postId) {
        super(userToken);
        mStatus = status;
        mPostId = postId;
    }

    public String getStatus() {
        return mStatus;
    }

    public long getPostId() {
        return mPostId;
    }
}
