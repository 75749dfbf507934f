/*
 * Stand-in for Google Maps (com.google.android.gms.maps), whose served package needs Google Play
 * services, which this host lacks. It draws no map: it keeps the markers, the camera and the
 * listeners, and computes the projection and the visible region from the camera (Web Mercator,
 * 256 pixels a tile) and the map view's size, so the app's own map logic runs.
 */
package com.google.android.gms.maps.model;

public final class Marker {

    /** What a marker asks of the map that holds it. */
    public interface Host {
        void remove(Marker marker);

        void showInfoWindow(Marker marker);
    }

    private final Host mHost;
    private final LatLng mPosition;
    private BitmapDescriptor mIcon;
    private boolean mVisible;
    private float mZIndex;
    private boolean mInfoWindowShown;

    public Marker(final Host host, final MarkerOptions options) {
        mHost = host;
        mPosition = options.mPosition;
        mIcon = options.mIcon;
        mVisible = options.mVisible;
        mZIndex = options.mZIndex;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setIcon(final BitmapDescriptor icon) {
        mIcon = icon;
    }

    public void setVisible(final boolean visible) {
        mVisible = visible;
        if (!visible) {
            mInfoWindowShown = false;
        }
    }

    public void setZIndex(final float zIndex) {
        mZIndex = zIndex;
    }

    public void remove() {
        mInfoWindowShown = false;
        mHost.remove(this);
    }

    public void showInfoWindow() {
        if (mVisible) {
            mInfoWindowShown = true;
            mHost.showInfoWindow(this);
        }
    }

    public void hideInfoWindow() {
        mInfoWindowShown = false;
    }

    public boolean isInfoWindowShown() {
        return mInfoWindowShown;
    }
}
