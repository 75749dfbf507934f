/*
 * Request carrying only the user token, passed to UserAuthEvent.
 */
package com.azoft.freeforlunch.events;

import android.support.annotation.NonNull;

public class GetCounterEvent extends UserAuthEvent {
    public GetCounterEvent(@NonNull String userToken) {
        super(userToken);
    }
}
