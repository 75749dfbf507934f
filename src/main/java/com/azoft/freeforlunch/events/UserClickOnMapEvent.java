/*
 * Wraps the UserForMap of a user chosen on the map. It has no token or equals override, so
 * instances compare by identity.
 */
package com.azoft.freeforlunch.events;

import com.azoft.freeforlunch.data.UserForMap;

public class UserClickOnMapEvent {

    private final UserForMap mUserProfile;

    public UserClickOnMapEvent(UserForMap userProfile) {
        mUserProfile = userProfile;
    }

    public UserForMap getUserProfile() {
        return mUserProfile;
    }
}
