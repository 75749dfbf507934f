/*
 * Immutable request naming one gallery file id to delete, together with the user token passed to
 * UserAuthEvent.
 */
package com.azoft.freeforlunch.events;

import android.support.annotation.NonNull;

public class DeleteGalleryPhotoEvent extends UserAuthEvent {
    private final long mFileId;

    public DeleteGalleryPhotoEvent(@NonNull String userToken, long fileId) {
        super(userToken);
        mFileId = fileId;
    }

    public long getFileId() {
        return mFileId;
    }
}
