/*
 * Foursquare venue query whose fixed settings come from app resources and user preferences at
 * construction; position, radius, text query and own location are set afterwards. Client id,
 * secret, intent and limit are read once through the Context and never change. Latitude and
 * longitude stay 0.0 until their setters run.
 */
package com.azoft.freeforlunch.events;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.utils.UserPreferences;
import com.google.android.gms.maps.model.LatLng;

public class GetVenuesEvent {
    @NonNull
    private final String mClientId;
    @NonNull
    private final String mClientSecret;
    @NonNull
    private final String mIntent;
    private Long mRadius;
    private final int mLimit;
    private double mLatitude;
    private double mLongitude;
    @Nullable
    private LatLng mMyLocation;
    @Nullable
    private String mQuery;


    public GetVenuesEvent(final Context context) {
        mClientId = context.getString(R.string.conf_foursquare_client_id);
        mClientSecret = context.getString(R.string.conf_foursquare_client_secret);
        mIntent = context.getString(R.string.conf_foursquare_intent);
        mLimit = context.getResources().getInteger(R.integer.conf_foursquare_limit);
        // The starting radius is the nearest-lunches search distance from UserPreferences at
        // construction time. setRadius can override it, including with null, since the field is a
        // boxed Long.
        mRadius = UserPreferences.getParameters().getNearestLunchesSearchDistance();
    }

    public void setLatitude(final double latitude) {
        mLatitude = latitude;
    }

    public void setLongitude(final double longitude) {
        mLongitude = longitude;
    }

    @NonNull
    public String getClientId() {
        return mClientId;
    }

    @NonNull
    public String getClientSecret() {
        return mClientSecret;
    }

    @NonNull
    public String getIntent() {
        return mIntent;
    }

    public Long getRadius() {
        return mRadius;
    }

    public void setRadius(final Long radius) {
        mRadius = radius;
    }

    @Nullable
    public String getQuery() {
        return mQuery;
    }

    public void setQuery(@Nullable final String query) {
        mQuery = query;
    }

    public int getLimit() {
        return mLimit;
    }

    /**
     * Joins the doubles with a comma by string concatenation. For example, 55.75 and 37.62 give
     * "55.75,37.62", and unset coordinates give "0.0,0.0".
     */
    public String getLL() {
        return mLatitude + "," + mLongitude;
    }

    @Nullable
    public LatLng getMyLocation() {
        return mMyLocation;
    }

    public void setMyLocation(@Nullable final LatLng myLocation) {
        mMyLocation = myLocation;
    }

}
