/*
 * A lunch participant decoded by Gson. It holds an id, rating, name, avatar URL, phone, join
 * request id, unread count, liked and VIP flags, and status. Rating, name and avatar URL also have
 * setters, so code can update them in memory.
 */
package com.azoft.freeforlunch.server.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ServerParticipant implements Serializable {

    private static final long serialVersionUID = 4952984960435858217L;

    @SerializedName("id")
    private long mId;
    @SerializedName("rating")
    private int mRating;
    @SerializedName("name")
    private String mName;
    @SerializedName("avatar_file_url")
    private String mAvatarFileUrl;
    /**
     * Read from the msisdn key, and stays null when the response omits it.
     */
    @SerializedName("msisdn")
    private String mPhone;
    /**
     * Primitive long, so a participant with no join_request_id reads as 0.
     */
    @SerializedName("join_request_id")
    private long mJoinRequestId;
    @SerializedName("new_messages_count")
    private long mNewMessagesCount;
    @SerializedName("liked")
    private boolean mLiked;
    @SerializedName("vip")
    private boolean mVip;

    @SerializedName("status")
    private String mStatus;

    /**
     * id
     */
    public long getId() {
        return mId;
    }

    /**
     * 级
     */
    public int getRating() {
        return mRating;
    }

    /**
     * 的名字
     */
    public String getName() {
        // Returns an empty string instead of null, so a missing name or a call to setName(null)
        // still gives "" and callers need no null check. The other string getters return null as
        // it is.
        return mName == null ? "" : mName;
    }

    /**
     * 头像文件url
     */
    public String getAvatarFileUrl() {
        return mAvatarFileUrl;
    }

    /**
     * 电话号码
     */
    public String getPhone() {
        return mPhone;
    }

    /**
     * 等级
     */
    public void setRating(int rating) {
        mRating = rating;
    }

    /**
     * 名称
     */
    public void setName(String name) {
        mName = name;
    }

    /**
    *头像文件的url
     */
    public void setAvatarFileUrl(String avatarFileUrl) {
        mAvatarFileUrl = avatarFileUrl;
    }

    /**
     * 加入请求id
     */
    public long getJoinRequestId() {
        return mJoinRequestId;
    }

    /**
     * 得到新的消息数量
     */
    public long getNewMessagesCount() {
        return mNewMessagesCount;
    }

    /**
     * 喜欢
     */
    public boolean isLiked() {
        return mLiked;
    }

    /**
     * vip
     */
    public boolean isVip() {
        return mVip;
    }

    public String getStatus() {
        return mStatus;
    }
}
