/*
 * One lunch event as the server sends it, filled by Gson with no setters. It holds an id,
 * description, start time, visibility, place, coordinates and address, counts of requests,
 * participants and unread messages, a type, a distance, the owner as a nested ServerUser, and two
 * flags. Start date, city id and distance are boxed Long and read as null when absent, while the
 * coordinates and counts are primitives and read as 0.
 */
package com.azoft.freeforlunch.server.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ServerLunch implements Serializable {

    private static final long serialVersionUID = 3925771166243792254L;

    @SerializedName("id")
    private long mId;
    @SerializedName("description")
    private String mDescription;
    @SerializedName("start_date")
    private Long mStartDate;
    @SerializedName("visibility")
    private String mVisibility;
    /**
     * Primitive doubles, unlike ServerLocation, so a lunch without coordinates reads as 0.0, 0.0
     * and cannot be told apart from that point.
     */
    @SerializedName("loc_lat")
    private double mLat;
    @SerializedName("loc_lng")
    private double mLng;
    @SerializedName("place_name")
    private String mPlaceName;
    /**
     * Holds only the city id from loc_city_id, not a ServerCity object; it is null when the key is
     * absent.
     */
    @SerializedName("loc_city_id")
    private Long mLocCity;
    @SerializedName("loc_address")
    private String mLocAddress;
    @SerializedName("requests_count")
    private long mRequestsCount;
    @SerializedName("participants_count")
    private long mParticipantsCount;
    @SerializedName("new_messages_count")
    private long mNewMessagesCount;
    @SerializedName("type")
    private String mType;
    /**
     * Boxed, so it is null when the response carries no distance; unboxing it unchecked throws
     * NullPointerException.
     */
    @SerializedName("distance")
    private Long mDistance;
    @SerializedName("owner")
    private ServerUser mServerUser;

    /**
     * Both flags are primitive booleans, so a missing join_permission or has_private_invitation
     * reads as false.
     */
    @SerializedName("join_permission")
    private boolean mJoinPermission;

    @SerializedName("has_private_invitation")
    private boolean mPrivateInvitation;

    /**
     * id
     */
    public long getId() {
        return mId;
    }

    /**
     * 描述
     */
    public String getDescription() {
        return mDescription;
    }

    /**
     * 开始日期
     */
    public Long getStartDate() {
        return mStartDate;
    }

    /**
     * 可见度
     */
    public String getVisibility() {
        return mVisibility;
    }

    /**
     * lat
     */
    public double getLat() {
        return mLat;
    }

    /**
     * lng
     */
    public double getLng() {
        return mLng;
    }

    /**
     * 地点名称
     */
    public String getPlaceName() {
        return mPlaceName;
    }

    /**
     * loc城市
     */
    public Long getLocCity() {
        return mLocCity;
    }

    /**
     * loc地址
     */
    public String getLocAddress() {
        return mLocAddress;
    }

    /**
     * 服务器用户
     */
    public ServerUser getServerUser() {
        return mServerUser;
    }

    /**
     * 距离
     */
    public Long getDistance() {
        return mDistance;
    }

    /**
     * 得到新的消息数量
     */
    public long getNewMessagesCount() {
        return mNewMessagesCount;
    }

    /**
     * 获取参与者计数
     */
    public long getParticipantsCount() {
        return mParticipantsCount;
    }

    /**
     * 类型
     */
    public String getType() {
        return mType;
    }

    public boolean isJoinPermission() {
        return mJoinPermission;
    }

    public long getRequestsCount() {
        return mRequestsCount;
    }

    /**
     * 私人邀请
     */
    public boolean isPrivateInvitation() {
        return mPrivateInvitation;
    }
}
