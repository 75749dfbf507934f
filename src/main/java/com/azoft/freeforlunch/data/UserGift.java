/*
 * A gift a user received, identified by an immutable id, along with the Gift itself, a comment, a
 * creation time, a User, and flags for new and status-updated. Equality and hashing depend on the
 * id alone.
 */
package com.azoft.freeforlunch.data;

import java.io.Serializable;

public class UserGift implements Serializable {
    private static final long serialVersionUID = 2898593453104253158L;

    /**
     * The only field compared in equals and hashed in hashCode, so it is final and set once in the
     * constructor.
     */
    private final long mId;
    private Gift mGift;
    private String mComment;
    private long mCreatedDate;
    private User mUser;
    private boolean mNewGift;
    private boolean mStatusUpdated;

    public UserGift(final long id) {
        mId = id;
    }

    public long getId() {
        return mId;
    }

    public Gift getGift() {
        return mGift;
    }

    public void setGift(final Gift gift) {
        this.mGift = gift;
    }

    public String getComment() {
        return mComment;
    }

    public void setComment(final String comment) {
        this.mComment = comment;
    }

    public long getCreatedDate() {
        return mCreatedDate;
    }

    public void setCreatedDate(final long createdDate) {
        this.mCreatedDate = createdDate;
    }

    public User getUser() {
        return mUser;
    }

    public void setUser(final User user) {
        this.mUser = user;
    }

    public boolean isNewGift() {
        return mNewGift;
    }

    public void setNewGift(final boolean newGift) {
        this.mNewGift = newGift;
    }

    public boolean isStatusUpdated() {
        return mStatusUpdated;
    }

    public void setStatusUpdated(final boolean statusUpdated) {
        this.mStatusUpdated = statusUpdated;
    }

    @Override
    public boolean equals(final Object o) {
        boolean result = false;
        if (this == o) {
            result = true;
        } else if (o != null && getClass() == o.getClass()) {

            final UserGift userGift = (UserGift)o;

            if (mId != userGift.mId) {
                result = false;
            } else {
                result = true;
            }

        }
        return result;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XORing the high half into the low half, as
        // Long.hashCode does. For example, id 4294967303 (high half 1, low half 7) gives 7 ^ 1 =
        // 6.
        return (int)(mId ^ (mId >>> 32));
    }
}
