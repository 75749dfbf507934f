/*
 * Holds the app's tuning values, each with a built-in default, and builds an instance from server
 * data. createInstanceFromServerData starts from a fresh object, so the field initializers act as
 * defaults. It then overwrites only the values the server sent as non-null. Time values are
 * converted from seconds to milliseconds on the way, while counts, distances and the ads flag are
 * copied unchanged. The fields are private and have no setters, so only the factory changes them
 * after construction.
 */
package com.azoft.freeforlunch.data;

import android.support.annotation.NonNull;

import com.azoft.freeforlunch.server.data.ServerParams;

public class Free4LunchParameters {

    /**
     * Milliseconds, like every field filled from the server with the 1000 factor; 600000 is ten
     * minutes.
     */
    private long mSmsWaitTime = 600000L;
    /**
     * 86400000 ms is 24 hours.
     */
    private long mLunchSearchFullIntervalTime = 86400000L;
    /**
     * 7200000 ms is two hours, the same default as the auto duration, notification and thank delay
     * values.
     */
    private long mLunchSearchSliderIntervalTime = 7200000L;
    private long mLunchAutoDurationTime = 7200000L;
    /**
     * 1800000 ms is 30 minutes.
     */
    private long mLunchSearchViewIntervalTime = 1800000L;
    /**
     * A distance, so the factory copies the server value without the 1000 factor.
     */
    private long mMapSearchMaxRadiusDistance = 50000L;
    private long mOneUserLunchesMinSeparationTime = 1800000L;
    /**
     * A plain count, copied from the server unscaled.
     */
    private long mMaxUsersInLunchCount = 10L;
    private long mNearestLunchesSearchDistance = 5000L;
    private long mNotificationBeforeLunchTime = 7200000L;
    private long mThankDelayAfterLunchTime = 7200000L;
    private long mFreeLunchesRequestCount = 3L;
    // default is 1 week
    private long mFreeLunchesResetTime = 7 * 24 * 60 * 60 * 1000L;
    private int mMaxPhotosIntoGallery = 8;
    /**
     * Default 0; the server value is copied without the seconds-to-milliseconds scaling used for
     * the time fields.
     */
    private int mTimeShitLunchCreating = 0;
    /**
     * 60000 ms is one minute.
     */
    private long mVipDelayTime = 60000L;
    /**
     * Starts as true, so ads stay enabled when the server omits the flag.
     */
    private boolean mAdsEnabling = true;

    public long getSmsWaitTime() {
        return mSmsWaitTime;
    }

    public long getLunchSearchFullIntervalTime() {
        return mLunchSearchFullIntervalTime;
    }

    public long getLunchSearchSliderIntervalTime() {
        return mLunchSearchSliderIntervalTime;
    }

    public long getLunchAutoDurationTime() {
        return mLunchAutoDurationTime;
    }

    public long getLunchSearchViewIntervalTime() {
        return mLunchSearchViewIntervalTime;
    }

    public long getMapSearchMaxRadiusDistance() {
        return mMapSearchMaxRadiusDistance;
    }

    public long getOneUserLunchesMinSeparationTime() {
        return mOneUserLunchesMinSeparationTime;
    }

    public long getMaxUsersInLunchCount() {
        return mMaxUsersInLunchCount;
    }

    public long getNearestLunchesSearchDistance() {
        return mNearestLunchesSearchDistance;
    }

    public long getNotificationBeforeLunchTime() {
        return mNotificationBeforeLunchTime;
    }

    public long getThankDelayAfterLunchTime() {
        return mThankDelayAfterLunchTime;
    }

    public long getFreeLunchesRequestCount() {
        return mFreeLunchesRequestCount;
    }

    public long getFreeLunchesResetTime() {
        return mFreeLunchesResetTime;
    }

    public int getMaxPhotosIntoGallery() {
        return mMaxPhotosIntoGallery;
    }

    public int getTimeShitLunchCreating() {
        return mTimeShitLunchCreating;
    }

    public long getVipDelayTime() {
        return mVipDelayTime;
    }

    /**
     * @return is ad enabling
     */
    public boolean isAdsEnabling() {
        return mAdsEnabling;
    }

