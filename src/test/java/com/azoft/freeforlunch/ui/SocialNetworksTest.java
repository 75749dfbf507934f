package com.azoft.freeforlunch.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterSession;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * J05 sign in with a network, J11 link a network, J12 unlink it.
 */
public class SocialNetworksTest extends AppTest {

    private static void twitterSession(final long id) {
        Twitter.getSessionManager().setActiveSession(new TwitterSession(new TwitterAuthToken("tw-token-" + id, "tw-secret"), id));
    }

    private static SocialNetworkActivity signIn(final SocialNetworkType type, final boolean fromSettings) {
        return Robolectric.buildActivity(SocialNetworkActivity.class,
                SocialNetworkActivity.createIntent(RuntimeEnvironment.getApplication(), type, fromSettings)).setup().get();
    }

    @Test
    public void j05TwitterSignInCreatesTheUserWhoThenFillsTheProfile() throws Exception {
        TestBackend.get();
        twitterSession(501);
        final SocialNetworkActivity screen = signIn(SocialNetworkType.TWITTER, false);
        TestBackend.await(screen::isFinishing);
        assertEquals(ProfileRegistrationActivity.class.getName(), TestBackend.nextScreen(screen).getComponent().getClassName());
        final UserProfile user = UserPreferences.getUserProfile();
        assertNotNull(user.getTwLink());

        // The same Twitter account signs in to the same user.
        final SocialNetworkActivity again = signIn(SocialNetworkType.TWITTER, false);
        TestBackend.await(again::isFinishing);
        assertEquals(user.getId(), UserPreferences.getUserProfile().getId());
        Twitter.logOut();
    }

    @Test
    public void j05CancelledSignInShowsAFailure() {
        TestBackend.get();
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
        final Intent link = shadowOf(profiles).peekNextStartedActivityForResult().intent;
        final SocialNetworkActivity linking = Robolectric.buildActivity(SocialNetworkActivity.class, link).setup().get();
        TestBackend.await(linking::isFinishing);
        shadowOf(profiles).receiveResult(link, shadowOf(linking).getResultCode(), shadowOf(linking).getResultIntent());
        assertTrue(twitter.isChecked());
        assertEquals(user.getId(), UserPreferences.getUserProfile().getId());
        assertNotNull(ServerConnector.getApi().getProfile(user.getToken()).getTwLink());

        twitter.performClick();
        TestBackend.await(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.b_accept).performClick();
        TestBackend.await(() -> !twitter.isChecked());
        assertEquals(profiles.getString(R.string.profile_screen_delete_profile_success), ShadowToast.getTextOfLatestToast());
        assertNull(ServerConnector.getApi().getProfile(user.getToken()).getTwLink());
        Twitter.logOut();
    }

    @Test
    public void j11LinkingAnAccountOfAnotherUserIsRefused() throws Exception {
        twitterSession(1102);
        TestBackend.get();
        final SocialNetworkActivity other = signIn(SocialNetworkType.TWITTER, false);
        TestBackend.await(other::isFinishing);

        TestBackend.signIn("+79001231102", "Kim");
        final SocialNetworkActivity linking = signIn(SocialNetworkType.TWITTER, true);
        TestBackend.await(linking::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(linking).getResultCode());
        assertNull(UserPreferences.getUserProfile().getTwLink());
        Twitter.logOut();
    }
}
