/*
 * Stand-in for Google Maps (com.google.android.gms.maps), whose served package needs Google Play
 * services, which this host lacks. It draws no map: it keeps the markers, the camera and the
 * listeners, and computes the projection and the visible region from the camera (Web Mercator,
 * 256 pixels a tile) and the map view's size, so the app's own map logic runs.
 */
package com.google.android.gms.maps;

public final class UiSettings {

    private boolean mScrollGestures = true;
    private boolean mZoomGestures = true;
    private boolean mRotateGestures = true;
    private boolean mTiltGestures = true;
    private boolean mCompass;
    private boolean mMapToolbar = true;
    private boolean mZoomControls;

    public void setScrollGesturesEnabled(final boolean enabled) {
        mScrollGestures = enabled;
    }

    public void setZoomGesturesEnabled(final boolean enabled) {
        mZoomGestures = enabled;
    }

    public void setRotateGesturesEnabled(final boolean enabled) {
        mRotateGestures = enabled;
    }

    public void setTiltGesturesEnabled(final boolean enabled) {
        mTiltGestures = enabled;
    }

    public void setAllGesturesEnabled(final boolean enabled) {
        mScrollGestures = enabled;
        mZoomGestures = enabled;
        mRotateGestures = enabled;
        mTiltGestures = enabled;
    }

    public void setCompassEnabled(final boolean enabled) {
        mCompass = enabled;
    }

    public void setMapToolbarEnabled(final boolean enabled) {
        mMapToolbar = enabled;
    }

    public void setZoomControlsEnabled(final boolean enabled) {
        mZoomControls = enabled;
    }
}