    /**
     * @param serverParams data to get {@link Free4LunchParameters}
     * @return can create new {@link Free4LunchParameters} instance filled by server value
     */
    @NonNull
    public static Free4LunchParameters createInstanceFromServerData(@NonNull final ServerParams serverParams) {
        // Because each field keeps its initializer value unless overwritten below, any value the
        // server leaves null falls back to the default.
        final Free4LunchParameters freeForLunchParameters = new Free4LunchParameters();
        // Each getter is called once for the null check and again for the value; the check comes
        // first because multiplying a null boxed value would unbox it and throw
        // NullPointerException.
        if (serverParams.getSmsWaitTime() != null) {
            // Seconds to milliseconds: a server value of 600 becomes 600000, matching the default.
            freeForLunchParameters.mSmsWaitTime = serverParams.getSmsWaitTime() * 1000L;
        }
        if (serverParams.getLunchSearchFullIntervalTime() != null) {
            freeForLunchParameters.mLunchSearchFullIntervalTime = serverParams.getLunchSearchFullIntervalTime() * 1000L;
        }
        if (serverParams.getLunchSearchSliderIntervalTime() != null) {
            freeForLunchParameters.mLunchSearchSliderIntervalTime = serverParams.getLunchSearchSliderIntervalTime() * 1000L;
        }
        if (serverParams.getLunchAutoDurationTime() != null) {
            freeForLunchParameters.mLunchAutoDurationTime = serverParams.getLunchAutoDurationTime() * 1000L;
        }
        if (serverParams.getLunchSearchViewIntervalTime() != null) {
            freeForLunchParameters.mLunchSearchViewIntervalTime = serverParams.getLunchSearchViewIntervalTime() * 1000L;
        }
        if (serverParams.getMapSearchMaxRadiusDistance() != null) {
            // Copied as is, without the 1000 factor applied to the time fields.
            freeForLunchParameters.mMapSearchMaxRadiusDistance = serverParams.getMapSearchMaxRadiusDistance();
        }
        if (serverParams.getOneUserLunchesMinSeparationTime() != null) {
            freeForLunchParameters.mOneUserLunchesMinSeparationTime = serverParams.getOneUserLunchesMinSeparationTime() * 1000L;
        }
        if (serverParams.getMaxUsersInLunchCount() != null) {
            freeForLunchParameters.mMaxUsersInLunchCount = serverParams.getMaxUsersInLunchCount();
        }
        if (serverParams.getNearestLunchesSearchDistance() != null) {
            freeForLunchParameters.mNearestLunchesSearchDistance = serverParams.getNearestLunchesSearchDistance();
        }
        if (serverParams.getNotificationBeforeLunchTime() != null) {
            freeForLunchParameters.mNotificationBeforeLunchTime = serverParams.getNotificationBeforeLunchTime() * 1000L;
        }
        if (serverParams.getThankDelayAfterLunchTime() != null) {
            freeForLunchParameters.mThankDelayAfterLunchTime = serverParams.getThankDelayAfterLunchTime() * 1000L;
        }
        if (serverParams.getFreeLunchesRequestCount() != null) {
            freeForLunchParameters.mFreeLunchesRequestCount = serverParams.getFreeLunchesRequestCount();
        }
        if (serverParams.getFreeLunchesResetTime() != null) {
            // A server value of 604800 seconds gives 604800000 ms, the one-week default.
            freeForLunchParameters.mFreeLunchesResetTime = serverParams.getFreeLunchesResetTime() * 1000L;
        }
        if (serverParams.getMaxPhotosIntoGallery() != null) {
            freeForLunchParameters.mMaxPhotosIntoGallery = serverParams.getMaxPhotosIntoGallery();
        }
        if (serverParams.getTimeShiftLunchCreating() != null) {
            // Stored unscaled into the field read by getTimeShitLunchCreating.
            freeForLunchParameters.mTimeShitLunchCreating = serverParams.getTimeShiftLunchCreating();
        }
        if (serverParams.getVipDelayTime() != null) {
            freeForLunchParameters.mVipDelayTime = serverParams.getVipDelayTime() * 1000L;
        }
        if (serverParams.isAdsEnabling() != null) {
            // The server returns a nullable flag here, checked above, so a missing flag never
            // overwrites the true default.
            freeForLunchParameters.mAdsEnabling = serverParams.isAdsEnabling();
        }
        return freeForLunchParameters;
    }
}
