/*
 * Immutable request to publish a post, holding non-null text, an optional photo path and the user
 * token given to UserAuthEvent.
 */
package com.azoft.freeforlunch.events;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class CreatePostEvent extends UserAuthEvent {
    @NonNull
    private final String mMessageText;
    /**
     * Null when the post has no photo; the string is kept as given, and no file check is done
     * here.
     */
    @Nullable
    private final String mAttachedPhotoPath;

    public CreatePostEvent(
            @NonNull String userToken,
            @NonNull String messageText,
            @Nullable String attachedPhotoPath) {
        super(userToken);
        mMessageText = messageText;
        mAttachedPhotoPath = attachedPhotoPath;
    }

    @NonNull
    public String getMessageText() {
        return mMessageText;
    }

    @Nullable
    public String getAttachedPhotoPath() {
        return mAttachedPhotoPath;
    }
}
