/*
 * Extends the profile-creation data with two optional fields, birthday and gender. Name,
 * description, photo and city are passed to CreateProfileEvent.
 */
package com.azoft.freeforlunch.events;

import com.azoft.freeforlunch.data.PhotoInfo;

public class UpdateProfileEvent extends CreateProfileEvent {

    /**
     * Boxed and unset by the constructor, so it stays null unless setBirthDay is called. Gender
     * behaves the same way.
     */
    private Long mBirthDay;
    private String mGender;

    public UpdateProfileEvent(String userToken, String name, String description, PhotoInfo photoInfo, long cityId) {
        super(userToken, name, description, photoInfo, cityId);
    }

    public Long getBirthDay() {
        return mBirthDay;
    }

    public void setBirthDay(Long birthDay) {
        mBirthDay = birthDay;
    }

    public String getGender() {
        return mGender;
    }

    public void setGender(String gender) {
        mGender = gender;
    }
}
