/*
 * Smallest user record: id, VIP flag and optional status. Unlike Lunch and Message, equality
 * requires all three fields to match.
 */
package com.azoft.freeforlunch.data;

import android.support.annotation.Nullable;

import java.io.Serializable;

public class MinimalUserData implements Serializable {

    private static final long serialVersionUID = -3180496862448209778L;

    protected long mId;
    protected boolean mVip;

    @Nullable
    protected UserStatus mStatus;

    public long getId() {
        return mId;
    }

    public void setId(final long id) {
        mId = id;
    }

    public boolean isVip() {
        return mVip;
    }

    public void setVip(final boolean vip) {
        mVip = vip;
    }

    @Nullable
    public UserStatus getStatus() {
        return mStatus;
    }

    public void setStatus(@Nullable final UserStatus status) {
        mStatus = status;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        // The getClass comparison means a subclass instance never equals a plain MinimalUserData
        // with the same fields, and vice versa.
        if (o == null || getClass() != o.getClass()) return false;

        final MinimalUserData that = (MinimalUserData) o;

        // Status is compared with ==, so two null statuses match.
        return mId == that.mId
                && mVip == that.mVip
                && mStatus == that.mStatus;
    }

    @Override
    public int hashCode() {
        int result = (int) (mId ^ (mId >>> 32));
        result = 31 * result + (mVip ? 1 : 0);
        // A null status contributes 0, which fits equals treating two nulls as equal.
        result = 31 * result + (mStatus != null ? mStatus.hashCode() : 0);
        return result;
    }
}
