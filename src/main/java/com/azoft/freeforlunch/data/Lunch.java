/*
 * Client model of one lunch: place and coordinates, start time, visibility, counters, the owner,
 * and the current user's relation to the lunch as a LunchType. Identity rests on the numeric id
 * alone. equals and hashCode ignore every other field, so two instances with the same id but
 * different details are equal and collapse into one in hash sets. isBackwardLunchVisible is
 * derived from the type.
 */
package com.azoft.freeforlunch.data;

import android.support.annotation.NonNull;

import com.azoft.freeforlunch.database.City;

import java.io.Serializable;

import net.time4j.PlainTimestamp;

public class Lunch implements Serializable {

    private static final long serialVersionUID = -4201368693953501283L;

    /**
     * Only field used by equals and hashCode.
     */
    private long mId;
    private String mDescription;
    private PlainTimestamp mStartDate;

    private boolean mOnlyForFriends;

    private double mLat;
    private double mLng;
    private String mPlaceName;

    private City mLocCity;
    private String mLocAddress;

    /**
     * A boxed Long, so it is null until set, whereas the primitive counters below start at 0.
     */
    private Long mDistance;

    private long mLikesCount;
    private long mNewMessagesCount;
    private long mParticipantsCount;

    private boolean mLiked;
    private boolean mPrivateInvitation;

    /**
     * Starts null although its getter and setter are annotated NonNull, so setOwnerUser must run
     * before code relies on getOwnerUser.
     */
    private User mOwnerUser;

    /**
     * Null until set; in that case isBackwardLunchVisible returns false.
     */
    private LunchType mType;
    private UserBalance mUserBalance;

    private boolean mJoinPermission;
    private long mRequestsCount;

    @NonNull
    public User getOwnerUser() {
        return mOwnerUser;
    }

    public void setOwnerUser(@NonNull User ownerUser) {
        mOwnerUser = ownerUser;
    }

    public void setUserBalance(@NonNull UserBalance userBalance) {
        mUserBalance = userBalance;
    }

    @NonNull
    public UserBalance getUserBalance() {
        return mUserBalance;
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        this.mId = id;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }

    public PlainTimestamp getStartDate() {
        return mStartDate;
    }

    public void setStartDate(PlainTimestamp startDate) {
        this.mStartDate = startDate;
    }

    public boolean isOnlyForFriends() {
        return mOnlyForFriends;
    }

    public void setOnlyForFriends(boolean onlyForFriends) {
        this.mOnlyForFriends = onlyForFriends;
    }

    public double getLat() {
        return mLat;
    }

    public void setLat(double lat) {
        this.mLat = lat;
    }

    public double getLng() {
        return mLng;
    }

    public void setLng(double lng) {
        this.mLng = lng;
    }

    public String getPlaceName() {
        return mPlaceName;
    }

    public void setPlaceName(String placeName) {
        this.mPlaceName = placeName;
    }

    public City getLocCity() {
        return mLocCity;
    }

    public void setLocCity(City locCity) {
        this.mLocCity = locCity;
    }

    public String getLocAddress() {
        return mLocAddress;
    }

    public void setLocAddress(String locAddress) {
        this.mLocAddress = locAddress;
    }

    public Long getDistance() {
        return mDistance;
    }

    public void setDistance(Long distance) {
        this.mDistance = distance;
    }

    public long getLikesCount() {
        return mLikesCount;
    }

    public void setLikesCount(long likesCount) {
        this.mLikesCount = likesCount;
    }

    public long getNewMessagesCount() {
        return mNewMessagesCount;
    }

    public void setNewMessagesCount(long newMessagesCount) {
        this.mNewMessagesCount = newMessagesCount;
    }

    public long getParticipantsCount() {
        return mParticipantsCount;
    }

    public void setParticipantsCount(long participantsCount) {
        this.mParticipantsCount = participantsCount;
    }

    public LunchType getType() {
        return mType;
    }

    public void setType(LunchType type) {
        mType = type;
    }

    public boolean isJoinPermission() {
        return mJoinPermission;
    }

    public void setJoinPermission(boolean joinPermission) {
        this.mJoinPermission = joinPermission;
    }

    public long getRequestsCount() {
        return mRequestsCount;
    }

    public void setRequestsCount(long requestsCount) {
        this.mRequestsCount = requestsCount;
    }

    public boolean isBackwardLunchVisible() {
        // Enum constants can be compared with ==; PENDING, OTHER and an unset null type all give
        // false.
        return mType == LunchType.OWNER || mType == LunchType.PARTICIPANT;
    }

    public boolean isLiked() {
        return mLiked;
    }

    public void setLiked(boolean liked) {
        this.mLiked = liked;
    }

    public boolean isPrivateInvitation() {
        return mPrivateInvitation;
    }

    public void setPrivateInvitation(boolean privateInvitation) {
        this.mPrivateInvitation = privateInvitation;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof also accepts subclasses, and a null argument fails it and returns false.
        if (!(o instanceof Lunch)) return false;
        Lunch lunch = (Lunch) o;
        return mId == lunch.mId;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XOR of its halves; for example, id 1 gives 1, and so
        // does id 4294967297 (high 1, low 1) after the cast.
        return (int) (mId ^ (mId >>> 32));
    }

    public enum LunchType {
        OWNER("OWNER"),
        PARTICIPANT("PARTICIPANT"),
        PENDING("PENDING"),
        /**
         * name() gives OTHER, while the server string is GUEST.
         */
        OTHER("GUEST");

        /**
         * String used for this type on the server side, which differs from name() only for OTHER.
         */
        public final String mServerName;

        LunchType(String serverName) {
            this.mServerName = serverName;
        }
    }
}
