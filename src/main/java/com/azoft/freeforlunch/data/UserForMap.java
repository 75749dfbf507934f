/*
 * Holds one user's data for display on a map, extending MinimalUserData with profile text, file
 * ids and urls for photo, avatar and icon, social links, balances, city, gallery and gifts, and an
 * optional coordinate pair. Callers are expected to call isUserVisibleOnMap before getLocation,
 * because the location is built from two nullable Double fields. The gift count prefers a total
 * set explicitly over the size of the loaded gift list. Equality and hashing add the name to
 * whatever MinimalUserData already compares.
 */
package com.azoft.freeforlunch.data;

import android.text.TextUtils;

import com.azoft.freeforlunch.database.City;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class UserForMap extends MinimalUserData {

    private static final long serialVersionUID = -8884486244140377185L;
    private String mToken;
    private String mName;
    private long mPhotoFileId;
    private String mPhotoFileUrl;
    private String mDescription;
    private int mRating;
    private long mAvatarFileId;
    private String mAvatarFileUrl;
    private long mIconFileId;
    private String mIconFileUrl;
    private User.FriendStatus mFriendStatus;
    private City mCity;
    private long mCityId;
    private Long mBirthDate;
    private boolean mInvitation;
    private String mGender;
    private int mBalanceReq;
    private int mBalanceFreeReq;
    private String mPhone;
    private int mJoinReqCount;
    private String mVkLink;
    private String mFbLink;
    private String mTwLink;
    /**
     * Latitude and longitude stay null until set, and a null in either one means the user has no
     * position on the map.
     */
    private Double mLocLat;
    private Double mLocLng;
    private boolean mNotDeleteFromMap;
    /**
     * A gift total that can be set apart from the loaded list; null means getGiftsCount falls back
     * to mUserGifts.
     */
    private Integer mGiftsCount;

    private ArrayList<FileData> mGalleryPhotos;
    private ArrayList<UserGift> mUserGifts;


    public String getToken() {
        return mToken;
    }

    public void setToken(final String token) {
        this.mToken = token;
    }

    public String getName() {
        return mName;
    }

    public void setName(final String name) {
        this.mName = name;
    }

    public long getPhotoFileId() {
        return mPhotoFileId;
    }

    public void setPhotoFileId(final long photoFileId) {
        this.mPhotoFileId = photoFileId;
    }

    public String getPhotoFileUrl() {
        return mPhotoFileUrl;
    }

    public void setPhotoFileUrl(final String photoFileUrl) {
        this.mPhotoFileUrl = photoFileUrl;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(final String description) {
        this.mDescription = description;
    }

    /**
     * True for null and for an empty string alike, following TextUtils.isEmpty.
     */
    public boolean isEmptyDescription() {
        return TextUtils.isEmpty(mDescription);
    }

    public int getRating() {
        return mRating;
    }

    public void setRating(final int rating) {
        this.mRating = rating;
    }

    public long getAvatarFileId() {
        return mAvatarFileId;
    }

    public void setAvatarFileId(final long avatarFileId) {
        this.mAvatarFileId = avatarFileId;
    }

    public String getAvatarFileUrl() {
        return mAvatarFileUrl;
    }

    public void setAvatarFileUrl(final String avatarFileUrl) {
        this.mAvatarFileUrl = avatarFileUrl;
    }

    public long getIconFileId() {
        return mIconFileId;
    }

    public void setIconFileId(final long iconFileId) {
        this.mIconFileId = iconFileId;
    }

    public String getIconFileUrl() {
        return mIconFileUrl;
    }

    public void setIconFileUrl(final String iconFileUrl) {
        this.mIconFileUrl = iconFileUrl;
    }

    public User.FriendStatus getFriendStatus() {
        return mFriendStatus;
    }

    public void setFriendStatus(final User.FriendStatus friendStatus) {
        this.mFriendStatus = friendStatus;
    }

    public void setCity(final City city) {
        mCity = city;
    }

    public long getCityId() {
        return mCityId;
    }

    public void setCityId(final long cityId) {
        this.mCityId = cityId;
    }

    public City getCity() {
        return mCity;
    }

    public Long getBirthDate() {
        return mBirthDate;
    }

    public void setBirthDate(final Long birthDate) {
        this.mBirthDate = birthDate;
    }

    public boolean isInvitation() {
        return mInvitation;
    }

    public void setInvitation(final boolean invitation) {
        this.mInvitation = invitation;
    }

    public int getBalanceReq() {
        return mBalanceReq;
    }

    public void setBalanceReq(final int balanceReq) {
        this.mBalanceReq = balanceReq;
    }

    public int getJoinReqCount() {
        return mJoinReqCount;
    }

    public void setJoinReqCount(final int mJoinReqCount) {
        this.mJoinReqCount = mJoinReqCount;
    }

    public String getGender() {
        return mGender;
    }

    public void setGender(final String gender) {
        this.mGender = gender;
    }

    /**
     * Same effect as setGender: both store the raw string unchanged, with no check against known
     * values.
     */
    public void setGenderStr(final String gender) {
        this.mGender = gender;
    }

    public int getBalanceFreeReq() {
        return mBalanceFreeReq;
    }

    public void setBalanceFreeReq(final int balanceFreeReq) {
        this.mBalanceFreeReq = balanceFreeReq;
    }

    public String getPhone() {
        return mPhone;
    }

    public void setPhone(final String phone) {
        this.mPhone = phone;
    }

    public String getVkLink() {
        return mVkLink;
    }

    public void setVkLink(final String vkLink) {
        this.mVkLink = vkLink;
    }

    public String getFbLink() {
        return mFbLink;
    }

    public void setFbLink(final String fbLink) {
        this.mFbLink = fbLink;
    }

    public String getTwLink() {
        return mTwLink;
    }

    public void setTwLink(final String twLink) {
        this.mTwLink = twLink;
    }

    public Double getLocLat() {
        return mLocLat;
    }

    public void setLocLat(final Double locLat) {
        this.mLocLat = locLat;
    }

    /**
     * Unboxes both Double fields, so it throws NullPointerException when either is null; check
     * isUserVisibleOnMap first.
     */
    public LatLng getLocation() {
        return new LatLng(mLocLat, mLocLng);
    }

    public Double getLocLng() {
        return mLocLng;
    }

    public void setLocLng(final Double locLng) {
        this.mLocLng = locLng;
    }

    public void setNotDeleteFromMap(final boolean notDeleteFromMap) {
        this.mNotDeleteFromMap = notDeleteFromMap;
    }

    public boolean isNotDeleteFromMap() {
        return mNotDeleteFromMap;
    }

    public ArrayList<FileData> getGalleryPhotos() {
        return mGalleryPhotos;
    }

    public void setGalleryPhotos(final ArrayList<FileData> galleryPhotos) {
        this.mGalleryPhotos = galleryPhotos;
    }

    /**
     * Unlike isNoneGifts, this calls isEmpty directly, so the gallery list must have been set,
     * possibly to an empty list, before calling.
     */
    public boolean isGalleryEmpty() {
        return mGalleryPhotos.isEmpty();
    }

    public ArrayList<UserGift> getUserGifts() {
        return mUserGifts;
    }

    public void setUserGifts(final ArrayList<UserGift> userGifts) {
        this.mUserGifts = userGifts;
    }

    /**
     * Treats a null list the same as an empty one.
     */
    public boolean isNoneGifts() {
        return (mUserGifts == null || mUserGifts.isEmpty());
    }

    public void setGiftsCount(final Integer mGiftsCount) {
        this.mGiftsCount = mGiftsCount;
    }

    /**
     * Needs both coordinates; a user with only latitude set counts as not visible.
     */
    public boolean isUserVisibleOnMap() {
       return (mLocLat != null && mLocLng != null);
    }

    /**
     * Takes the first available source: an explicit mGiftsCount, then the size of the loaded list,
     * then 0. For example, mGiftsCount null with three gifts loaded gives 3, while mGiftsCount 5
     * with three gifts loaded gives 5, because the set total wins.
     */
    public int getGiftsCount() {
        return mGiftsCount != null ? mGiftsCount : ((mUserGifts != null) ? mUserGifts.size() : 0);
    }

    @Override
    public boolean equals(final Object o) {
        // Objects of different classes are never equal, subclasses included, because getClass is
        // compared. Past that, MinimalUserData's equality must hold and the names must match, with
        // two null names counting as equal; token, location and all other fields are ignored.
        boolean result = false;
        if (this == o) {
            result = true;
        } else if (o != null && getClass() == o.getClass()) {
            if (!super.equals(o)) {
                result = false;
            } else {

                final UserForMap that = (UserForMap)o;

                if (mName != null) {
                    result = mName.equals(that.mName);
                } else {
                    result = that.mName == null;
                }

            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Computes 31 * superHash + nameHash, using 0 for a null name, from the same fields equals
        // uses, so equal objects share a hash.
        int result = super.hashCode();
        result = 31 * result + (mName != null ? mName.hashCode() : 0);
        return result;
    }
}
