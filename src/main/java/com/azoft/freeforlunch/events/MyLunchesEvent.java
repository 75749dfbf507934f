/*
 * Request carrying only the user token, passed to UserAuthEvent.
 */
package com.azoft.freeforlunch.events;

import android.support.annotation.NonNull;

public class MyLunchesEvent extends UserAuthEvent {
    public MyLunchesEvent(@NonNull String userToken) {
        super(userToken);
    }
}
