/*
 * Bundles the filters for a lunch search into one serializable object: a start and end time, a
 * separate start and end of a full interval, a friends-only switch, and user-visibility and
 * gender-visibility settings. Every field is set independently through its setter, so a caller
 * must supply each value it needs. Unset timestamps and settings stay null, and the friends-only
 * switch stays false.
 */
package com.azoft.freeforlunch.data;

import java.io.Serializable;

import net.time4j.PlainTimestamp;

public class SearchLunchParameters implements Serializable {
    private static final long serialVersionUID = -112569852633024093L;

    /**
     * The fields are declared end before start, but the accessors pair them by name. Nothing here
     * checks that a start is earlier than its end or that the narrower times lie inside the full
     * interval.
     */
    private PlainTimestamp mEndTime;
    private PlainTimestamp mStartTime;
    private PlainTimestamp mStartDateOfFullInterval;
    private PlainTimestamp mEndDateOfFullInterval;
    private boolean mShowOnlyFriends;
    private VisibilityParamsForUsers mVisibilityParamsForUsers;
    private VisibilityGender mVisibilityGender;

    public PlainTimestamp getEndTime() {
        return mEndTime;
    }

    public void setEndTime(final PlainTimestamp endTime) {
        this.mEndTime = endTime;
    }

    public PlainTimestamp getStartTime() {
        return mStartTime;
    }

    public void setStartTime(final PlainTimestamp startTime) {
        this.mStartTime = startTime;
    }

    public boolean isShowOnlyFriends() {
        return mShowOnlyFriends;
    }

    public void setShowOnlyFriends(final boolean showOnlyFriends) {
        this.mShowOnlyFriends = showOnlyFriends;
    }

    public VisibilityParamsForUsers getVisibilityParamsForUsers() {
        return mVisibilityParamsForUsers;
    }

    public void setVisibilityParamsForUsers(final VisibilityParamsForUsers visibilityParamsForUsers) {
        this.mVisibilityParamsForUsers = visibilityParamsForUsers;
    }

    public PlainTimestamp getStartDateOfFullInterval() {
        return mStartDateOfFullInterval;
    }

    public void setStartDateOfFullInterval(final PlainTimestamp startDateOfFullInterval) {
        this.mStartDateOfFullInterval = startDateOfFullInterval;
    }

    public PlainTimestamp getEndDateOfFullInterval() {
        return mEndDateOfFullInterval;
    }

    public void setEndDateOfFullInterval(final PlainTimestamp endDateOfFullInterval) {
        this.mEndDateOfFullInterval = endDateOfFullInterval;
    }

    public VisibilityGender getVisibilityGender() {
        return mVisibilityGender;
    }

    public void setVisibilityGender(final VisibilityGender visibilityGender) {
        this.mVisibilityGender = visibilityGender;
    }
}
