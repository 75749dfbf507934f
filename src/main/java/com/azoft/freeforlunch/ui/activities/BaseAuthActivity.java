/*
 * Base for screens that need a signed-in user. The profile is read from UserPreferences and
 * reconciled with saved state after recreation; if none remains, the user is logged out to
 * RegistrationActivity instead of the screen being built. With a profile, subclasses build their
 * UI in onCreate(Bundle, UserProfile), and LocationSendService is started with the profile token.
 * Logout and the blocked-profile path clear the stored profile, sign out of linked social
 * accounts, unsubscribe from per-user push topics and stop the service.
 */
package com.azoft.freeforlunch.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.azoft.events.Event;
import com.azoft.events.Events;
import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.data.UserProfile;
import com.azoft.freeforlunch.service.LocationSendService;
import com.azoft.freeforlunch.utils.UserPreferences;
import com.facebook.login.LoginManager;
import com.google.firebase.messaging.FirebaseMessaging;
import com.mig35.injectorlib.utils.inject.InjectSavedState;
import com.twitter.sdk.android.Twitter;
import com.vk.sdk.VKSdk;

public abstract class BaseAuthActivity extends BaseActivity {

    @InjectSavedState
    private UserProfile mUserProfile;

    @Override
    protected final void onCreate(@Nullable Bundle savedInstanceState) {
        final UserProfile profileFromPrefs = UserPreferences.getUserProfile();
        // Activity first started, or restored: saved state is injected by super.onCreate and
        // checked below.
        mUserProfile = profileFromPrefs;

        // Subclass hook that runs before BaseActivity's setup, which means before injection and
        // before the content view is set.
        additionalActions();
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Activity already started, check if profile has been updated by another activity
            if (profileFromPrefs != null && profileFromPrefs.equals(mUserProfile)) {
                // Profile not changed, keep current profile data from saved state
            } else {
                // Profile has been changed or logged out: the stored one is used, which is null
                // after a logout
                mUserProfile = profileFromPrefs;
            }
        }

        // Without a profile logout runs. If it was dropped only after restore, a layout may
        // already be set.
        if (hasUserProfile()) {
            // The subclass hook runs only with a profile, so implementations can rely on a
            // non-null userProfile.
            BaseAuthActivity.this.onCreate(savedInstanceState, mUserProfile);
            startService(new Intent(this, LocationSendService.class)
                    .putExtra("LocationSendService.EXTRA_USER_TOKEN", getUserToken()));
        } else {
            logout();
        }
    }

    protected abstract void onCreate(@Nullable Bundle savedInstanceState, UserProfile userProfile);

    @Override
    protected final int getLayoutResource() {
        // Zero makes BaseActivity skip setContentView when no profile is known at that point.
        return hasUserProfile() ? getLayoutResourceId() : 0;
    }

    protected abstract int getLayoutResourceId();

    /**
     * Reloads the profile from UserPreferences but keeps the current one when none is stored.
     */
    public void updateUserProfile() {
        UserProfile userProfile = UserPreferences.getUserProfile();
        if (userProfile != null) {
            this.mUserProfile = userProfile;
        }
    }

    public void setUserProfile(UserProfile userProfile) {
        this.mUserProfile = userProfile;
    }

    public UserProfile getUserProfile() {
        return mUserProfile;
    }

    /**
     * Replaces the profile with whatever the event carries, including null.
     */
    @Events.Receiver(R.id.event_update_prefs_profile)
    private void onReceiverUpdateProfilePrefs(Event event) {
        mUserProfile = event.getData();
    }

    protected String getUserToken() {
        return mUserProfile == null ? null : mUserProfile.getToken();
    }

    protected boolean hasUserProfile() {
        return mUserProfile != null;
    }

    protected void additionalActions() {
    }

    /**
     * Clears session data, then replaces the whole task with RegistrationActivity and finishes
     * this activity.
     */
    public void logout() {
        clearPrefsAndUnSubscribeFromPushes();
        startActivity(new Intent(this, RegistrationActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
        );
        BaseAuthActivity.this.finish();
    }

    @Override
    public void showErrorAndMoveToRegistration() {
        clearPrefsAndUnSubscribeFromPushes();
        super.showErrorAndMoveToRegistration();
    }

    private void clearPrefsAndUnSubscribeFromPushes() {
        // Stored data is cleared first. The in-memory mUserProfile is still held, so the steps
        // below can still read its links, id and token.
        UserPreferences.setUserProfileVerify(false);
        UserPreferences.saveUserProfile(null);
        UserPreferences.saveProfileInfo(null);
        UserPreferences.saveCityFromPosts(0);
        if (mUserProfile != null) {
            // Each social SDK is signed out only when the profile has that account linked.
            if (mUserProfile.getFbLink() != null) {
                LoginManager.getInstance().logOut();
            }
            if (mUserProfile.getTwLink() != null) {
                Twitter.logOut();
            }
            if (mUserProfile.getVkLink() != null) {
                VKSdk.logout();
            }
            UserPreferences.resetEntersCount(mUserProfile.getId());

            // Drops the three per-user push topics built from the profile id.
            FirebaseMessaging.getInstance().unsubscribeFromTopic(getString(R.string.channels_user_first_version,
                    getUserProfile().getId()));
            FirebaseMessaging.getInstance().unsubscribeFromTopic(getString(R.string.channels_user_second_version,
                    getUserProfile().getId()));
            FirebaseMessaging.getInstance().unsubscribeFromTopic(getString(R.string.channels_user_third_version,
                    getUserProfile().getId()));

            // The token goes out with the logout event; with no profile, no event is posted.
            Events.create(R.id.event_logout).data(mUserProfile.getToken()).post();
        }
        // Runs whether or not a profile was held.
        stopService(new Intent(this, LocationSendService.class));
    }

}
