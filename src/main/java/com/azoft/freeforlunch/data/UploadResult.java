/*
 * Gathers profile fields (name, birth date, city id, gender, description) and two file references,
 * for a photo and an avatar, into one serializable bean.
 */
package com.azoft.freeforlunch.data;

import java.io.Serializable;

public class UploadResult implements Serializable {
    private static final long serialVersionUID = 7521075176743330035L;

    private String mName;
    /**
     * Boxed Long so a missing birth date can be null, whereas the primitive city id falls back to
     * 0 when unset.
     */
    private Long mBirthDate;
    private long mCity;
    private String mGender;
    private String mDescription;
    private FileData mAvatarInfo;
    private FileData mPhotoInfo;

    public UploadResult() {
    }

    /**
     * Takes the photo first and the avatar second, the reverse of the field order, and leaves
     * every profile field unset.
     */
    public UploadResult(final FileData photoInfo, final FileData avatarInfo) {
        this.mPhotoInfo = photoInfo;
        this.mAvatarInfo = avatarInfo;
    }

    public String getName() {
        return mName;
    }

    public void setName(final String mName) {
        this.mName = mName;
    }

    public Long getBirthDate() {
        return mBirthDate;
    }

    public void setBirthDate(final Long mBirthDate) {
        this.mBirthDate = mBirthDate;
    }

    public long getCity() {
        return mCity;
    }

    public void setCity(final long mCity) {
        this.mCity = mCity;
    }

    public String getGender() {
        return mGender;
    }

    public void setGender(final String mGender) {
        this.mGender = mGender;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(final String mDescription) {
        this.mDescription = mDescription;
    }

    public FileData getPhotoInfo() {
        return mPhotoInfo;
    }

    public void setPhotoInfo(FileData photoInfo) {
        this.mPhotoInfo = photoInfo;
    }

    public FileData getAvatarInfo() {
        return mAvatarInfo;
    }

    public void setAvatarInfo(FileData avatarInfo) {
        this.mAvatarInfo = avatarInfo;
    }
}
