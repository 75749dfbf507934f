/*
 * Checks where the app goes at launch and through its first screens: a stored verified profile
 * opens the main screen with the drawer header loaded, an unusable stored profile leads to
 * registration, a first launch goes through the welcome screen and the user agreement, rejecting
 * the agreement stores nothing, and help is shown once per user. launch builds the splash screen,
 * waits for it to finish and returns the intent it started. This lets each test check the next
 * screen and, by launching again, see how the stored preferences change that choice.
 */
package com.azoft.freeforlunch.ui;

import com.azoft.freeforlunch.AppTest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.widget.ImageButton;
import android.webkit.WebView;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.azoft.freeforlunch.R;
import com.alexvasilkov.android.commons.prefs.Preferences;
import com.azoft.freeforlunch.TestBackend;
import com.azoft.freeforlunch.data.UserProfile;
import com.azoft.freeforlunch.ui.activities.HelpActivity;
import com.azoft.freeforlunch.ui.activities.MainActivity;
import com.azoft.freeforlunch.ui.activities.RegistrationActivity;
import com.azoft.freeforlunch.ui.activities.SplashActivity;
import com.azoft.freeforlunch.ui.activities.UserAgreementActivity;
import com.azoft.freeforlunch.ui.activities.WelcomeScreenActivity;
import com.azoft.freeforlunch.utils.UserPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/**
 * J01 launch and restore the session, J02 accept the user agreement, J07 the onboarding help.
 */
public class StartTest extends AppTest {

    private static Intent launch() {
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestBackend.await(() -> splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void j01StoredVerifiedProfileOpensMainWithHeaderFromBackend() throws Exception {
        TestBackend.signIn("+79000000101", "Ann");
        final Intent next = launch();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        final View drawer = main.findViewById(R.id.ll_drawer);
        final DrawerLayout drawerLayout = main.findViewById(R.id.drawer_layout);
        final Toolbar toolbar = main.findViewById(R.id.toolbar_actionbar);
        // The title view sits two levels below the toolbar, inside a layout placed in it.
        assertSame(toolbar, main.findViewById(R.id.tv_actionbar_title).getParent().getParent());
        // Taps every image button in the toolbar, which is how the drawer is opened here.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        // Each poll moves the main looper 50 ms ahead and steps the drawer's scroll, so its
        // opening slide advances until the drawer reports open.
        TestBackend.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawerLayout.computeScroll();
            return drawerLayout.isDrawerOpen(drawer);
        });
        // The header name comes from the backend, so it is awaited; the menu entry is checked once
        // the header is there.
        TestBackend.await(() -> TestBackend.texts(drawer).contains("Ann"));
        assertTrue(TestBackend.texts(drawer).contains(main.getString(R.string.menu_search_lunches)));
    }

    @Test
    public void j01ProfileThatCannotBeLoadedLeadsToRegistration() throws Exception {
        TestBackend.signIn("+79000000102", "Bob");
        final UserProfile stale = UserPreferences.getUserProfile();
        // An unknown token together with a cleared verified flag leaves a stored profile the
        // splash cannot use.
        stale.setToken("expired");
        UserPreferences.saveUserProfile(stale);
        UserPreferences.setUserProfileVerify(false);

        assertEquals(RegistrationActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void j02FirstLaunchWelcomesThenAcceptingTheAgreementLeadsToRegistration() {
        TestBackend.get();
        final Intent welcome = launch();
        assertEquals(WelcomeScreenActivity.class.getName(), welcome.getComponent().getClassName());

        final WelcomeScreenActivity welcomeScreen = Robolectric.buildActivity(WelcomeScreenActivity.class, welcome).setup().get();
        welcomeScreen.findViewById(R.id.b_start).performClick();
        final Intent agreement = shadowOf(welcomeScreen).getNextStartedActivity();
        final UserAgreementActivity agreementScreen = Robolectric.buildActivity(UserAgreementActivity.class, agreement).setup().get();
        // The agreement is loaded from the app's assets into the web view.
        assertEquals("file:///android_asset/user_agreement.html",
                shadowOf((WebView) agreementScreen.findViewById(R.id.wv_content)).getLastLoadedUrl());

        agreementScreen.findViewById(R.id.b_accept_agreement).performClick();
        // Accepting stores the flag at once; after the next screen is handed to the backend
        // helper, a new launch skips the welcome and goes to registration.
        assertTrue(UserPreferences.getUserAgreement());
        TestBackend.registration(shadowOf(agreementScreen).getNextStartedActivity());
        assertEquals(RegistrationActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void j02RejectingTheAgreementSavesNothing() {
        // Built with no intent and no prior backend setup; rejecting only finishes the screen.
        final UserAgreementActivity agreementScreen = Robolectric.buildActivity(UserAgreementActivity.class).setup().get();
        agreementScreen.findViewById(R.id.b_reject_agreement).performClick();
        assertTrue(agreementScreen.isFinishing());
        assertFalse(UserPreferences.getUserAgreement());
    }

    @Test
    public void j07HelpIsShownOnceThenLeadsToMain() throws Exception {
        final UserProfile profile = TestBackend.signIn("+79000000103", "Cid");
        // Clearing all preferences also wipes the help-shown flag, so the profile is saved again
        // and marked verified afterwards, and the launch then goes to help.
        UserPreferences.setUserProfileVerify(false);
        Preferences.prefs().edit().clear().apply();
        UserPreferences.saveUserProfile(profile);
        UserPreferences.setUserProfileVerify(true);
        assertEquals(HelpActivity.class.getName(), launch().getComponent().getClassName());

        final HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        assertTrue(TestBackend.texts(help.getWindow().getDecorView()).contains(help.getString(R.string.help_title_one)));
        // Opening help already records it as shown for this user's id.
        assertTrue(UserPreferences.isShowedHelpToUser(profile.getId()));
        help.findViewById(R.id.b_action).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
        // A second launch skips help and goes straight to the main screen.
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
    }
}
