/*
 * Immutable request body for creating a lunch event, with all nine values fixed by the constructor
 * and written under their annotated keys.
 */
package com.azoft.freeforlunch.server.requests;

import com.google.gson.annotations.SerializedName;

public class CreateLunchRequest {

    @SerializedName("visibility")
    private final String mVisibility;

    @SerializedName("start_date")
    private final long mStartDate;

    @SerializedName("description")
    private final String mDescription;

    @SerializedName("place_name")
    private final String mPlaceName;

    /**
     * City, coordinates and invited user are boxed and may be null, so an absent value is null
     * rather than a default number; start_date is a primitive long and always has a value.
     */
    @SerializedName("loc_city_id")
    private final Long mLocCity;

    @SerializedName("loc_address")
    private final String mLocAddress;

    @SerializedName("loc_lat")
    private final Double mLocLat;

    @SerializedName("loc_lng")
    private final Double mLocLng;

    @SerializedName("target_user_id")
    private final Long mInvitedUserId;

    public CreateLunchRequest(final String visibility, final long startDate, final String description, final String placeName, final Long locCity,
                              final String locAddress, final Double locLat, final Double locLng, final Long invitedUserId) {
        mVisibility = visibility;
        mStartDate = startDate;
        mDescription = description;
        mPlaceName = placeName;
        mLocCity = locCity;
        mLocAddress = locAddress;
        mLocLat = locLat;
        mLocLng = locLng;
        mInvitedUserId = invitedUserId;
    }
}
