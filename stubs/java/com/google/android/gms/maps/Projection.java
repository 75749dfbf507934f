/*
 * Stand-in for Google Maps (com.google.android.gms.maps), whose served package needs Google Play
 * services, which this host lacks. It draws no map: it keeps the markers, the camera and the
 * listeners, and computes the projection and the visible region from the camera (Web Mercator,
 * 256 pixels a tile) and the map view's size, so the app's own map logic runs.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {

    private static final double TILE = 256;

    private final CameraPosition mCamera;
    private final int mWidth;
    private final int mHeight;
    private final float mDensity;

    Projection(final CameraPosition camera, final int width, final int height, final float density) {
        mCamera = camera;
        mWidth = width;
        mHeight = height;
        mDensity = density;
    }

    private double worldSize() {
        return TILE * mDensity * Math.pow(2, mCamera.zoom);
    }

    static double x(final double longitude) {
        return (longitude + 180) / 360;
    }

    static double y(final double latitude) {
        final double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double latitude(final double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }

    public Point toScreenLocation(final LatLng point) {
        final double size = worldSize();
        double dx = (x(point.longitude) - x(mCamera.target.longitude)) * size;
        if (dx > size / 2) {
            dx -= size;
        } else if (dx < -size / 2) {
            dx += size;
        }
        final double dy = (y(point.latitude) - y(mCamera.target.latitude)) * size;
        return new Point((int) Math.round(mWidth / 2.0 + dx), (int) Math.round(mHeight / 2.0 + dy));
    }

    public LatLng fromScreenLocation(final Point point) {
        final double size = worldSize();
        final double x = x(mCamera.target.longitude) + (point.x - mWidth / 2.0) / size;
        final double y = y(mCamera.target.latitude) + (point.y - mHeight / 2.0) / size;
        return new LatLng(latitude(Math.max(0, Math.min(1, y))), x * 360 - 180);
    }

    public VisibleRegion getVisibleRegion() {
        final LatLng nearLeft = fromScreenLocation(new Point(0, mHeight));
        final LatLng nearRight = fromScreenLocation(new Point(mWidth, mHeight));
        final LatLng farLeft = fromScreenLocation(new Point(0, 0));
        final LatLng farRight = fromScreenLocation(new Point(mWidth, 0));
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight,
                new LatLngBounds(nearLeft, farRight));
    }
}
