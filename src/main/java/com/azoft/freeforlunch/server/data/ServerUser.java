/*
 * Full user profile decoded by Gson. It holds an id, rating, name, three image URLs, friend
 * status, a social network list, phone, request balances and counters, liked and VIP flags, and
 * status. PendingRequest, ServerComment, ServerLunch and ServerPost nest it. Setters for id,
 * rating, name, avatar URL, friend status and social networks let code change a profile in memory,
 * and the rest is read-only.
 */
package com.azoft.freeforlunch.server.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ServerUser implements Serializable {

    private static final long serialVersionUID = 4952984960435858217L;

    @SerializedName("id")
    private long mId;
    @SerializedName("rating")
    private int mRating;
    @SerializedName("name")
    private String mName;
    @SerializedName("photo_file_url")
    private String mPhotoFileUrl;
    @SerializedName("avatar_file_url")
    private String mAvatarFileUrl;
    @SerializedName("icon_file_url")
    private String mIconFileUrl;
    @SerializedName("friend_status")
    private String mFriendStatus;
    /**
     * A list of plain strings from social_networks, null when the key is absent. setSocialNetwork
     * stores the given list reference as it is, without copying.
     */
    @SerializedName("social_networks")
    private List<String> mSocialNetwork;
    @SerializedName("msisdn")
    private String mPhone;
    /**
     * balance_req and balance_free_req are separate primitive ints, also found on
     * ServerUserBalance; a missing key reads as 0.
     */
    @SerializedName("balance_req")
    private int mBalanceReq;
    /**
     * join_req_count is a third counter, read apart from the two balances; nothing in this class
     * ties them together.
     */
    @SerializedName("join_req_count")
    private int mJoinReqCount;
    @SerializedName("balance_free_req")
    private int mBalanceFreeReq;
    @SerializedName("liked")
    private boolean mLiked;
    @SerializedName("new_messages_count")
    private int mNewMessagesCount;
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
        // Returns an empty string for a null name, so after setName(null), or with no name key,
        // getName gives "". The other string getters return null.
        return mName == null ? "" : mName;
    }

    /**
     * 照片文件url
     */
    public String getPhotoFileUrl() {
        return mPhotoFileUrl;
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
     * 朋友的身份
     */
    public String getFriendStatus() {
        return mFriendStatus;
    }

    /**
     * 社交网络
     */
    public List<String> getSocialNetwork() {
        return mSocialNetwork;
    }

    /**
     * id
     */
    public void setId(long id) {
        // Lets code set the id, for example on a profile it builds itself rather than decodes.
        mId = id;
    }

    /**
     * 电话号码
     */
    public String getPhone() {
        return mPhone;
    }

    /**
     * balancereq
     */
    public int getBalanceReq() {
        return mBalanceReq;
    }

    /**
     * 加入req计数
     */
    public int getJoinReqCount() {
        return mJoinReqCount;
    }

    /**
     * 免费的balancereq
     */
    public int getBalanceFreeReq() {
        return mBalanceFreeReq;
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
     * 头像文件的url
     */
    public void setAvatarFileUrl(String avatarFileUrl) {
        mAvatarFileUrl = avatarFileUrl;
    }

    /**
     * 朋友的身份
     */
    public void setFriendStatus(String friendStatus) {
        mFriendStatus = friendStatus;
    }

    /**
     * 社交网络
     */
    public void setSocialNetwork(List<String> socialNetwork) {
        mSocialNetwork = socialNetwork;
    }

    /**
     * 喜欢
     */
    public boolean isLiked() {
        return mLiked;
    }

    /**
     * 得到新的消息数量
     */
    public int getNewMessagesCount() {
        return mNewMessagesCount;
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
