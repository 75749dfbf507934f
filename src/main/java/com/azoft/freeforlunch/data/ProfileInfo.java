/*
 * Holds a serializable summary of a user's profile: identity, name, rating, avatar address, a VIP
 * flag, event and friend counters, and gift totals. Only the gift fields have derived views:
 * isNewGifts and getGifts compute from the total and new-gift counts. Every other member is a
 * plain accessor.
 */
package com.azoft.freeforlunch.data;

import java.io.Serializable;

public class ProfileInfo implements Serializable {
    private static final long serialVersionUID = -5052540430837200109L;
    private long mId;
    private String mName;
    private int mRating;
    private String mAvatarFileUrl;
    private boolean mVip;
    private long mOwnerEventsCount;
    private long mParticipantEventsCount;
    private long mCreatedEventsCount;
    private long mFriendsCount;
    private int mGiftsCount;
    private int mNewGifts;

    public long getOwnerEventsCount() {
        return mOwnerEventsCount;
    }

    public void setOwnerEventsCount(final long mOwnerEventsCount) {
        this.mOwnerEventsCount = mOwnerEventsCount;
    }

    public long getParticipantEventsCount() {
        return mParticipantEventsCount;
    }

    public void setParticipantEventsCount(final long mParticipantEventsCount) {
        this.mParticipantEventsCount = mParticipantEventsCount;
    }

    public long getCreatedEventsCount() {
        return mCreatedEventsCount;
    }

    public void setCreatedEventsCount(final long mCreatedEventsCount) {
        this.mCreatedEventsCount = mCreatedEventsCount;
    }

    public long getFriendsCount() {
        return mFriendsCount;
    }

    public void setFriendsCount(final long mFriendsCount) {
        this.mFriendsCount = mFriendsCount;
    }

    public long getId() {
        return mId;
    }

    public void setId(final long mId) {
        this.mId = mId;
    }

    public String getName() {
        return mName;
    }

    public void setName(final String mName) {
        this.mName = mName;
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

    public boolean isVip() {
        return mVip;
    }

    public void setVip(final boolean vip) {
        this.mVip = vip;
    }

    public void setGiftsCount(int giftsCount) {
        mGiftsCount = giftsCount;
    }

    /**
     * Treats any nonzero count as having new gifts, which matches the condition getGifts uses to
     * pick its format.
     */
    public boolean isNewGifts() {
        return mNewGifts != 0;
    }

    public void setNewGifts(final int newGifts) {
        this.mNewGifts = newGifts;
    }

    public int getGiftsCount() {
        return mGiftsCount;
    }

    public int getNewGifts() {
        return mNewGifts;
    }

    public String getGifts() {
        // When there are new gifts, splits the total into already-seen and new ones: 10 gifts of
        // which 3 are new returns 7+3. With no new gifts it returns just the total, such as 10.
        // The subtraction treats the total as including the new gifts.
        return mNewGifts != 0 ? (mGiftsCount - mNewGifts) + "+" + mNewGifts : String.valueOf(mGiftsCount);
    }
}
