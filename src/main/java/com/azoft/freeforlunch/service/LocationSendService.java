/*
 * Keeps the device's location flowing to the server, switching between active and passive location
 * gathering by how many activities are resumed. A static counter, changed through updateCount,
 * drives checkState, which calls the static callback installed in onCreate to re-register the
 * listener on every provider or on the passive provider alone. Fixes go to UserLocationUtils;
 * separately, events under the user-location-changed key are throttled to one upload per three
 * minutes and sent on an AsyncTask with the token from the latest start intent. The callback
 * exists only between onCreate and onDestroy.
 */
package com.azoft.freeforlunch.service;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.azoft.events.Event;
import com.azoft.events.Events;
import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.server.ServerConnector;
import com.azoft.freeforlunch.server.requests.SendUserLocationRequest;
import com.azoft.freeforlunch.utils.UserLocationUtils;
import com.google.android.gms.maps.model.LatLng;

import java.util.concurrent.TimeUnit;

public class LocationSendService extends Service {
    public static final String EXTRA_USER_TOKEN = "LocationSendService.EXTRA_USER_TOKEN";
    /**
     * Minimum gap between uploads: 3 minutes is 180,000 ms, compared against
     * SystemClock.elapsedRealtime.
     */
    private static final long UPDATE_INTERVAL = TimeUnit.MINUTES.toMillis(3);

    /**
     * The mode last applied; checkState compares against it so a callback fires only on a
     * transition, not on every count change.
     */
    private static boolean sPassive = false;
    /**
     * Resumed activities as reported through updateCount; zero means passive mode. Static, so
     * counting continues while no service instance exists.
     */
    private static int sCountResumedActivities;
    /**
     * Null before onCreate and after onDestroy; then count changes are recorded but no mode switch
     * happens.
     */
    private static OnCheckActivitiesState sOnCheckActivitiesState;

    private LocationManager locationManager;
    private LocationListener locationListener;

    private int mMinUpdateInterval;
    private int mMinUpdateDistance;
    /**
     * Makes onStartCommand apply the initial mode once per instance, although every start delivers
     * a fresh intent.
     */
    private boolean mAlreadyRunning;

    private String mUserToken;
    /**
     * Starts at 0, so the first event sends once the device has been up longer than
     * UPDATE_INTERVAL.
     */
    private long mLastSendTime;

    @SuppressWarnings("MissingPermission")
    @Override
    public void onCreate() {
        super.onCreate();
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(final Location location) {
                // Every fix from any registered provider is handed over unfiltered; uploads start
                // only from the event receiver below.
                UserLocationUtils.setLocation(location);
            }

            @Override
            public void onStatusChanged(final String provider, final int status, final Bundle extras) {
                //do nothing
            }

            @Override
            public void onProviderEnabled(final String provider) {
                //do nothing
            }

            @Override
            public void onProviderDisabled(final String provider) {
                //do nothing
            }
        };

        final Resources resources = getResources();
        mMinUpdateInterval = resources.getInteger(R.integer.conf_location_update_interval);
        mMinUpdateDistance = resources.getInteger(R.integer.conf_location_update_min_distance);

        sOnCheckActivitiesState = new OnCheckActivitiesState() {
            @Override
            public void onPassiveStart() {
                activatePassiveState();
            }

            @Override
            public void onPassiveStop() {
                activateCommonState();
            }
        };

