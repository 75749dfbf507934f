/*
 * Request describing a new lunch, built in two stages. The constructor fixes the token, place
 * name, start day and visibility, and optional setters then fill in location, invited user and
 * description. Any optional field whose setter is never called stays null.
 */
package com.azoft.freeforlunch.events;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Calendar;

public class CreateLunchEvent extends UserAuthEvent {

    /**
     * The four location fields are written only together, by setPlace; calling it again replaces
     * all four at once, including with nulls.
     */
    @Nullable
    private Long mLocCity;
    @Nullable
    private String mLocAddress;
    @Nullable
    private Double mLocLat;
    @Nullable
    private Double mLocLng;
    @Nullable
    private final String mPlaceName;
    @NonNull
    private final Calendar mStartDay;
    @Nullable
    private Long mInvitedUserId;
    @Nullable
    private String mDescription;
    @Nullable
    private final String mVisibility;

    public CreateLunchEvent(@NonNull String userToken, @Nullable String placeName, @NonNull Calendar startDay, @Nullable String visibility) {
        super(userToken);
        mPlaceName = placeName;
        // The clone means later changes to the caller's Calendar do not alter the request.
        // getStartDay returns this internal copy directly, though, so changes made through the
        // getter do alter it.
        mStartDay = (Calendar) startDay.clone();
        mVisibility = visibility;
    }

    public void setPlace(
            @Nullable final Long locCity,
            @Nullable final String locAddress,
            @Nullable Double locLat,
            @Nullable Double locLng) {
        mLocCity = locCity;
        mLocAddress = locAddress;
        mLocLat = locLat;
        mLocLng = locLng;
    }

    @Nullable
    public Long getInvitedUserId() {
        return mInvitedUserId;
    }

    public void setInvitedUserId(@Nullable Long invitedUserId) {
        mInvitedUserId = invitedUserId;
    }

    public void setDescription(@Nullable final String description) {
        mDescription = description;
    }

    @Nullable
    public String getVisibility() {
        return mVisibility;
    }

    @NonNull
    public Calendar getStartDay() {
        return mStartDay;
    }

    @Nullable
    public String getDescription() {
        return mDescription;
    }

    @Nullable
    public String getPlaceName() {
        return mPlaceName;
    }

    @Nullable
    public Long getLocCity() {
        return mLocCity;
    }

    @Nullable
    public String getLocAddress() {
        return mLocAddress;
    }

    @Nullable
    public Double getLocLat() {
        return mLocLat;
    }

    @Nullable
    public Double getLocLng() {
        return mLocLng;
    }
}
