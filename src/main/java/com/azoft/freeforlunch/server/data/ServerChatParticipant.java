/*
 * Profile of a chat participant, decoded by Gson from the nested participant object of a chat. It
 * holds an id, rating, name, VIP flag, status and two image URLs, all read-only.
 */
package com.azoft.freeforlunch.server.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ServerChatParticipant implements Serializable {

    private static final long serialVersionUID = 9125459423718465652L;

    @SerializedName("id")
    private long mId;
    @SerializedName("rating")
    private int mRating;
    @SerializedName("name")
    private String mName;
    /**
     * Primitive boolean, so a missing vip key reads as false and cannot be told apart from a
     * non-VIP user.
     */
    @SerializedName("vip")
    private boolean mVip;

    @SerializedName("status")
    private String mStatus;
    @SerializedName("avatar_file_url")
    private String mAvatarFileUrl;

    @SerializedName("icon_file_url")
    private String mIconFileUrl;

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
     * 头像文件url
     */
    public String getAvatarFileUrl() {
        return mAvatarFileUrl;
    }

    /**
     * icon文件url
     */
    public String getIconFileUrl() {
        return mIconFileUrl;
    }

    /**
     * Unlike ServerUser and ServerParticipant, this returns null rather than an empty string when
     * the name key is missing.
     */
    public String getName() {
        return mName;
    }

    public boolean isVip() {
        return mVip;
    }

    public String getStatus() {
        return mStatus;
    }
}
