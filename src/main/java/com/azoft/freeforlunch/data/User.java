/*
 * Extends the minimal user data with display fields, friendship and like state, and the list of
 * linked sign-in methods. Users are equal and hash by the inherited id alone but sort by name
 * ignoring case, so sorted order and equality use different keys.
 */
package com.azoft.freeforlunch.data;

import android.support.annotation.NonNull;

import com.azoft.freeforlunch.R;

import java.util.List;

public class User extends MinimalUserData implements Comparable<User> {

    /**
     * Changing this value stops previously serialized User instances from deserializing.
     */
    private static final long serialVersionUID = 905544716400041328L;

    private String mName;
    private int mRating;
    private String mAvatarFileUrl;
    private String mPhotoFileUrl;
    private String mIconFileUrl;
    private boolean mIsPending;
    private long mRequestId;
    private long mCreateDate;
    private FriendStatus mFriendStatus;
    private boolean mLiked;
    private List<SocialNetworks> mSocialNetwork;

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

    public String getPhotoFileUrl() {
        return mPhotoFileUrl;
    }

    public void setPhotoFileUrl(final String mPhotoFileUrl) {
        this.mPhotoFileUrl = mPhotoFileUrl;
    }

    public String getIconFileUrl() {
        return mIconFileUrl;
    }

    public void setIconFileUrl(final String mIconFileUrl) {
        this.mIconFileUrl = mIconFileUrl;
    }

    public String getName() {
        return mName;
    }

    public void setName(final String mName) {
        this.mName = mName;
    }


    public void setPending(final boolean mIsPending) {
        this.mIsPending = mIsPending;
    }

    public boolean isPending() {
        return mIsPending;
    }

    public long getRequestId() {
        return mRequestId;
    }

    public void setRequestId(final long mRequestId) {
        this.mRequestId = mRequestId;
    }

    public long getCreateDate() {
        return mCreateDate;
    }

    public void setCreateDate(final long mCreateDate) {
        this.mCreateDate = mCreateDate;
    }

    public FriendStatus getFriendStatus() {
        return mFriendStatus;
    }

    public void setFriendStatus(final FriendStatus mFriendStatus) {
        this.mFriendStatus = mFriendStatus;
    }

    public List<SocialNetworks> getSocialNetwork() {
        return mSocialNetwork;
    }

    public void setSocialNetwork(final List<SocialNetworks> mSocialNetwork) {
        this.mSocialNetwork = mSocialNetwork;
    }

    public void setLiked(final boolean liked) {
        this.mLiked = liked;
    }

    public boolean isLiked() {
        return mLiked;
    }

    @Override
    public boolean equals(final Object o) {
        // Compares only the inherited mId. Starting from true lets the same-reference case return
        // at once, and instanceof rejects null and non-users.
        boolean result = true;
        if (this != o) {
            if (o instanceof User) {
                final User that = (User) o;
                result = mId == that.mId;
            } else {
                result = false;
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XORing its high and low halves, consistent with
        // equals. Id 1 hashes to 1, and id 4294967296 also hashes to 1, since its high half is 1
        // and its low half is 0.
        return (int) (mId ^ (mId >>> 32));
    }

    @Override
    public int compareTo(@NonNull final User another) {
        // Orders by name regardless of case, so abc and ABC compare as 0 even when their ids
        // differ. A null name on either side throws NullPointerException.
        return getName().compareToIgnoreCase(another.getName());
    }

    public enum FriendStatus {
        NONE,
        PENDING,
        FRIEND,
        EMPTY
    }

    public enum SocialNetworks {
        /**
         * Each constant stores the drawable resource id of its icon in drawableId, fixed when the
         * constant is created.
         */
        FB(R.drawable.ic_reg_fb),
        VK(R.drawable.ic_reg_vk),
        TW(R.drawable.ic_reg_tweet),
        PHONE(R.drawable.ic_reg_sms),
        ;

        public final int drawableId;

        SocialNetworks(final int drawableId) {
            this.drawableId = drawableId;
        }
    }
}
