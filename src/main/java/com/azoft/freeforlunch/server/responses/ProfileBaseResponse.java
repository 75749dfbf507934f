/*
 * Carries a user profile parsed by Gson. Each field takes the JSON value under its SerializedName
 * key, and each getter returns that field unchanged; with no setters, values come only from
 * parsing. Absent keys leave primitives at 0 or false and references at null, so a missing count
 * cannot be told apart from a real zero. The files and gifts keys arrive as lists of ServerFile
 * and ServerUserGift. UserBaseResponse repeats most of these keys but lacks date_next_free_req,
 * is_valid and the two demo_vip keys, and adds icon, status, location and invitation fields.
 */
package com.azoft.freeforlunch.server.responses;

import com.azoft.freeforlunch.server.data.ServerFile;
import com.azoft.freeforlunch.server.data.ServerUserGift;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ProfileBaseResponse extends BaseResponse {

    /**
     * default serialVersionUID
     */
    private static final long serialVersionUID = 1864882599067416240L;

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

    @SerializedName("date_next_free_req")
    private long mNextFreeReqDate;

    @SerializedName("gender")
    private String mGender;

    @SerializedName("photo_file_id")
    private long mPhotoFileId;

    @SerializedName("photo_file_url")
    private String mPhotoFileUrl;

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

    /**
     * Read from the msisdn key and exposed as getPhone, so the JSON name appears only in this
     * annotation.
     */
    @SerializedName("msisdn")
    private String mPhone;

    @SerializedName("vk_link")
    private String mVkLink;

    @SerializedName("fb_link")
    private String mFbLink;

    @SerializedName("tw_link")
    private String mTwLink;

    /**
     * Boxed Long, so a missing or null birth_date stays null rather than 0. A caller that unboxes
     * it into a long without a null check throws NullPointerException.
     */
    @SerializedName("birth_date")
    private Long mBirthDate;

    @SerializedName("friend_status")
    private String mFriendStatus;

    @SerializedName("is_valid")
    private boolean mValid;

    /**
     * Gson fills this with a new list when the key holds an array and leaves it null when the key
     * is absent. getPhotoFiles and getUserGifts hand out the field itself, so a caller's edits to
     * the list change this response.
     */
    @SerializedName("files")
    private List<ServerFile> mPhotoFiles;

    @SerializedName("vip")
    private boolean mVip;

    @SerializedName("gifts")
    private List<ServerUserGift> mUserGifts;

    /**
     * demo_vip_accepted and demo_vip_offered feed isWeekVipBought and isWeekVipOffered; the getter
     * names do not match the keys.
     */
    @SerializedName("demo_vip_accepted")
    private boolean mWeekVipBought;

    @SerializedName("demo_vip_offered")
    private boolean mWeekVipOffered;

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

    public long getNextFreeReqDate() {
        return this.mNextFreeReqDate;
    }

    public boolean isValid() {
        return this.mValid;
    }

    public List<ServerFile> getPhotoFiles() {
        return this.mPhotoFiles;
    }

    public boolean isVip() {
        return this.mVip;
    }

    public List<ServerUserGift> getUserGifts() {
        return this.mUserGifts;
    }

    public boolean isWeekVipBought() {
        return this.mWeekVipBought;
    }

    public boolean isWeekVipOffered() {
        return this.mWeekVipOffered;
    }
}
