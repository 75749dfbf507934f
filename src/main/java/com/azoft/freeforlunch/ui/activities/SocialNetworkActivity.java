/*
 * Runs a social network sign-in for the network type passed in the Intent, then turns the
 * network's answer into an app profile and picks the next screen. onCreate wires the Twitter and
 * Facebook callbacks and starts the chosen SDK login. Each SDK reports back through
 * onActivityResult or its own callback, which posts an auth event. That event's callback requests
 * the profile with the returned token. The profile callback stores it and opens registration, help
 * or the main screen, or returns RESULT_OK when opened from settings. Any failure logs out of the
 * chosen network and closes with a toast or RESULT_CANCELED.
 */
package com.azoft.freeforlunch.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.azoft.events.EventCallback;
import com.azoft.events.Events;
import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.data.AuthResult;
import com.azoft.freeforlunch.data.SocialNetworkType;
import com.azoft.freeforlunch.data.UserProfile;
import com.azoft.freeforlunch.events.AuthFbEvent;
import com.azoft.freeforlunch.ui.ServerErrorHandler;
import com.azoft.freeforlunch.utils.FbLoggerUtils;
import com.azoft.freeforlunch.utils.UserPreferences;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.mig35.injectorlib.utils.inject.InjectSavedState;
import com.mig35.injectorlib.utils.inject.InjectView;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKError;

import java.util.Arrays;

public class SocialNetworkActivity extends BaseActivity {

    /**
     * Extra keys written by createIntent and read back in onCreate and onCallbackGetProfile.
     */
    private static final String EXTRA_FROM_SETTINGS = "SocialNetworkActivity.EXTRA_FROM_SETTINGS";
    private static final String EXTRA_NETWORK_TYPE = "SocialNetworkActivity.EXTRA_NETWORK_TYPE";

    @InjectView(R.id.pb_loading)
    private View mLoadingView;
    @InjectView(R.id.b_twitter)
    private TwitterLoginButton mTwitterView;

    /**
     * Kept across recreation, so the network chosen at first launch stays in use after a
     * configuration change.
     */
    @InjectSavedState
    private SocialNetworkType mNetworkType;
    /**
     * Set from the auth result and read later in onCallbackGetProfile, which runs after a separate
     * event. It is saved state so it survives recreation between the two events.
     */
    @InjectSavedState
    private boolean mIsNewProfile;

