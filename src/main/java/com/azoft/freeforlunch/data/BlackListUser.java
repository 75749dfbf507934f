/*
 * Holds the name, avatar URL and rating shown for a blocked user, on top of the inherited fields;
 * all three are plain mutable values with no checks.
 */
package com.azoft.freeforlunch.data;

/**
 * One user in the black list.
 */
public class BlackListUser extends MinimalUserData {

    private String mName;
    private String mAvatarFileUrl;
    private int mRating;

    public String getName() {
        return mName;
    }

    public void setName(final String name) {
        mName = name;
    }

    public String getAvatarFileUrl() {
        return mAvatarFileUrl;
    }

    public void setAvatarFileUrl(final String avatarFileUrl) {
        mAvatarFileUrl = avatarFileUrl;
    }

    public int getRating() {
        return mRating;
    }

    public void setRating(final int rating) {
        mRating = rating;
    }
}
