/*
 * Decides the first screen at launch from stored user state, and keeps the splash visible at least
 * two seconds when it must refetch the profile. onCreate starts parameter and city requests, then
 * takes one of four routes: fetch an unverified profile, go straight to help or main for a
 * verified one, go to registration after the agreement, or show the welcome screen. The profile
 * callback saves the result and, if it came back early, posts a delay event for the remaining
 * time. Once that delay finishes, startNeededActivity routes on the fetched profile.
 */
package com.azoft.freeforlunch.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

import com.azoft.events.Event;
import com.azoft.events.EventCallback;
import com.azoft.events.Events;
import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.data.UserProfile;
import com.azoft.freeforlunch.utils.UserPreferences;
import com.mig35.injectorlib.utils.inject.InjectSavedState;

public class SplashActivity extends BaseActivity {

    /**
     * Minimum splash time in milliseconds for the profile-fetch route.
     */
    private static final long DELAY = 2000L;

    /**
     * Both survive recreation, so the timing and the fetched profile are still there when the
     * delay callback fires after a configuration change.
     */
    @InjectSavedState
    private long mStartRequest;
    @InjectSavedState
    private UserProfile mUserProfile;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A splash that is not the task root is finished at once, leaving the existing task
        // untouched.
        if (!isTaskRoot()) {
            finish();
        } else {
            Events.postSingleEvent(R.id.event_get_parameters);
            Events.postSingleEvent(R.id.event_get_cities);
            if (UserPreferences.hasUserProfile() && !UserPreferences.isUserProfileVerify()) {
                // The request start time is taken on the monotonic clock so the later difference
                // is not affected by wall-clock changes.
                mStartRequest = SystemClock.elapsedRealtime();
                Events.create(R.id.event_get_profile)
                        .data(UserPreferences.getAuthToken())
                        .postTo(SplashActivity.this);
            } else if (UserPreferences.hasUserProfile() && UserPreferences.isUserProfileVerify()) {
                UserProfile profile = UserPreferences.getUserProfile();
                if (UserPreferences.isShowedHelpToUser(profile.getId())) {
                    startActivity(new Intent(this, MainActivity.class));
                } else {
                    startActivity(new Intent(this, HelpActivity.class));
                }
                finish();
            } else if (UserPreferences.getUserAgreement()) {
                startActivity(new Intent(this, RegistrationActivity.class));
                finish();
            } else {
                startActivity(new Intent(this, WelcomeScreenActivity.class));
                finish();
            }
        }
    }

    @Events.Callback(R.id.event_get_profile)
    private void onCallbackGetProfile(EventCallback callback) {
        if (callback.isResult()) {
            mUserProfile = callback.getResult();
            UserPreferences.saveUserProfile(mUserProfile);
            // Example: a profile that arrives after 500 ms gives a difference of 500, so a delay
            // of 1500 ms is posted. At exactly 2000 ms the strict comparison still posts a delay
            // of 0.
            long difference = SystemClock.elapsedRealtime() - mStartRequest;
            if (DELAY < difference) {
                startNeededActivity();
            } else {
                Events.create(R.id.event_splash_delay).data(DELAY - difference).postTo(SplashActivity.this);
            }
        } else if (callback.isError()) {
            // A failed fetch sends the user to registration instead of using the stored profile.
            startActivity(new Intent(SplashActivity.this, RegistrationActivity.class));
            finish();
        }
    }

    @Events.Callback(R.id.event_splash_delay)
    private void onSplashDelayCallback(EventCallback eventCallback) {
        if (eventCallback.isFinished()) {
            startNeededActivity();
        }
    }

    /**
     * Sleeps for the remaining time passed as event data; returning null lets the finished
     * callback above continue the routing.
     */
    @Events.AsyncMethod(R.id.event_splash_delay)
    private Object onSplashDelay(Event event) throws Exception {
        final long delay = event.getData();

        SystemClock.sleep(delay);
        return null;
    }

    private void startNeededActivity() {
        // Unlike the verified route in onCreate, an invalid fetched profile is sent to profile
        // registration first.
        if (mUserProfile.isValid()) {
            if (UserPreferences.isShowedHelpToUser(mUserProfile.getId())) {
                startActivity(new Intent(SplashActivity.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
            } else {
                startActivity(new Intent(SplashActivity.this, HelpActivity.class));
            }
        } else {
            startActivity(new Intent(SplashActivity.this, ProfileRegistrationActivity.class));
        }

        finish();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_splash;
    }
}
