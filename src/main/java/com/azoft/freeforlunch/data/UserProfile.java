/*
 * Holds a user's profile on top of MinimalUserData: token, name, photo and avatar files,
 * description, rating, phone, birth date, social links, city id, gender, gallery, gifts and weekly
 * VIP flags. Gender is kept as a raw string and converted to and from the nested Gender enum, so a
 * value set through either setGenderStr or setGender is read back through getGender. The list
 * helpers treat a null list as empty.
 */
package com.azoft.freeforlunch.data;

import android.text.TextUtils;

import com.azoft.freeforlunch.R;

import java.util.ArrayList;

public class UserProfile extends MinimalUserData {

    private static final long serialVersionUID = 7101518471058554276L;

    /**
     * Each constant carries a numeric index (MALE 1, FEMALE 0), a string resource id for its
     * display label, and a type string equal to its own name.
     */
    public enum Gender {
        MALE(1, R.string.text_male, "MALE"),
        FEMALE(0, R.string.text_female, "FEMALE");

        public final int index;
        public final String type;
        public final int textId;


        Gender(final int index, final int textId, final String type) {
            this.index = index;
            this.type = type;
            this.textId = textId;
        }
    }

    private String mToken;
    private String mName;
    private long mPhotoFileId;
    private String mPhotoFileUrl;
    private String mDescription;
    private int mRating;
    private long mAvatarFileId;
    private String mAvatarFileUrl;
    private User.FriendStatus mFriendStatus;
    private boolean mValid;
    private String mPhone;
    private Long mBirthDate;
    private boolean mWeekVipOffered;
    private boolean mWeekVipBought;
    private String mVkLink;
    private String mFbLink;
    private String mTwLink;
    /**
     * City is kept here only as a numeric id.
     */
    private long mCity;
    /**
     * Raw gender text, which may be null, empty or any string passed to setGenderStr.
     */
    private String mGender;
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

    /**
     * Null or empty gives null, "MALE" in any letter case gives MALE, and every other non-empty
     * value gives FEMALE, unexpected text included. For example, "male" gives MALE, "female" gives
     * FEMALE and "other" gives FEMALE.
     */
    public Gender getGender() {
        return TextUtils.isEmpty(mGender) ? null : ("MALE".equalsIgnoreCase(mGender) ? Gender.MALE : Gender.FEMALE);
    }

    /**
     * A null argument is ignored and the previous value stays. Otherwise it stores name(), which
     * getGender maps back to the same constant.
     */
    public void setGender(final Gender gender) {
        if (gender != null) {
            this.mGender = gender.name();
        }
    }

    /**
     * Stores the text as given; getGender applies its case-insensitive match to it later.
     */
    public void setGenderStr(final String gender) {
        this.mGender = gender;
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

    public int getRating() {
        return mRating;
    }

    public void setRating(final int rating) {
        this.mRating = rating;
    }

    public String getPhone() {
        return mPhone;
    }

    public void setPhone(final String phone) {
        this.mPhone = phone;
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

    public User.FriendStatus getFriendStatus() {
        return mFriendStatus;
    }

    public void setFriendStatus(final User.FriendStatus friendStatus) {
        this.mFriendStatus = friendStatus;
    }

    public void setCity(final long city) {
        mCity = city;
    }

    public long getCity() {
        return mCity;
    }

    public Long getBirthDate() {
        return mBirthDate;
    }

    public void setBirthDate(final Long mBirthDate) {
        this.mBirthDate = mBirthDate;
    }

    public boolean isValid() {
        return mValid;
    }

    public void setValid(final boolean valid) {
        this.mValid = valid;
    }

    public ArrayList<FileData> getGalleryPhotos() {
        return mGalleryPhotos;
    }

    public ArrayList<UserGift> getUserGifts() {
        return mUserGifts;
    }

    /**
     * Counts only the loaded list and returns 0 when it is null.
     */
    public int getGiftsCount(){
        return mUserGifts == null ? 0 : mUserGifts.size();
    }

    public void setUserGifts(final ArrayList<UserGift> userGifts) {
        this.mUserGifts = userGifts;
    }

    /**
     * A null list and an empty list both count as an empty gallery.
     */
    public boolean isEmptyGallery() {
        return mGalleryPhotos == null || mGalleryPhotos.isEmpty();
    }

    public boolean isNoneGifts() {
        return mUserGifts == null || mUserGifts.isEmpty();
    }

    public void setGalleryPhotos(final ArrayList<FileData> galleryPhotos) {
        this.mGalleryPhotos = galleryPhotos;
    }

    public boolean isWeekVipOffered() {
        return mWeekVipOffered;
    }

    public void setWeekVipOffered(final boolean isVipOffered) {
        this.mWeekVipOffered = isVipOffered;
    }

    public boolean isWeekVipBought() {
        return mWeekVipBought;
    }

    public void setWeekVipBought(final boolean weekVipBought) {
        this.mWeekVipBought = weekVipBought;
    }
}
