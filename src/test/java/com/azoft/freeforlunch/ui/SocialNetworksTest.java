/*
 * Exercises signing in with Twitter, Facebook and VK, and linking and unlinking Twitter on an
 * existing user. Each network's login is supplied by the test: an active Twitter session, a
 * Facebook token result built through the SDK's own types, or a VK token stored through the SDK.
 * signIn builds the network screen as opened either from the registration buttons or from the
 * settings, and each test then checks the next screen started and the profile kept in
 * UserPreferences. The Twitter tests log out at the end, because the session is held by the SDK
 * and not by the activity.
 */
package com.azoft.freeforlunch.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.widget.CheckBox;

import com.azoft.freeforlunch.AppTest;
import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.TestBackend;
import com.azoft.freeforlunch.data.SocialNetworkType;
import com.azoft.freeforlunch.data.UserProfile;
import com.azoft.freeforlunch.server.ServerConnector;
import com.azoft.freeforlunch.ui.activities.ProfileRegistrationActivity;
import com.azoft.freeforlunch.ui.activities.ProfilesActivity;
import com.azoft.freeforlunch.ui.activities.SocialNetworkActivity;
import com.azoft.freeforlunch.utils.UserPreferences;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginBehavior;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterSession;

import com.vk.sdk.VKAccessToken;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * J05 sign in with a network, J11 link a network, J12 unlink it.
 */
public class SocialNetworksTest extends AppTest {

    /**
     * Makes a Twitter session for the given user id active, with a token built from the id (501
     * gives "tw-token-501"); the Twitter tests rely on this session instead of a login.
     */
    private static void twitterSession(final long id) {
        Twitter.getSessionManager().setActiveSession(new TwitterSession(new TwitterAuthToken("tw-token-" + id, "tw-secret"), id));
    }

    /** The network's sign-in screen, opened from its button on the registration screen, or from the settings. */
    private static Intent signInScreen(final SocialNetworkType type, final boolean fromSettings) {
        if (fromSettings) {
            return SocialNetworkActivity.createIntent(RuntimeEnvironment.getApplication(), type, true);
        }
        // Any type other than Facebook or Twitter maps to the VK button.
        return TestBackend.fromRegistration(SocialNetworkType.FACEBOOK == type ? R.id.ll_reg_fb
                : SocialNetworkType.TWITTER == type ? R.id.ll_reg_tweet : R.id.ll_reg_vk);
    }

    private static SocialNetworkActivity signIn(final SocialNetworkType type, final boolean fromSettings) {
        return Robolectric.buildActivity(SocialNetworkActivity.class, signInScreen(type, fromSettings)).setup().get();
    }

    @Test
    public void j05TwitterSignInCreatesTheUserWhoThenFillsTheProfile() throws Exception {
        TestBackend.get();
        twitterSession(501);
        // Built through a controller, so this first screen can be destroyed before the second
        // sign-in.
        final ActivityController<SocialNetworkActivity> first = Robolectric.buildActivity(SocialNetworkActivity.class,
                signInScreen(SocialNetworkType.TWITTER, false)).setup();
        final SocialNetworkActivity screen = first.get();
        TestBackend.await(screen::isFinishing);
        assertEquals(ProfileRegistrationActivity.class.getName(), TestBackend.nextScreen(screen).getComponent().getClassName());
        final UserProfile user = UserPreferences.getUserProfile();
        // A new user is created with the Twitter link set and is sent on to profile registration.
        assertNotNull(user.getTwLink());
        first.pause().stop().destroy();

        // The same Twitter account signs in to the same user.
        final SocialNetworkActivity again = signIn(SocialNetworkType.TWITTER, false);
        TestBackend.await(again::isFinishing);
        // The id matches the one stored by the first sign-in.
        assertEquals(user.getId(), UserPreferences.getUserProfile().getId());
        // Clears the session so it does not carry over into another test.
        Twitter.logOut();
    }

    @Test
    public void j05CancelledSignInShowsAFailure() {
        TestBackend.get();
        // With no session the sign-in fails during setup: the screen is already finishing without
        // a wait, a failure toast shows, and no profile is stored.
        Twitter.logOut();
        final SocialNetworkActivity screen = signIn(SocialNetworkType.TWITTER, false);
        assertTrue(screen.isFinishing());
        assertEquals(screen.getString(R.string.authorization_fail), ShadowToast.getTextOfLatestToast());
        assertNull(UserPreferences.getUserProfile());
    }

