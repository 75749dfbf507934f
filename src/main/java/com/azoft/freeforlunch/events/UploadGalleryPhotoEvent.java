/*
 * Carries the path of a photo to upload, along with the user token. The path is stored as a plain
 * string with no check.
 */
package com.azoft.freeforlunch.events;

public class UploadGalleryPhotoEvent extends UserAuthEvent {

    private final String mPhotoPath;

    public UploadGalleryPhotoEvent(String userToken, String photoPath) {
        super(userToken);
        mPhotoPath = photoPath;
    }

    public String getPhotoPath() {
        return mPhotoPath;
    }
}
