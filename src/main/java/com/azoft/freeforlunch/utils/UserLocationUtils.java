/*
 * Singleton that keeps the latest known device location and announces each new fix. init must run
 * once before any static method, since they all dereference sInstance unchecked. enableHigh and
 * disableHigh record the wanted priority, then either re-request fused location updates on a
 * connected client or start connecting; onConnected applies whatever priority is stored at that
 * moment. Each fused update, or a location passed to setLocation, is copied into mLocation and
 * posted as EVENT_USER_LOCATION_CHANGED with a LatLng payload.
 */
package com.azoft.freeforlunch.utils;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.azoft.events.Events;
import com.azoft.freeforlunch.R;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;

public final class UserLocationUtils {

    public static final String EVENT_USER_LOCATION_CHANGED = "UserLocationUtils.EVENT_USER_LOCATION_CHANGED";

    private static UserLocationUtils sInstance;

    private final Context mContext;
    private final GoogleApiClient mGoogleApiClient;
    private final LocationListener mLocationListener;
    private final LocationRequest mHighLocationRequest;
    private final LocationRequest mLowLocationRequest;

    /**
     * Priority chosen by the last enable or disable call; read in onConnected so a choice made
     * while connecting still takes effect.
     */
    private boolean mUseHigh;
    /**
     * Null until the first fix or setLocation call.
     */
    private Location mLocation;

    private UserLocationUtils(final Context context) {
        // The instance lives in a static field, so it keeps the application context rather than
        // the caller's component.
        mContext = context.getApplicationContext();
        mLocationListener = new LocationListener() {
            @Override
            public void onLocationChanged(final Location location) {
                setLocationInner(location);
            }
        };
        // Both requests use the same interval from resources and differ only in priority.
        final int interval = mContext.getResources().getInteger(R.integer.conf_location_update_interval);
        mHighLocationRequest = LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY).setInterval(interval);
        mLowLocationRequest = LocationRequest.create().setPriority(LocationRequest.PRIORITY_LOW_POWER).setInterval(interval);
        mGoogleApiClient = new GoogleApiClient.Builder(mContext).addApi(LocationServices.API)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(final Bundle bundle) {
                        // Suspension is ignored; updates resume only through a later onConnected
                        // or updateStatus call.
                        connectionEstablished(mUseHigh);
                    }

                    @Override
                    public void onConnectionSuspended(final int cause) {
                    }
                }).build();
    }

    public static void init(final Context context) {
        if (sInstance != null) {
            // A second init fails instead of replacing the instance and building a second client.
            throw new IllegalStateException("trying to init this class twice");
        }
        sInstance = new UserLocationUtils(context);
    }

    private void enableHighInner() {
        updateStatus(true);
    }

    private void disableHighInner() {
        updateStatus(false);
    }

    private void updateStatus(final boolean useHigh) {
        mUseHigh = useHigh;
        // Three cases: connected requests updates now; connecting does nothing because onConnected
        // will read mUseHigh; idle starts a connection.
        if (mGoogleApiClient.isConnected()) {
            connectionEstablished(useHigh);
        } else if (!mGoogleApiClient.isConnecting()) {
            mGoogleApiClient.connect();
        }
    }

    /**
     * A new request for the same listener replaces the one before it.
     */
    @SuppressWarnings({"MissingPermission", "ResourceType"})
    private void connectionEstablished(final boolean useHigh) {
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient,
                useHigh ? mHighLocationRequest : mLowLocationRequest, mLocationListener);
    }

    private void setLocationInner(final Location location) {
        // Stores a copy, so later changes to the caller's Location object do not alter the kept
        // fix.
        mLocation = new Location(location);
        Events.create(EVENT_USER_LOCATION_CHANGED).data(new LatLng(location.getLatitude(), location.getLongitude())).post();
    }

    public static void setLocation(@NonNull final Location location) {
        sInstance.setLocationInner(location);
    }

    public static Location getLastLocation() {
        return sInstance.mLocation;
    }

    public static void enableHigh() {
        sInstance.enableHighInner();
    }

    public static void disableHigh() {
        sInstance.disableHighInner();
    }
}
