/*
 * Stand-in for Google Maps (com.google.android.gms.maps), whose served package needs Google Play
 * services, which this host lacks. It draws no map: it keeps the markers, the camera and the
 * listeners, and computes the projection and the visible region from the camera (Web Mercator,
 * 256 pixels a tile) and the map view's size, so the app's own map logic runs.
 */
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap implements Marker.Host {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final MapView mView;
    private final UiSettings mUiSettings = new UiSettings();
    private final List<Marker> mMarkers = new ArrayList<>();
    private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    private OnMarkerClickListener mMarkerClickListener;
    private OnMapClickListener mMapClickListener;
    private OnCameraIdleListener mCameraIdleListener;
    private OnCameraMoveStartedListener mCameraMoveStartedListener;
    private InfoWindowAdapter mInfoWindowAdapter;
    private View mInfoWindow;
    private boolean mMyLocationEnabled;

    GoogleMap(final MapView view) {
        mView = view;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public CameraPosition getCameraPosition() {
        return mCamera;
    }

    public Projection getProjection() {
        return new Projection(mCamera, mView.getWidth(), mView.getHeight(), density());
    }

    private float density() {
        return mView.getResources().getDisplayMetrics().density;
    }

    public void moveCamera(final CameraUpdate update) {
        move(update, OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
        mView.post(new Runnable() {
            @Override
            public void run() {
                idle();
            }
        });
    }

    public void animateCamera(final CameraUpdate update) {
        animateCamera(update, null);
    }

    /**
     * The camera jumps to its new position at once and onFinish runs on the next posted message,
     * so onCancel is never called; the library animates over time.
     */
    public void animateCamera(final CameraUpdate update, final CancelableCallback callback) {
        move(update, OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
        mView.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFinish();
                }
                idle();
            }
        });
    }

    private void move(final CameraUpdate update, final int reason) {
        if (mCameraMoveStartedListener != null) {
            mCameraMoveStartedListener.onCameraMoveStarted(reason);
        }
        mCamera = update.mChange.apply(mCamera, mView.getWidth(), mView.getHeight(), density());
    }

    private void idle() {
        if (mCameraIdleListener != null) {
            mCameraIdleListener.onCameraIdle();
        }
    }

    public Marker addMarker(final MarkerOptions options) {
        final Marker marker = new Marker(this, options);
        mMarkers.add(marker);
        return marker;
    }

    /** The markers now on the map. */
    public List<Marker> getMarkers() {
        return new ArrayList<>(mMarkers);
    }

    @Override
    public void remove(final Marker marker) {
        mMarkers.remove(marker);
    }

    @Override
    public void showInfoWindow(final Marker marker) {
        for (final Marker other : mMarkers) {
            if (other != marker) {
                other.hideInfoWindow();
            }
        }
        mInfoWindow = mInfoWindowAdapter == null ? null : mInfoWindowAdapter.getInfoWindow(marker);
        if (mInfoWindowAdapter != null && mInfoWindow == null) {
            mInfoWindow = mInfoWindowAdapter.getInfoContents(marker);
        }
    }

    /** The info window shown last, as the adapter made it, or null. */
    public View getShownInfoWindow() {
        return mInfoWindow;
    }

    /** A user's tap on a marker: the listener decides; by default the camera centres on it. */
    public void clickMarker(final Marker marker) {
        if (mMarkerClickListener == null || !mMarkerClickListener.onMarkerClick(marker)) {
            marker.showInfoWindow();
            animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
        }
    }

    public void setOnMarkerClickListener(final OnMarkerClickListener listener) {
        mMarkerClickListener = listener;
    }

    public void setOnMapClickListener(final OnMapClickListener listener) {
        mMapClickListener = listener;
    }

    public void setOnCameraIdleListener(final OnCameraIdleListener listener) {
        mCameraIdleListener = listener;
    }

    public void setOnCameraMoveStartedListener(final OnCameraMoveStartedListener listener) {
        mCameraMoveStartedListener = listener;
    }

    public void setInfoWindowAdapter(final InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    /**
     * The flag is only stored in this stub: no location layer is drawn and no permission is
     * checked, unlike the library, which throws SecurityException without location permission.
     */
    public void setMyLocationEnabled(final boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    /**
     * Padding is ignored in this stub, so camera centring and the projection use the whole view,
     * unlike the library, which offsets them by the padding.
     */
    public void setPadding(final int left, final int top, final int right, final int bottom) {
    }
}
