/*
 * Bundles an accept status for one lunch event with the user token. Both values are final and read
 * back through the getters.
 */
package com.azoft.freeforlunch.events;

import com.azoft.freeforlunch.data.LunchAcceptStatus;

public class SendStatusForPersonalLunchEvent extends UserAuthEvent {

    /**
     * Package-private rather than private, so other classes in this package can read the fields
     * directly as well as through the getters.
     */
    final LunchAcceptStatus mLunchAcceptStatus;
    final long mEventId;

    public SendStatusForPersonalLunchEvent(String userToken, LunchAcceptStatus lunchAcceptStatus, long eventId) {
        super(userToken);
        mLunchAcceptStatus = lunchAcceptStatus;
        mEventId = eventId;
    }

    public LunchAcceptStatus getLunchAcceptStatus() {
        return mLunchAcceptStatus;
    }

    public long getEventId() {
        return mEventId;
    }
}
