/*
 * Carries a photo's name with the paths of its small and large versions as a serializable bean
 * with plain accessors and no checks, so any field may stay null until set.
 */
package com.azoft.freeforlunch.data;

import java.io.Serializable;

public class PhotoInfo implements Serializable {
    private static final long serialVersionUID = 7024703752100708376L;

    private String mNamePhoto;
    private String mPathSmallPhoto;
    private String mPathLargePhoto;

    public String getNamePhoto() {
        return mNamePhoto;
    }

    public void setNamePhoto(final String photo) {
        this.mNamePhoto = photo;
    }

    public String getPathSmallPhoto() {
        return mPathSmallPhoto;
    }

    public void setPathSmallPhoto(final String pathSmallPhoto) {
        this.mPathSmallPhoto = pathSmallPhoto;
    }

    /**
     * @return path to big image of this photo
     */
    public String getPathLargePhoto() {
        return mPathLargePhoto;
    }

    public void setPathLargePhoto(final String pathLargePhoto) {
        this.mPathLargePhoto = pathLargePhoto;
    }
}
