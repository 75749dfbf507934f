/*
 * Drives the account actions of the settings section through real activities built by Robolectric,
 * and then checks the outcome both in local preferences and by calling the backend API with the
 * old token. Every test first signs a fresh user in through TestBackend. It then reaches the
 * settings section through settings(), clicks a control, and follows the screen that opens via
 * TestBackend.nextScreen. assertSignedOut is the shared end check for the logout and delete flows.
 * The phone-change tests feed the SMS code that the test backend holds for the new number into the
 * confirmation screen, then sign in again over the API to prove the account kept its id.
 */
package com.azoft.freeforlunch.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.widget.EditText;

import com.azoft.freeforlunch.AppTest;
import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.TestBackend;
import com.azoft.freeforlunch.data.UserProfile;
import com.azoft.freeforlunch.server.ServerConnector;
import com.azoft.freeforlunch.server.exceptions.InternalServerException;
import com.azoft.freeforlunch.server.requests.SendCodeRequest;
import com.azoft.freeforlunch.ui.activities.AuthByPhoneActivity;
import com.azoft.freeforlunch.ui.activities.ConfirmSMSActivity;
import com.azoft.freeforlunch.ui.activities.MainActivity;
import com.azoft.freeforlunch.utils.UserPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * J08 log out, J09 delete the account, J10 change the phone number: from the settings section of
 * the main screen.
 */
public class AccountTest extends AppTest {

    /**
     * Builds the main screen and opens its settings item from the menu. It waits until the logout
     * control exists, because the settings content appears only after the menu switch has taken
     * effect; clicks before that would find no view.
     */
    private static MainActivity settings() {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestBackend.openMenuItem(main, R.id.drawer_settings);
        TestBackend.await(() -> main.findViewById(R.id.tv_logout) != null);
        return main;
    }

    /**
     * Checks both sides of a signed-out state: nothing stored locally, and the backend refusing
     * the old token. Reaching fail means the profile call succeeded, so only an
     * InternalServerException carrying code 401 passes.
     */
    private static void assertSignedOut(final String token) throws Exception {
        assertNull(UserPreferences.getUserProfile());
        try {
            ServerConnector.getApi().getProfile(token);
            fail("the token still works");
        } catch (InternalServerException e) {
            assertEquals(Integer.valueOf(401), e.getErrorCode());
        }
    }

    @Test
    public void j08LogoutEndsTheSessionOnTheBackendAndReturnsToRegistration() throws Exception {
        // A fresh account per test, so the backend state from one test cannot change another's
        // result.
        final UserProfile user = TestBackend.signIn("+79001230801", "Fay");
        final MainActivity main = settings();
        main.findViewById(R.id.tv_logout).performClick();

        // Logging out must lead to the registration screen; registration is handed the intent that
        // the main screen started.
        TestBackend.registration(TestBackend.nextScreen(main));
        // Waits until the old token stops working on the backend, since the session may end after
        // the screen has already changed. Any exception counts here, and assertSignedOut then
        // demands exactly 401.
        TestBackend.await(() -> {
            try {
                ServerConnector.getApi().getProfile(user.getToken());
                return false;
            } catch (Exception e) {
                return true;
            }
        });
        assertSignedOut(user.getToken());
    }

    @Test
    public void j09DeletingTheAccountAsksThenDeletesAndSignsOut() throws Exception {
        final UserProfile user = TestBackend.signIn("+79001230901", "Gus");
        final MainActivity main = settings();
        main.findViewById(R.id.tv_delete_profile).performClick();
        // The delete control asks first; the test waits for that dialog and presses its accept
        // button.
        TestBackend.await(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.b_accept).performClick();

        // The main screen finishing shows the deletion went through before the next screen is
        // examined.
        TestBackend.await(main::isFinishing);
        TestBackend.registration(TestBackend.nextScreen(main));
        assertSignedOut(user.getToken());
        // Besides the stored profile, the verification flag must be cleared, so a later start does
        // not treat the device as verified.
        assertFalse(UserPreferences.isUserProfileVerify());
    }

    @Test
    public void j10NewNumberIsConfirmedBySmsAndStored() throws Exception {
        final UserProfile user = TestBackend.signIn("+79001231001", "Hal");
        final MainActivity main = settings();
        main.findViewById(R.id.tv_change_phone).performClick();
        final Intent change = TestBackend.nextScreen(main);
        // The change-number screen is the same phone-entry activity, started with the intent the
        // settings click produced, so it runs in change mode.
        final AuthByPhoneActivity auth = Robolectric.buildActivity(AuthByPhoneActivity.class, change).setup().get();
        // The country code field is filled asynchronously; typing the number before it holds text
        // would send an incomplete number.
        TestBackend.await(() -> ((EditText) auth.findViewById(R.id.et_code_id)).length() > 0);

        ((EditText) auth.findViewById(R.id.et_phone_id)).setText("2025550110");
        auth.findViewById(R.id.b_continue).performClick();
        final Intent toConfirm = TestBackend.awaitScreen(auth);
        // The SMS confirmation screen gets the code that the test backend issued for the new full
        // number, which is the country code joined with the typed digits.
        final ConfirmSMSActivity confirm = Robolectric.buildActivity(ConfirmSMSActivity.class, toConfirm).setup().get();
        ((EditText) confirm.findViewById(R.id.et_sms_code)).setText(TestBackend.get().smsCode("+12025550110"));
        confirm.findViewById(R.id.b_continue).performClick();
        TestBackend.await(confirm::isFinishing);

        // The locally stored profile must still be the same account after the change.
        assertEquals(user.getId(), UserPreferences.getUserProfile().getId());
        // Signing in with the new number now opens the same account.
        TestBackend.requestCode("+12025550110");
        // Signs in over the API with the new number and its fresh code; the token returned must
        // belong to the original user id.
        final String token = ServerConnector.getApi().postPhoneNumber(
                new SendCodeRequest("+12025550110", TestBackend.get().smsCode("+12025550110"))).getToken();
        assertEquals(user.getId(), ServerConnector.getApi().getProfile(token).getId());
    }

    @Test
    public void j10TheSameNumberIsRefused() throws Exception {
        TestBackend.signIn("+12025550111", "Ida");
        // Opens the phone screen directly in change mode through its extra, skipping the settings
        // screen.
        final AuthByPhoneActivity auth = Robolectric.buildActivity(AuthByPhoneActivity.class,
                new Intent().putExtra("com.azoft.freeforlunch.ui.activities.AuthByPhoneActivity.EXTRA_CHANGE_PHONE_ACTION", true))
                .setup().get();
        // The typed digits joined with the filled-in country code equal the signed-in number,
        // which is the case that should be refused.
        TestBackend.await(() -> ((EditText) auth.findViewById(R.id.et_code_id)).length() > 0);
        ((EditText) auth.findViewById(R.id.et_phone_id)).setText("2025550111");
        auth.findViewById(R.id.b_continue).performClick();
        // The refusal is shown as a toast with the same-number error text, and no confirmation
        // screen may follow.
        TestBackend.await(() -> auth.getString(R.string.error_same_msisdn).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(TestBackend.nextScreen(auth));
    }
}
