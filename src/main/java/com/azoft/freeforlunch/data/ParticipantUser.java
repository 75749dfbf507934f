/*
 * Describes one participant as a serializable value object filled through setters. Its identity is
 * its id alone: equals and hashCode ignore every other field. Instances can therefore be
 * deduplicated in sets and maps by id even when their name, rating or status differ.
 */
package com.azoft.freeforlunch.data;

import java.io.Serializable;

public class ParticipantUser implements Serializable {
    private static final long serialVersionUID = 905544716400041328L;

    private long mId;
    private int mRating;
    private String mAvatarFileUrl;
    private String mName;
    private long mRequestId;
    private long mNewMessagesCount;
    private boolean mLiked;
    private UserStatus mStatus;
    private boolean mVip;

    public long getId() {
        return mId;
    }

    public void setId(final long mId) {
        this.mId = mId;
    }

    public int getRating() {
        return mRating;
    }

    public void setRating(final int mRating) {
        this.mRating = mRating;
    }

    public String getAvatarFileUrl() {
        return mAvatarFileUrl;
    }

    public void setAvatarFileUrl(final String mAvatarFileUrl) {
        this.mAvatarFileUrl = mAvatarFileUrl;
    }

    public String getName() {
        return mName;
    }

    public void setName(final String mName) {
        this.mName = mName;
    }

    public long getRequestId() {
        return mRequestId;
    }

    public void setRequestId(final long mRequestId) {
        this.mRequestId = mRequestId;
    }

    public long getNewMessagesCount() {
        return mNewMessagesCount;
    }

    public void setNewMessagesCount(final long newMessagesCount) {
        mNewMessagesCount = newMessagesCount;
    }

    public void setLiked(final boolean liked) {
        this.mLiked = liked;
    }

    public boolean isLiked() {
        return mLiked;
    }

    public boolean isVip() {
        return mVip;
    }

    public void setVip(final boolean vip) {
        this.mVip = vip;
    }

    public UserStatus getStatus() {
        return mStatus;
    }

    public void setStatus(final UserStatus mStatus) {
        this.mStatus = mStatus;
    }

    @Override
    public boolean equals(final Object o) {
        // Starts true so the same-reference case needs no further check. The instanceof test also
        // rejects null, giving false, and a subclass instance with the same id counts as equal.
        boolean result = true;
        if (this != o) {
            if (o instanceof ParticipantUser) {
                final ParticipantUser that = (ParticipantUser) o;
                result = mId == that.mId;
            } else {
                result = false;
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XORing its high and low halves, which matches equals
        // because both use only the id. For example, id 4294967297 has both halves equal to 1 and
        // hashes to 0.
        return (int) (mId ^ (mId >>> 32));
    }
}
