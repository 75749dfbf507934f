package com.azoft.freeforlunch.server.requests;

import com.google.gson.annotations.SerializedName;

/**
 * Request body built through setters rather than a constructor, so any field not set keeps its
 * default when Gson writes it.
 */
public class CreateUpdateProfileRequest {

    @SerializedName("name")
    private String mName;
    @SerializedName("description")
    private String mDescription;
    /**
     * Primitive, so an unset city id is 0 rather than null, unlike mBirthDate, which stays null if
     * setBirthDate is never called.
     */
    @SerializedName("city_id")
    private long mCityId;
    @SerializedName("gender")
    private String mGender;
    @SerializedName("birth_date")
    private Long mBirthDate;

    public void setName(final String name) {
        mName = name;
    }

    public void setDescription(final String description) {
        mDescription = description;
    }

    public void setCityId(final long cityId) {
        mCityId = cityId;
    }

    public void setBirthDate(final Long birthDate) {
        mBirthDate = birthDate;
    }

    public void setGender(final String gender) {
        mGender = gender;
    }
}
