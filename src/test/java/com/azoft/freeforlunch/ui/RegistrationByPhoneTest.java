/*
 * Drives the phone sign-up screens under Robolectric against the test backend: picking a country
 * code and requesting an SMS code, a number the server turns down, and entering the SMS code as a
 * new user and as a returning one. Each test builds its own activities and passes intents and
 * results between them by hand, because activities built separately are not linked. confirm has
 * the backend issue a code for a number and then opens the confirmation screen for that number,
 * and enter types a code and taps continue. The right codes are read back from the backend through
 * smsCode.
 */
package com.azoft.freeforlunch.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.azoft.freeforlunch.AppTest;
import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.TestBackend;
import com.azoft.freeforlunch.data.CountryCode;
import com.azoft.freeforlunch.ui.activities.AuthByPhoneActivity;
import com.azoft.freeforlunch.ui.activities.ChooseCodeActivity;
import com.azoft.freeforlunch.ui.activities.ConfirmSMSActivity;
import com.azoft.freeforlunch.ui.activities.HelpActivity;
import com.azoft.freeforlunch.ui.activities.ProfileRegistrationActivity;
import com.azoft.freeforlunch.utils.UserPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/**
 * J03 the country code and the SMS code request, J04 confirming the SMS code.
 */
public class RegistrationByPhoneTest extends AppTest {

    /**
     * Extra key under which the confirmation screen gets the phone number; confirm uses it to open
     * that screen directly, and the first test checks that the app filled it in.
     */
    private static final String CONFIRM_PHONE_EXTRA = "com.azoft.freeforlunch.ui.activities.ConfirmSMSActivity.EXTRA_PHONE_NUMBER";

    @Test
    public void j03PickedCountryCodeAndNumberRequestTheSmsCode() {
        final Backend backend = TestBackend.get();
        final AuthByPhoneActivity auth = Robolectric.buildActivity(AuthByPhoneActivity.class, TestBackend.fromRegistration(R.id.ll_reg_sms)).setup().get();
        final EditText code = auth.findViewById(R.id.et_code_id);
        // The field shows entries in the form later checked as "Russia (+7)", so waiting for
        // "(+1)" makes sure the default code is in place before the field is tapped.
        TestBackend.await(() -> code.getText().toString().contains("(+1)"));

        code.performClick();
        // Tapping the field starts the chooser; this intent builds the chooser and also labels the
        // result sent back to the auth screen.
        final Intent pick = shadowOf(auth).getNextStartedActivity();
        final ChooseCodeActivity chooser = Robolectric.buildActivity(ChooseCodeActivity.class, pick).setup().get();
        final ListView codes = chooser.findViewById(R.id.lv_entities_id);
        TestBackend.await(() -> codes.getAdapter() != null && codes.getAdapter().getCount() > 0);
        int russia = -1;
        // Scans every row for the ISO code RU, and the index found is clicked as both position and
        // id.
        for (int i = 0; i < codes.getAdapter().getCount(); i++) {
            if ("RU".equals(((CountryCode) codes.getAdapter().getItem(i)).getCountryIso())) {
                russia = i;
            }
        }
        codes.performItemClick(null, russia, russia);
        // The chooser's result intent is handed to the auth screen under the same request intent,
        // which is how the picked country reaches the code field.
        shadowOf(auth).receiveResult(pick, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        assertEquals("Russia (+7)", code.getText().toString());

        ((EditText) auth.findViewById(R.id.et_phone_id)).setText("9001230301");
        auth.findViewById(R.id.b_continue).performClick();
        // The number sent is the chosen prefix followed by the typed digits, so "+7" and
        // "9001230301" give "+79001230301"; the backend holding a code for it shows the request
        // used the new prefix.
        TestBackend.await(() -> backend.smsCode("+79001230301") != null);
        final Intent confirm = TestBackend.awaitScreen(auth);
        assertEquals(ConfirmSMSActivity.class.getName(), confirm.getComponent().getClassName());
        assertTrue(confirm.getStringExtra(CONFIRM_PHONE_EXTRA).startsWith("+7"));
    }

    @Test
    public void j03NumberTheServerRejectsShowsBadNumber() {
        final Backend backend = TestBackend.get();
        final AuthByPhoneActivity auth = Robolectric.buildActivity(AuthByPhoneActivity.class, TestBackend.fromRegistration(R.id.ll_reg_sms)).setup().get();
        // Only the default code has to be present; the too-short number "12" is then sent with it.
        TestBackend.await(() -> ((EditText) auth.findViewById(R.id.et_code_id)).length() > 0);
        ((EditText) auth.findViewById(R.id.et_phone_id)).setText("12");
        auth.findViewById(R.id.b_continue).performClick();
        TestBackend.await(() -> auth.getString(R.string.error_bad_msisdn).equals(ShadowToast.getTextOfLatestToast()));
        // With the default +1 prefix the request would have been for "+112"; the server issued no
        // code for it and no next screen was started.
        assertNull(backend.smsCode("+112"));
        assertNull(shadowOf(auth).getNextStartedActivity());
    }

    /**
     * The backend issues a code for the number first, so the screen opened for it has a code to
     * check against.
     */
    private static ConfirmSMSActivity confirm(final String phone) throws Exception {
        TestBackend.requestCode(phone);
        return Robolectric.buildActivity(ConfirmSMSActivity.class,
                new Intent().putExtra(CONFIRM_PHONE_EXTRA, phone)).setup().get();
    }

    private static void enter(final ConfirmSMSActivity screen, final String code) {
        ((EditText) screen.findViewById(R.id.et_sms_code)).setText(code);
        screen.findViewById(R.id.b_continue).performClick();
    }

    @Test
    public void j04CodeIsCheckedThenANewUserGoesOnToTheProfile() throws Exception {
        final String phone = "+79001230401";
        final ConfirmSMSActivity screen = confirm(phone);

        // An empty code is refused with a toast before any server call, so the assert needs no
        // wait.
        enter(screen, "");
        assertEquals(screen.getString(R.string.sms_confirm_empty_code), ShadowToast.getTextOfLatestToast());

        final String right = TestBackend.get().smsCode(phone);
        // Picks a wrong code that can never equal the right one: if the server's code is "0000"
        // the test types "1111", otherwise "0000".
        enter(screen, right.equals("0000") ? "1111" : "0000");
        TestBackend.await(() -> screen.getString(R.string.sms_confirm_invalid_code).equals(ShadowToast.getTextOfLatestToast()));
        // After a rejected code the field is emptied for the next try.
        assertEquals("", ((EditText) screen.findViewById(R.id.et_sms_code)).getText().toString());

        enter(screen, right);
        // A right code for a number with no profile closes the screen, goes on to profile
        // registration and leaves a profile stored.
        TestBackend.await(screen::isFinishing);
        assertEquals(ProfileRegistrationActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertNotNull(UserPreferences.getUserProfile());
    }

    @Test
    public void j04ReturningUserWithAProfileSignsInAgain() throws Exception {
        final String phone = "+79001230402";
        TestBackend.signIn(phone, "Dan");
        final long id = UserPreferences.getUserProfile().getId();
        // Clearing every preference drops the stored profile, as on a fresh install, while the
        // server still knows the user; confirming again brings back the same id and leads to the
        // help screen instead of profile registration.
        com.alexvasilkov.android.commons.prefs.Preferences.prefs().edit().clear().apply();

        final ConfirmSMSActivity screen = confirm(phone);
        enter(screen, TestBackend.get().smsCode(phone));
        TestBackend.await(screen::isFinishing);
        assertEquals(HelpActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(id, UserPreferences.getUserProfile().getId());
    }
}
