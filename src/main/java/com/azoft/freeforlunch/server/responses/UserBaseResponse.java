/*
 * Carries a user record parsed by Gson, with each field bound to the JSON key in its annotation
 * and returned unchanged by its getter. There are no setters, so values come only from parsing. It
 * shares most keys with ProfileBaseResponse and adds icon_file_url, status, location and
 * private_invitations. Absent keys leave numbers at 0, booleans false, and objects, strings and
 * lists null, so callers must check references before use.
 */
package com.azoft.freeforlunch.server.responses;

import com.azoft.freeforlunch.server.data.ServerFile;
import com.azoft.freeforlunch.server.data.ServerLocation;
import com.azoft.freeforlunch.server.data.ServerUserGift;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserBaseResponse extends BaseResponse {

    /**
     * default serialVersionUID
     */
    private static final long serialVersionUID = 301344401466167746L;

    @SerializedName("id")
    private long mId;

    @SerializedName("name")
    private String mName;

    @SerializedName("city_id")
    private long mCityId;

    @SerializedName("balance_req")
    private int mBalanceReq;

    @SerializedName("join_req_count")
    private int mJoinReqCount;

    @SerializedName("gender")
    private String mGender;

    @SerializedName("photo_file_id")
    private long mPhotoFileId;

    @SerializedName("photo_file_url")
    private String mPhotoFileUrl;

    /**
     * Of the two user classes, only this one reads icon_file_url; ProfileBaseResponse exposes
     * photo and avatar URLs but no icon URL.
     */
    @SerializedName("icon_file_url")
    private String mIconFileUrl;

    @SerializedName("avatar_file_id")
    private long mAvatarFileId;

    @SerializedName("avatar_file_url")
    private String mAvatarFileUrl;

    @SerializedName("balance_free_req")
    private int mBalanceFreeReq;

    @SerializedName("description")
    private String mDescription;

    @SerializedName("rating")
    private int mRating;

    @SerializedName("msisdn")
    private String mPhone;

    @SerializedName("vk_link")
    private String mVkLink;

    @SerializedName("fb_link")
    private String mFbLink;

    @SerializedName("tw_link")
    private String mTwLink;

    /**
     * Boxed, so an absent birth_date is null; auto-unboxing it into a long without a null check
     * throws NullPointerException.
     */
    @SerializedName("birth_date")
    private Long mBirthDate;

    @SerializedName("friend_status")
    private String mFriendStatus;

    /**
     * Null when files is absent. getPhotoFiles and getUserGifts return the stored lists
     * themselves, so changes made through them alter this object.
     */
    @SerializedName("files")
    private List<ServerFile> mPhotoFiles;

    @SerializedName("vip")
    private boolean mVip;

    @SerializedName("gifts")
    private List<ServerUserGift> mUserGifts;

    /**
     * Kept as the raw string from status. No values are checked here, so any text the server sends
     * passes through unchanged.
     */
    @SerializedName("status")
    private String mStatus;

    /**
     * A nested ServerLocation object parsed from location. It is null if the key is missing, so
     * check it before reading its members.
     */
    @SerializedName("location")
    private ServerLocation mServerLocation;

    /**
     * Bound to the private_invitations key and read through isInvitation. It is false both when
     * the server sends false and when the key is absent.
     */
    @SerializedName("private_invitations")
    private boolean mInvitation;

    public long getId() {
        return this.mId;
    }

    public String getName() {
        return this.mName;
    }

    public int getBalanceReq() {
        return this.mBalanceReq;
    }

    public int getJoinReqCount() {
        return this.mJoinReqCount;
    }

    public String getGender() {
        return this.mGender;
    }

    public long getPhotoFileId() {
        return this.mPhotoFileId;
    }

    public String getPhotoFileUrl() {
        return this.mPhotoFileUrl;
    }

    public String getIconFileUrl() {
        return this.mIconFileUrl;
    }

    public int getBalanceFreeReq() {
        return this.mBalanceFreeReq;
    }

    public String getDescription() {
        return this.mDescription;
    }

    public int getRating() {
        return this.mRating;
    }

    public String getPhone() {
        return this.mPhone;
    }

    public long getAvatarFileId() {
        return this.mAvatarFileId;
    }

    public String getAvatarFileUrl() {
        return this.mAvatarFileUrl;
    }

    public String getVkLink() {
        return this.mVkLink;
    }

    public String getFbLink() {
        return this.mFbLink;
    }

    public String getTwLink() {
        return this.mTwLink;
    }

    public String getFriendStatus() {
        return this.mFriendStatus;
    }

    public Long getBirthDate() {
        return this.mBirthDate;
    }

    public long getCityId() {
        return this.mCityId;
    }

    public ServerLocation getServerLocation() {
        return this.mServerLocation;
    }

    public boolean isInvitation() {
        return this.mInvitation;
    }

    public boolean isVip() {
        return this.mVip;
    }

    public List<ServerFile> getPhotoFiles() {
        return this.mPhotoFiles;
    }

    public List<ServerUserGift> getUserGifts() {
        return mUserGifts;
    }

    public String getStatus() {
        return this.mStatus;
    }

}
