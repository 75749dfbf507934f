/*
 * Generic request pairing the user token with a single non-null value of any type T, which
 * getParameterId returns.
 */
package com.azoft.freeforlunch.events;

import android.support.annotation.NonNull;

public class OneParameterEvent<T> extends UserAuthEvent {
    @NonNull
    private final T mParameterId;

    public OneParameterEvent(@NonNull String userToken, @NonNull T parameterId) {
        super(userToken);
        mParameterId = parameterId;
    }

    @NonNull
    public T getParameterId() {
        return mParameterId;
    }
}