        Events.register(this);
    }

    /**
     * With the last send at 1,000,000 ms, an event at 1,150,000 is skipped because 1,180,000 is
     * not less than it, while one at 1,200,000 is sent. Skipped events leave mLastSendTime alone,
     * so the window runs from the last real send.
     */
    @Events.Receiver(keys = "UserLocationUtils.EVENT_USER_LOCATION_CHANGED")
    private void sendGetCounterRequest(Event event) {
        LatLng location = (LatLng) event.getData();
        if (mLastSendTime + UPDATE_INTERVAL < SystemClock.elapsedRealtime()) {
            new SendLocationTask().execute(location.latitude, location.longitude);
            // Stamped when the task is queued, not on success, so a failed upload still blocks the
            // next one for three minutes.
            mLastSendTime = SystemClock.elapsedRealtime();
        } else {
            Log.w(LocationSendService.class.getSimpleName(), "too quick user location");
        }
    }

    private void activateCommonState() {
        // Clearing first drops a passive-only registration before the listener is added per
        // provider.
        locationManager.removeUpdates(locationListener);
        if (ContextCompat.checkSelfPermission(LocationSendService.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(LocationSendService.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // This covers every provider the granted permission allows, including passive and any
            // that are currently disabled.
            for (String provider : locationManager.getAllProviders()) {
                try {
                    locationManager.requestLocationUpdates(provider, mMinUpdateInterval, mMinUpdateDistance, locationListener);
                } catch (SecurityException ignore) {
                    // provider needs a permission that was not granted
                }
            }
        }
        // Runs even without either permission, so the UserLocationUtils mode follows activity
        // state regardless.
        UserLocationUtils.enableHigh();
    }

    private void activatePassiveState() {
        locationManager.removeUpdates(locationListener);
        if (ContextCompat.checkSelfPermission(LocationSendService.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(LocationSendService.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Used only if the device lists the passive provider; otherwise nothing arrives until
            // activities resume.
            if (locationManager.getAllProviders().contains(LocationManager.PASSIVE_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, mMinUpdateInterval, mMinUpdateDistance, locationListener);
            }
        }
        UserLocationUtils.disableHigh();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Replaced on every start, including redelivered intents, so later uploads use the newest
        // token.
        mUserToken = intent.getStringExtra(EXTRA_USER_TOKEN);

        if (!mAlreadyRunning) {
            mAlreadyRunning = true;

            // sPassive is set before the callback so checkState sees the mode already in force.
            if (sCountResumedActivities == 0) {
                if (sOnCheckActivitiesState != null) {
                    sPassive = true;
                    sOnCheckActivitiesState.onPassiveStart();
                }
            } else {
                if (sOnCheckActivitiesState != null) {
                    sPassive = false;
                    sOnCheckActivitiesState.onPassiveStop();
                }
            }
        }
        return START_REDELIVER_INTENT;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Nulling the static callback keeps updateCount from reaching this destroyed instance; the
        // counter keeps its value for the next one.
        mAlreadyRunning = false;
        sOnCheckActivitiesState = null;
        locationManager.removeUpdates(locationListener);

        Events.unregister(this);
        super.onDestroy();
    }

    public static void updateCount(boolean isIncrement) {
        if (isIncrement) {
            sCountResumedActivities++;
        } else {
            sCountResumedActivities--;
        }

        checkState();
    }

    /**
     * Example: count 1 to 0 with sPassive false starts passive mode; a later 0 to 1 with sPassive
     * true switches back. Repeated calls in the same state do nothing.
     */
    private static void checkState() {
        if (sCountResumedActivities == 0) {
            if (sOnCheckActivitiesState != null && !sPassive) {
                sPassive = true;
                sOnCheckActivitiesState.onPassiveStart();
            }
        } else if (sOnCheckActivitiesState != null && sPassive) {
            sPassive = false;
            sOnCheckActivitiesState.onPassiveStop();
        }
    }

    private interface OnCheckActivitiesState {

        void onPassiveStart();

        void onPassiveStop();

    }

    private class SendLocationTask extends AsyncTask<Double, Void, Void> {

        @Override
        protected Void doInBackground(Double... params) {
            try {
                // params are latitude then longitude; any failure is swallowed, so the location is
                // dropped rather than retried.
                ServerConnector.getApi().sendUserLocation(mUserToken, new SendUserLocationRequest(params[0], params[1]));
            } catch (Exception ignore) {
                //do nothing
            }
            return null;
        }

    }

}
