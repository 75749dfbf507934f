/*
 * Holds one user record as Gson reads it from a server JSON object. Each field is filled from the
 * key named in its @SerializedName annotation and returned by a plain getter. The class has no
 * setters or constructor arguments, so deserialization is the only way fields get values. A key
 * missing from the JSON leaves the Java default: 0 for the long and int fields, false for the
 * flags and null for the strings.
 */
package com.azoft.freeforlunch.server.data;

import com.google.gson.annotations.SerializedName;

public class ServerUserForMap {

    @SerializedName("id")
    private long mId;
    @SerializedName("name")
    private String mName;
    @SerializedName("photo_file_id")
    private long mPhotoFileId;
    @SerializedName("photo_file_url")
    private String mPhotoFileUrl;
    @SerializedName("description")
    private String mDescription;
    @SerializedName("rating")
    private int mRating;
    @SerializedName("avatar_file_id")
    private long mAvatarFileId;
    @SerializedName("avatar_file_url")
    private String mAvatarFileUrl;
    @SerializedName("icon_file_id")
    private long mIconFileId;
    @SerializedName("icon_file_url")
    private String mIconFileUrl;
    @SerializedName("friend_status")
    private String mFriendStatus;
    /**
     * Boxed, so a missing birth_date stays null instead of becoming 0, and callers of getBirthDate
     * must handle null.
     */
    @SerializedName("birth_date")
    private Long mBirthDate;
    @SerializedName("city_id")
    private long mCityId;
    /**
     * Read from the private_invitations key and returned by isInvitation.
     */
    @SerializedName("private_invitations")
    private boolean mInvitation;
    @SerializedName("vip")
    private boolean mVip;
    /**
     * Boxed like mBirthDate, so getGiftsCount can return null when gift_count is absent, and
     * unboxing that result directly would throw NullPointerException.
     */
    @SerializedName("gift_count")
    private Integer mGiftsCount;
    @SerializedName("status")
    private String mStatus;

    public long getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public long getPhotoFileId() {
        return mPhotoFileId;
    }

    public String getPhotoFileUrl() {
        return mPhotoFileUrl;
    }

    public String getDescription() {
        return mDescription;
    }

    public int getRating() {
        return mRating;
    }

    public long getAvatarFileId() {
        return mAvatarFileId;
    }

    public String getAvatarFileUrl() {
        return mAvatarFileUrl;
    }

    public long getIconFileId() {
        return mIconFileId;
    }

    public String getIconFileUrl() {
        return mIconFileUrl;
    }

    public String getFriendStatus() {
        return mFriendStatus;
    }

    public Long getBirthDate() {
        return mBirthDate;
    }

    public long getCityId() {
        return mCityId;
    }

    public boolean isInvitation() {
        return mInvitation;
    }

    public boolean isVip() {
        return mVip;
    }

    public Integer getGiftsCount() {
        return mGiftsCount;
    }

    public String getStatus() {
        return mStatus;
    }
}
