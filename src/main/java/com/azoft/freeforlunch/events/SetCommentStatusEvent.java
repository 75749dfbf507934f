/*
 * Pairs a status string with the id of one comment, plus the user token. The status is not
 * validated here and may be any string, including null.
 */
package com.azoft.freeforlunch.events;

public class SetCommentStatusEvent extends UserAuthEvent {

    private final String mStatus;
    private final long mCommentId;

    public SetCommentStatusEvent(String userToken, String status, long commentId) {
        super(userToken);
        mStatus = status;
        mCommentId = commentId;
    }

    public String getStatus() {
        return mStatus;
    }

    public long getCommentId() {
        return mCommentId;
    }
}
