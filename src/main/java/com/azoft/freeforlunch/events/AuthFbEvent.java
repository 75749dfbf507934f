/*
 * Immutable request holding a user token plus two further strings, the fb token and a profile id.
 * The user token is handed to UserAuthEvent, and the other two are stored and returned unchanged.
 */
package com.azoft.freeforlunch.events;

import android.support.annotation.NonNull;

public class AuthFbEvent extends UserAuthEvent {
    @NonNull
    private final String mFbToken;
    @NonNull
    private final String mProfileId;

    public AuthFbEvent(@NonNull String userToken, @NonNull String fbToken, @NonNull String profileId) {
        super(userToken);
        mFbToken = fbToken;
        mProfileId = profileId;
    }

    @NonNull
    public String getFbToken() {
        return mFbToken;
    }

    @NonNull
    public String getProfileId() {
        return mProfileId;
    }
}
