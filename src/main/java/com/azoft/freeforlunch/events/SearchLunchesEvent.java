/*
 * Collects the parameters of a lunch search. The token and coordinates are fixed by the
 * constructor, and the rest is filled in through setters. equals and hashCode cover the search
 * criteria: token, coordinates, radius, time range, friends-only flag, visibility parameters and
 * gender. They leave out the marker map, zoom and centre, so two searches that differ only in
 * those map-view values count as equal.
 */
package com.azoft.freeforlunch.events;

import com.azoft.freeforlunch.data.UserForMap;
import com.azoft.freeforlunch.data.VisibilityGender;
import com.azoft.freeforlunch.data.VisibilityParamsForUsers;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.Map;

import net.time4j.PlainTimestamp;

public class SearchLunchesEvent extends UserAuthEvent {

    /**
     * Final and set only by the constructor, unlike every field below it.
     */
    private final double mLatitude;
    private final double mLongitude;
    /**
     * Stays null until setRadius is called, and null is allowed.
     */
    private Long mRadius;
    /**
     * Start and end are set together through setDateRange, so both are null or both are non-null.
     */
    private PlainTimestamp mStartTime;
    private PlainTimestamp mEndTime;
    private boolean mShowOnlyFriends;
    private VisibilityParamsForUsers mVisibilityParamsForUsers;
    /**
     * Map-view state travels with the event but is left out of equals and hashCode.
     */
    private Map<Marker, UserForMap> mUserMarkers;
    private float mZoom;
    private LatLng mCenter;
    private VisibilityGender mGender;

    /**
     * Fields without a setter call keep Java defaults: null references, false for the flag and 0
     * for zoom.
     */
    public SearchLunchesEvent(String userToken, double latitude, double longitude) {
        super(userToken);
        mLatitude = latitude;
        mLongitude = longitude;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public void setRadius(Long radius) {
        mRadius = radius;
    }

    public Long getRadius() {
        return mRadius;
    }

    /**
     * Rejects a null on either side before storing anything, so a failed call leaves the previous
     * range in place.
     */
    public void setDateRange(PlainTimestamp startTime, PlainTimestamp endTime) {
        if (startTime == null || endTime == null) {
            throw new IllegalArgumentException("startTime and endTime can't be null");
        }
        mStartTime = startTime;
        mEndTime = endTime;
    }

    public PlainTimestamp getStartTime() {
        return mStartTime;
    }

    public PlainTimestamp getEndTime() {
        return mEndTime;
    }

    public void setOnlyFriends(boolean showOnlyFriends) {
        mShowOnlyFriends = showOnlyFriends;
    }

    public boolean isShowOnlyFriends() {
        return mShowOnlyFriends;
    }

    public VisibilityParamsForUsers getVisibilityParamsForUsers() {
        return mVisibilityParamsForUsers;
    }

    public void setVisibilityParamsForUsers(VisibilityParamsForUsers visibilityParamsForUsers) {
        mVisibilityParamsForUsers = visibilityParamsForUsers;
    }

    public Map<Marker, UserForMap> getUserMarkers() {
        return mUserMarkers;
    }

    public void setUserMarkers(Map<Marker, UserForMap> userMarkers) {
        mUserMarkers = userMarkers;
    }

    public float getZoom() {
        return mZoom;
    }

    public void setZoom(float zoom) {
        mZoom = zoom;
    }

    public LatLng getCenter() {
        return mCenter;
    }

    public void setCenter(LatLng center) {
        mCenter = center;
    }

    public VisibilityGender getGender() {
        return mGender;
    }

    public void setGender(VisibilityGender gender) {
        mGender = gender;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // getClass rather than instanceof, so an instance of any subclass is never equal to a
        // plain SearchLunchesEvent.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        // Delegates the user token comparison to UserAuthEvent.
        if (!super.equals(o)) {
            return false;
        }

        SearchLunchesEvent that = (SearchLunchesEvent) o;

        // Double.compare treats 0.0 and -0.0 as different and NaN as equal to itself, which
        // matches the doubleToLongBits hashing below.
        if (Double.compare(that.mLatitude, mLatitude) != 0) {
            return false;
        }
        if (Double.compare(that.mLongitude, mLongitude) != 0) {
            return false;
        }
        if (mShowOnlyFriends != that.mShowOnlyFriends) {
            return false;
        }
        // Null-safe comparison: two null radii match, and null never matches a set value.
        if (mRadius != null ? !mRadius.equals(that.mRadius) : that.mRadius != null) {
            return false;
        }
        if (mStartTime != null ? !mStartTime.equals(that.mStartTime) : that.mStartTime != null) {
            return false;
        }
        if (mEndTime != null ? !mEndTime.equals(that.mEndTime) : that.mEndTime != null) {
            return false;
        }
        // Visibility parameters and gender are compared with == rather than equals.
        if (mVisibilityParamsForUsers != that.mVisibilityParamsForUsers) {
            return false;
        }
        return mGender == that.mGender;

    }

    /**
     * Hashes the same fields equals compares, starting from the token hash and folding each field
     * in with the factor 31.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Folds the 64-bit pattern into an int by XOR-ing its high and low halves. For 0.0 the
        // result is 0, while for -0.0 the bits are 0x8000000000000000, which folds to 0x80000000,
        // that is Integer.MIN_VALUE.
        long temp = Double.doubleToLongBits(mLatitude);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(mLongitude);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (mRadius != null ? mRadius.hashCode() : 0);
        result = 31 * result + (mStartTime != null ? mStartTime.hashCode() : 0);
        result = 31 * result + (mEndTime != null ? mEndTime.hashCode() : 0);
        result = 31 * result + (mShowOnlyFriends ? 1 : 0);
        result = 31 * result + (mVisibilityParamsForUsers != null ? mVisibilityParamsForUsers.hashCode() : 0);
        result = 31 * result + (mGender != null ? mGender.hashCode() : 0);
        return result;
    }
}