    @Test
    public void j11AndJ12TwitterIsLinkedFromTheProfilesThenUnlinked() throws Exception {
        final UserProfile user = TestBackend.signIn("+79001231101", "Jo");
        final ProfilesActivity profiles = Robolectric.buildActivity(ProfilesActivity.class).setup().get();
        final CheckBox twitter = profiles.findViewById(R.id.cb_profile_tw);
        assertFalse(twitter.isChecked());

        twitterSession(1101);
        twitter.performClick();
        // The checkbox starts the linking screen for a result; peek leaves that request queued,
        // and its intent is reused to deliver the result.
        final Intent link = shadowOf(profiles).peekNextStartedActivityForResult().intent;
        final SocialNetworkActivity linking = Robolectric.buildActivity(SocialNetworkActivity.class, link).setup().get();
        TestBackend.await(linking::isFinishing);
        // The linking screen's own result code and intent are passed back, so the checkbox shows
        // what that screen reported.
        shadowOf(profiles).receiveResult(link, shadowOf(linking).getResultCode(), shadowOf(linking).getResultIntent());
        assertTrue(twitter.isChecked());
        // Linking keeps the signed-in user and sets the Twitter link on the server.
        assertEquals(user.getId(), UserPreferences.getUserProfile().getId());
        assertNotNull(ServerConnector.getApi().getProfile(user.getToken()).getTwLink());

        twitter.performClick();
        // Unchecking asks for confirmation; accepting it removes the link on the server and shows
        // the success toast.
        TestBackend.await(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.b_accept).performClick();
        TestBackend.await(() -> !twitter.isChecked());
        assertEquals(profiles.getString(R.string.profile_screen_delete_profile_success), ShadowToast.getTextOfLatestToast());
        assertNull(ServerConnector.getApi().getProfile(user.getToken()).getTwLink());
        Twitter.logOut();
    }

    @Test
    public void j11LinkingAnAccountOfAnotherUserIsRefused() throws Exception {
        // The session is set first, so the plain sign-in creates a user who owns this Twitter
        // account.
        twitterSession(1102);
        TestBackend.get();
        final SocialNetworkActivity other = signIn(SocialNetworkType.TWITTER, false);
        TestBackend.await(other::isFinishing);

        TestBackend.signIn("+79001231102", "Kim");
        // A second user then tries to link the same account from settings; the screen ends with
        // RESULT_CANCELED and the stored profile gets no link.
        final SocialNetworkActivity linking = signIn(SocialNetworkType.TWITTER, true);
        TestBackend.await(linking::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(linking).getResultCode());
        assertNull(UserPreferences.getUserProfile().getTwLink());
        Twitter.logOut();
    }

    /** Facebook's login screen returns the access token it got, as its SDK packs it. */
    private static Intent facebookResult(final String userId) throws Exception {
        // The SDK's LoginClient Request and Result types are reached by name with setAccessible;
        // the request uses native-with-fallback behaviour, the public_profile permission, the app
        // id from resources and a fixed auth id.
        final Class<?> requestType = Class.forName("com.facebook.login.LoginClient$Request");
        final Constructor<?> request = requestType.getDeclaredConstructor(LoginBehavior.class, Set.class, DefaultAudience.class,
                String.class, String.class, String.class);
        request.setAccessible(true);
        final String appId = RuntimeEnvironment.getApplication().getString(R.string.facebook_app_id);
        final Object loginRequest = request.newInstance(LoginBehavior.NATIVE_WITH_FALLBACK,
                new HashSet<>(Collections.singletonList("public_profile")), DefaultAudience.FRIENDS, "rerequest", appId, "auth-id");
        // The token value is built from the user id, so "505" gives "fb-token-505".
        final AccessToken token = new AccessToken("fb-token-" + userId, appId, userId, Collections.singletonList("public_profile"),
                null, AccessTokenSource.WEB_VIEW, null, null, null);
        final Method tokenResult = Class.forName("com.facebook.login.LoginClient$Result").getDeclaredMethod("createTokenResult", requestType, AccessToken.class);
        tokenResult.setAccessible(true);
        // createTokenResult is static, hence the null target, and the Parcelable result is put
        // under the extra key the login result is packed under.
        return new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) tokenResult.invoke(null, loginRequest, token));
    }

    @Test
    public void j05FacebookSignInWithTheTokenItsScreenReturns() throws Exception {
        TestBackend.get();
        final SocialNetworkActivity screen = signIn(SocialNetworkType.FACEBOOK, false);
        // A Facebook sign-in does not finish at once; it starts the SDK's FacebookActivity for a
        // result.
        final Intent login = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(FacebookActivity.class.getName(), login.getComponent().getClassName());
        shadowOf(screen).receiveResult(login, Activity.RESULT_OK, facebookResult("505"));
        TestBackend.await(screen::isFinishing);
        assertEquals(ProfileRegistrationActivity.class.getName(), TestBackend.nextScreen(screen).getComponent().getClassName());
        assertNotNull(UserPreferences.getUserProfile().getFbLink());
    }

    @Test
    public void j05VkSignInWithTheTokenItsScreenKeeps() throws Exception {
        TestBackend.get();
        final SocialNetworkActivity screen = signIn(SocialNetworkType.VKONTAKTE, false);
        final Intent login = shadowOf(screen).getNextStartedActivityForResult().intent;
        final Map<String, String> parameters = new HashMap<>();
        parameters.put(VKAccessToken.ACCESS_TOKEN, "vk-token-506");
        parameters.put(VKAccessToken.USER_ID, "506");
        // replaceToken is reached by reflection and stores the token as the current one; the
        // result intent sent afterwards is empty, so the screen has to take the token from the
        // SDK.
        final Method replace = VKAccessToken.class.getDeclaredMethod("replaceToken", Context.class, VKAccessToken.class);
        replace.setAccessible(true);
        replace.invoke(null, screen, VKAccessToken.tokenFromParameters(parameters));
        shadowOf(screen).receiveResult(login, Activity.RESULT_OK, new Intent());
        TestBackend.await(screen::isFinishing);
        assertEquals(ProfileRegistrationActivity.class.getName(), TestBackend.nextScreen(screen).getComponent().getClassName());
        assertNotNull(UserPreferences.getUserProfile().getVkLink());
    }
}
