/*
 * Request carrying only the user token, passed to UserAuthEvent.
 */
package com.azoft.freeforlunch.events;

import android.support.annotation.NonNull;

public class OwnerLunchesEvent extends UserAuthEvent {

    public OwnerLunchesEvent(@NonNull String userToken) {
        super(userToken);
    }
}
