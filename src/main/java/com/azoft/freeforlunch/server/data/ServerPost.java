/*
 * One feed post decoded by Gson. It holds an id, status, creation time, text, city id, counts of
 * likes and comments, the author as a ServerUser, an attached ServerFile, a list of ServerComment
 * and a like flag.
 */
package com.azoft.freeforlunch.server.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ServerPost implements Serializable {

    private static final long serialVersionUID = 9102155071364585547L;

    @SerializedName("id")
    private long mId;
    @SerializedName("status")
    private String mStatus;
    @SerializedName("create_date")
    private long mCreateDate;
    @SerializedName("text")
    private String mText;
    @SerializedName("city_id")
    private long mCityId;
    /**
     * The counts are their own keys, not the size of the comments list, so getCommentsCount can
     * differ from getServerComments().size().
     */
    @SerializedName("likes_count")
    private int mLikesCount;
    @SerializedName("comments_count")
    private int mCommentsCount;

    @SerializedName("user")
    private ServerUser mServerUser;
    @SerializedName("file")
    private ServerFile mServerFile;
    /**
     * Null when the comments key is absent; Gson does not supply an empty list.
     */
    @SerializedName("comments")
    private List<ServerComment> mServerComments;
    /**
     * Primitive boolean under the key like, so a missing key reads as false.
     */
    @SerializedName("like")
    private boolean mLike;

    /**
     * id
     */
    public long getId() {
        return mId;
    }

    /**
     * 喜欢计数
     */
    public int getLikesCount() {
        return mLikesCount;
    }

    /**
     * 是否点赞
     */
    public boolean isLike() {
        return mLike;
    }

    /**
     * 注释计数
     */
    public int getCommentsCount() {
        return mCommentsCount;
    }

    /**
     * 文字
     */
    public String getText() {
        return mText;
    }

    /**
     * 创建日期
     */
    public long getCreateDate() {
        return mCreateDate;
    }

    /**
     * 状态
     */
    public String getStatus() {
        return mStatus;
    }

    /**
     * 城市id
     */
    public long getCityId() {
        return mCityId;
    }

    /**
     * 获取服务器中的文件
     */
    public ServerFile getServerFile() {
        return mServerFile;
    }

    /**
     * 服务器用户
     */
    public ServerUser getServerUser() {
        return mServerUser;
    }

    /**
     * 获取服务器注释
     */
    public List<ServerComment> getServerComments() {
        return mServerComments;
    }
}
