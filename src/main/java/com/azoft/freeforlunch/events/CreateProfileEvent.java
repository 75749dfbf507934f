/*
 * Immutable profile-creation request that combines a name, an optional description, photo info and
 * a city id with the user token handed to UserAuthEvent.
 */
package com.azoft.freeforlunch.events;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.azoft.freeforlunch.data.PhotoInfo;

public class CreateProfileEvent extends UserAuthEvent {
    @NonNull
    private final String mName;
    @NonNull
    private final PhotoInfo mPhotoInfo;
    @Nullable
    private final String mDescription;
    private final long mCityId;

    /**
     * The parameter order is name, description, photo, city, while the fields and getters list the
     * photo before the description; callers must follow this signature.
     */
    public CreateProfileEvent(@NonNull String userToken, @NonNull String name,
                              @Nullable String description, @NonNull PhotoInfo photoInfo, long cityId) {
        super(userToken);
        mName = name;
        mPhotoInfo = photoInfo;
        mDescription = description;
        mCityId = cityId;
    }

    @NonNull
    public String getName() {
        return mName;
    }

    @Nullable
    public String getDescription() {
        return mDescription;
    }

    @NonNull
    public PhotoInfo getPhotoInfo() {
        return mPhotoInfo;
    }

    public long getCityId() {
        return mCityId;
    }

}
