/*
 * Full details of one lunch event: its title, time, place and coordinates, the owner, the
 * participants and pending users, the current user's balance, and a set of flags.
 */
package com.azoft.freeforlunch.server.responses;

import com.azoft.freeforlunch.server.data.ServerParticipant;
import com.azoft.freeforlunch.server.data.ServerUser;
import com.azoft.freeforlunch.server.data.ServerUserBalance;
import com.google.gson.annotations.SerializedName;

public class LunchDetailsResponse extends BaseResponse {

    private static final long serialVersionUID = -3779419057685126025L;

    @SerializedName ("id")
    private long mId;

    @SerializedName ("title")
    private String mTitle;

    @SerializedName ("description")
    private String mDescription;

    /**
     * Boxed Long, so a missing or null start date reads as null instead of 0. Callers must check
     * for null before they unbox it.
     */
    @SerializedName ("start_date")
    private Long mStartDate;

    @SerializedName ("visibility")
    private String mVisibility;

    /**
     * The coordinates are primitive doubles, so a missing location reads as 0.0 and cannot be told
     * apart from a real zero.
     */
    @SerializedName ("loc_lat")
    private double mLat;

    @SerializedName ("loc_lng")
    private double mLng;

    @SerializedName ("place_name")
    private String mPlaceName;

    /**
     * Boxed Long like the start date, so a missing city gives null.
     */
    @SerializedName ("loc_city_id")
    private Long mLocCity;

    @SerializedName ("loc_address")
    private String mLocAddress;

    @SerializedName ("owner")
    private ServerUser mServerUser;

    @SerializedName ("likes_count")
    private long mLikesCount;

    @SerializedName ("type")
    private String mType;

    /**
     * Stays false when the key is absent.
     */
    @SerializedName ("join_permission")
    private boolean mJoinPermission;

    /**
     * Gson builds these arrays from the JSON arrays. The field stays null when its key is missing,
     * so check it before reading the length.
     */
    @SerializedName ("participants")
    private ServerParticipant[] mParticipants;

    @SerializedName ("pending_users")
    private ServerParticipant[] mPendingParticipants;

    /**
     * Maps the "user" key to a balance object, not to a plain user.
     */
    @SerializedName ("user")
    private ServerUserBalance mServerUserBalance;

    /**
     * Comes from the server separately and is not the length of mParticipants, so the two can
     * differ.
     */
    @SerializedName ("participants_count")
    private int mParticipantsCount;

    /**
     * Maps "has_private_invitation" and stays false when that key is missing.
     */
    @SerializedName ("has_private_invitation")
    private boolean mPrivateInvitation;

    public long getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public Long getStartDate() {
        return mStartDate;
    }

    public String getVisibility() {
        return mVisibility;
    }

    public double getLat() {
        return mLat;
    }

    public double getLng() {
        return mLng;
    }

    public String getPlaceName() {
        return mPlaceName;
    }

    public Long getLocCity() {
        return mLocCity;
    }

    public String getLocAddress() {
        return mLocAddress;
    }

    public ServerUser getServerUser() {
        return mServerUser;
    }

    public long getLikesCount() {
        return mLikesCount;
    }

    public String getType() {
        return mType;
    }

    public boolean isJoinPermission() {
        return mJoinPermission;
    }

    /**
     * Returns the array Gson created. Writing to its elements changes this response's data.
     */
    public ServerParticipant[] getParticipants() {
        return mParticipants;
    }

    /**
     * Returns null when "pending_users" was not sent.
     */
    public ServerParticipant[] getPendingParticipants() {
        return mPendingParticipants;
    }

    public ServerUserBalance getServerUserBalance() {
        return mServerUserBalance;
    }

    public int getParticipantsCount() {
        return mParticipantsCount;
    }

    public boolean isPrivateInvitation() {
        return mPrivateInvitation;
    }
}
