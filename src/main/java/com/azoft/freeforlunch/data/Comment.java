/*
 * Holds one comment and orders comments by creation time, with undated comments placed before
 * dated ones.
 */
package com.azoft.freeforlunch.data;

import android.support.annotation.NonNull;
import java.io.Serializable;
import net.time4j.PlainTimestamp;

/**
 * A comment on a post. Comments sort oldest first.
 */
public class Comment implements Serializable, Comparable<Comment> {

    private static final long serialVersionUID = 5640998842839870797L;

    /**
     * The comment's state as sent by the server; it is only stored, and nothing in this class
     * depends on it.
     */
    public enum CommentStatus {
        PUBLIC,
        CLAIM,
        DELETE
    }

    private long mId;
    private String mText;
    private User mUser;
    private CommentStatus mStatus;
    private PlainTimestamp mCreateDate;

    public long getId() {
        return mId;
    }

    public void setId(final long id) {
        mId = id;
    }

    public String getText() {
        return mText;
    }

    public void setText(final String text) {
        mText = text;
    }

    public User getUser() {
        return mUser;
    }

    public void setUser(final User user) {
        mUser = user;
    }

    public CommentStatus getStatus() {
        return mStatus;
    }

    public void setStatus(final CommentStatus status) {
        mStatus = status;
    }

    public PlainTimestamp getCreateDate() {
        return mCreateDate;
    }

    public void setCreateDate(final PlainTimestamp createDate) {
        mCreateDate = createDate;
    }

    @Override
    public int compareTo(@NonNull final Comment another) {
        // Null dates rank lowest: this null and the other dated gives -1, this dated and the other
        // null gives 1, and both null gives 0.
        if (mCreateDate == null || another.mCreateDate == null) {
            return mCreateDate == null ? (another.mCreateDate == null ? 0 : -1) : 1;
        }
        // Equal timestamps give 0, so a stable sort such as Collections.sort keeps those comments
        // in their incoming order.
        return mCreateDate.compareTo(another.mCreateDate);
    }
}
