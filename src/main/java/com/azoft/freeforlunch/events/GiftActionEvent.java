/*
 * Immutable request wrapping one UserGift, held by reference, together with the user token passed
 * to UserAuthEvent.
 */
package com.azoft.freeforlunch.events;

import android.support.annotation.NonNull;

import com.azoft.freeforlunch.data.UserGift;

public class GiftActionEvent extends UserAuthEvent {
    @NonNull
    private final UserGift mGift;

    public GiftActionEvent(@NonNull String userToken, @NonNull final UserGift gift) {
        super(userToken);
        mGift = gift;
    }

    @NonNull
    public UserGift getGift() {
        return mGift;
    }
}