    /**
     * Created in initFacebookCallback; onActivityResult hands Facebook login results to it.
     */
    private CallbackManager mCallbackManager;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_social_network;
    }

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads the Intent only when saved state did not restore the type, so a recreated activity
        // keeps its restored value.
        if (null == mNetworkType) {
            mNetworkType = (SocialNetworkType) getIntent().getSerializableExtra(EXTRA_NETWORK_TYPE);
        }

        // Callbacks are bound on every create because they capture this activity instance.
        initTwitterCallback();
        initFacebookCallback();
        // Login starts only on the first create; after recreation the pending SDK result still
        // arrives through onActivityResult, so starting again would open a second login.
        if (null == savedInstanceState) {
            callTypeNetwork();
        }
    }

    private void initTwitterCallback() {
        mTwitterView.setCallback(new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                // Carries no data, unlike the Facebook and VK paths, and is sent with post()
                // rather than postTo.
                Events.create(R.id.event_auth_by_tw).post();
            }

            @Override
            public void failure(TwitterException exception) {
                showToast(R.string.authorization_fail);
                finish();
            }
        });
    }

    private void initFacebookCallback() {
        mCallbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(mCallbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // Packs the app's stored auth token together with the Facebook access
                        // token and user id into the event payload.
                        Events.create(R.id.event_auth_by_fb)
                                .data(new AuthFbEvent(UserPreferences.getAuthToken(), loginResult.getAccessToken().getToken(), loginResult.getAccessToken().getUserId()))
                                .postTo(SocialNetworkActivity.this);
                    }

                    @Override
                    public void onCancel() {
                        // Cancel and error end the same way: a failure toast and closing without a
                        // result set here.
                        showToast(R.string.authorization_fail);
                        finish();
                    }

                    @Override
                    public void onError(FacebookException error) {
                        showToast(R.string.authorization_fail);
                        finish();
                    }
                });
    }

    private void callTypeNetwork() {
        // No default branch, so a type not listed here starts no login.
        switch (mNetworkType) {
            case FACEBOOK:
                callFacebookLogin();
                break;
            case TWITTER:
                callTwitterLogin();
                break;
            case VKONTAKTE:
                callVKontakteLogin();
                break;
        }
    }

    private void callFacebookLogin() {
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile"));
    }

    private void callTwitterLogin() {
        // Fires the hidden Twitter button programmatically, which runs the login flow bound to the
        // callback set in initTwitterCallback.
        mTwitterView.performClick();
    }

    private void callVKontakteLogin() {
        VKSdk.login(this, null);
    }

    /**
     * The three auth events share one handler, so each network follows the same error, result and
     * progress handling.
     */
    @Events.Callback(R.id.event_auth_by_fb)
    private void onCallbackAuthByFb(EventCallback callback) {
        networkCallbackHandle(callback);
    }

    @Events.Callback(R.id.event_auth_by_tw)
    private void onCallbackAuthByTw(EventCallback callback) {
        networkCallbackHandle(callback);
    }

    @Events.Callback(R.id.event_auth_by_vk)
    private void onCallbackAuthByVk(EventCallback callback) {
        networkCallbackHandle(callback);
    }

    /**
     * An error logs out of the network and closes the activity. A result stores whether the
     * account was just created and requests the profile with the returned token, using single().
     * Independently, the started and finished states show and hide the progress view.
     */
    private void networkCallbackHandle(EventCallback callback) {
        if (callback.isError()) {
            ServerErrorHandler.handleServerException(callback.getError(), this);
            logoutAndFinish();
        } else if (callback.isResult()) {
            AuthResult result = callback.getResult();

            mIsNewProfile = result.isCreated();
            Events.create(R.id.event_get_profile)
                    .single()
                    .data(result.getToken())
                    .postTo(SocialNetworkActivity.this);
        }

        // This is a separate chain from the error/result one, so one callback can both deliver a
        // result and switch the spinner.
        if (callback.isStarted()) {
            mLoadingView.setVisibility(View.VISIBLE);
        } else if (callback.isFinished()) {
            mLoadingView.setVisibility(View.GONE);
        }
    }

    @Events.Callback(R.id.event_get_profile)
    private void onCallbackGetProfile(EventCallback callback) {
        if (callback.isError()) {
            ServerErrorHandler.handleServerException(callback.getError(), this);
            logoutAndFinish();
        } else if (callback.isResult()) {
            UserProfile profile = callback.getResult();
            UserPreferences.saveUserProfile(profile);
            // Opened from settings: only the stored profile matters, so the caller gets RESULT_OK
            // and no new screen is started.
            if (getIntent().getBooleanExtra(EXTRA_FROM_SETTINGS, false)) {
                setResult(RESULT_OK);
                finish();
            } else {
                // A new account or an invalid profile goes to profile registration; only a new
                // account logs a registration event. For example, an existing account with an
                // invalid profile is sent to registration without logging.
                if (mIsNewProfile || !profile.isValid()) {
                    if (mIsNewProfile) {
                        FbLoggerUtils.logSocialNetworkRegistration(this, mNetworkType);
                    }
                    startActivity(new Intent(this, ProfileRegistrationActivity.class));
                } else if (UserPreferences.isShowedHelpToUser(profile.getId())) {
                    // Clearing the task makes MainActivity the new root, so Back does not return
                    // to the login screens.
                    startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
                } else {
                    startActivity(new Intent(this, HelpActivity.class));
                }
                finish();
            }
        }

        if (callback.isStarted()) {
            mLoadingView.setVisibility(View.VISIBLE);
        } else if (callback.isFinished()) {
            mLoadingView.setVisibility(View.GONE);
        }
    }

    private void logoutAndFinish() {
        // Signs out only of the network that was used, so a retry from the caller starts a fresh
        // login.
        switch (mNetworkType) {
            case FACEBOOK:
                LoginManager.getInstance().logOut();
                break;
            case TWITTER:
                Twitter.logOut();
                break;
            case VKONTAKTE:
                VKSdk.logout();
                break;
        }
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every SDK returns its login result through this activity. Only the SDK for the chosen
        // network gets it, so others never see a foreign request code.
        if (mNetworkType == SocialNetworkType.FACEBOOK) {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
        if (mNetworkType == SocialNetworkType.TWITTER) {
            mTwitterView.onActivityResult(requestCode, resultCode, data);
        }
        if (mNetworkType == SocialNetworkType.VKONTAKTE) {
            // VK reports through this inline callback rather than a registered one. A token is
            // posted as the VK auth event payload.
            VKSdk.onActivityResult(requestCode, resultCode, data, new VKCallback<VKAccessToken>() {
                @Override
                public void onResult(VKAccessToken res) {
                    Events.create(R.id.event_auth_by_vk)
                            .data(res)
                            .postTo(SocialNetworkActivity.this);
                }

                @Override
                public void onError(VKError error) {
                    showToast(R.string.authorization_fail);
                    finish();
                }
            });
        }

    }

    /**
     * Builds the only Intent shape this activity reads: the network type plus whether it was
     * opened from settings.
     */
    public static Intent createIntent(final Context context, final SocialNetworkType type, final boolean fromSettings) {
        return new Intent(context, SocialNetworkActivity.class).putExtra(EXTRA_NETWORK_TYPE, type).putExtra(EXTRA_FROM_SETTINGS, fromSettings);
    }

}
