/*
 * Immutable request that pairs a pending participant with the accept status to apply, plus the
 * user token passed to UserAuthEvent. The join permission is derived from the status at
 * construction and cannot be set on its own.
 */
package com.azoft.freeforlunch.events;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.azoft.freeforlunch.data.LunchAcceptStatus;
import com.azoft.freeforlunch.data.ParticipantUser;

public class ChangePendingParticipantAcceptStatusEvent extends UserAuthEvent {
    @NonNull
    private final ParticipantUser mPendingParticipant;
    @NonNull
    private final LunchAcceptStatus mLunchAcceptStatus;
    /**
     * Tri-state value: false only for ACCEPTED_BLOCK_OTHERS, null for every other status, and
     * never true.
     */
    @Nullable
    private final Boolean mJoinPermission;

    public ChangePendingParticipantAcceptStatusEvent(@NonNull String userToken,
                                                     @NonNull ParticipantUser pendingParticipant,
                                                     @NonNull LunchAcceptStatus lunchAcceptStatus) {
        super(userToken);
        mPendingParticipant = pendingParticipant;
        mLunchAcceptStatus = lunchAcceptStatus;
        // For example, ACCEPTED_BLOCK_OTHERS yields false, while any other LunchAcceptStatus
        // leaves the permission null, which is distinct from an explicit false.
        if (LunchAcceptStatus.ACCEPTED_BLOCK_OTHERS == lunchAcceptStatus) {
            mJoinPermission = false;
        } else {
            mJoinPermission = null;
        }
    }

    @NonNull
    public ParticipantUser getPendingParticipant() {
        return mPendingParticipant;
    }

    /**
     * Delegates to the participant on each call, so it reflects the participant's current request
     * id rather than a value captured at construction.
     */
    public long getRequestId() {
        return mPendingParticipant.getRequestId();
    }

    @NonNull
    public LunchAcceptStatus getLunchAcceptStatus() {
        return mLunchAcceptStatus;
    }

    @Nullable
    public Boolean isJoinPermission() {
        return mJoinPermission;
    }
}
