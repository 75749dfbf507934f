/*
 * Immutable request for one lunch's details, with value equality over the superclass state and the
 * lunch id.
 */
package com.azoft.freeforlunch.events;

import android.support.annotation.NonNull;

public class LunchDetailsEvent extends UserAuthEvent {
    private final long mLunchId;

    public LunchDetailsEvent(@NonNull String userToken, long lunchId) {
        super(userToken);
        mLunchId = lunchId;
    }

    public long getLunchId() {
        return mLunchId;
    }


    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LunchDetailsEvent)) {
            return false;
        }
        // Equality also requires UserAuthEvent's own equals to hold, so two requests for the same
        // lunch differ when their superclass state differs.
        if (!super.equals(o)) {
            return false;
        }
        final LunchDetailsEvent that = (LunchDetailsEvent) o;
        return mLunchId == that.mLunchId;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        //noinspection NumericCastThatLosesPrecision
        result = 31 * result + (int) (mLunchId ^ (mLunchId >>> 32));
        return result;
    }

}
