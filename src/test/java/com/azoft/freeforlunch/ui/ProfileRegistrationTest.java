/*
 * Walks the registration profile form through each validation refusal in turn, then sends a
 * complete profile and checks what the server stored. Before the form opens, the test stops the
 * backend to check that the city screen reports a failed load once, restarts it, and waits for the
 * cities to reach the local database. Child screens such as the city chooser and the photo editor
 * are built by the test from the intents the form starts, and their results are fed back with
 * receiveResult.
 */
package com.azoft.freeforlunch.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.azoft.events.Events;
import com.azoft.freeforlunch.AppTest;
import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.TestBackend;
import com.azoft.freeforlunch.database.City;
import com.azoft.freeforlunch.server.ServerConnector;
import com.azoft.freeforlunch.server.responses.ProfileBaseResponse;
import com.azoft.freeforlunch.ui.activities.ChooseCityActivity;
import com.azoft.freeforlunch.ui.activities.EditPhotoActivity;
import com.azoft.freeforlunch.ui.activities.HelpActivity;
import com.azoft.freeforlunch.ui.activities.ProfileRegistrationActivity;
import com.azoft.freeforlunch.ui.fragments.EditProfileBaseFragment;
import com.azoft.freeforlunch.utils.DataBaseHelper;
import com.azoft.freeforlunch.utils.ImageUtils;
import com.azoft.freeforlunch.utils.UserPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * J06 the registration profile: name, city, gender, birthday and photo, checked, then sent.
 */
public class ProfileRegistrationTest extends AppTest {

    @Test
    public void j06FilledProfileIsSentAndStoredThenHelpFollows() throws Exception {
        // The token is kept so the stored profile can be read from the server at the end.
        final String token = TestBackend.register("+79001230601").getToken();
        // With the server out of reach, an empty city list says so once and does not ask again
        // and again.
        TestBackend.get().stop();
        try {
            final ChooseCityActivity unreached = Robolectric.buildActivity(ChooseCityActivity.class).setup().get();
            TestBackend.await(() -> unreached.getString(R.string.error_no_connection_to_server).equals(ShadowToast.getTextOfLatestToast()));
            // The toast count is taken after the first error, then the main looper is idled ten
            // times, 50 ms apart; an unchanged count means the failure did not trigger repeated
            // retries with a new toast each time.
            final int toasts = ShadowToast.shownToastCount();
            for (int i = 0; i < 10; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(toasts, ShadowToast.shownToastCount());
        } finally {
            // Back on the port the app's settings name, for this test and the ones after it.
            TestBackend.get().start(8088);
        }
        // With the server back, the cities are requested again, and the form waits until they are
        // in the local database before it is opened.
        Events.postSingleEvent(R.id.event_get_cities);
        TestBackend.await(() -> !DataBaseHelper.getAllCities().isEmpty());

        final ProfileRegistrationActivity screen = Robolectric.buildActivity(ProfileRegistrationActivity.class).setup().get();
        final EditProfileBaseFragment form = (EditProfileBaseFragment) screen.getFragmentManager().findFragmentById(R.id.fl_single_fragment);

        // Each press of the check item before the form is complete shows one toast. The checks run
        // in a fixed order of name, city, photo, gender and age, and each step fills only the
        // field that was just refused.
        shadowOf(screen).clickMenuItem(R.id.menu_check_id);
        assertEquals(screen.getString(R.string.message_name_not_empty), ShadowToast.getTextOfLatestToast());

        ((EditText) screen.findViewById(R.id.et_name_id)).setText("Eva");
        shadowOf(screen).clickMenuItem(R.id.menu_check_id);
        assertEquals(screen.getString(R.string.text_you_should_choose_city), ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.et_city_id).performClick();
        // peek leaves the intent queued; the chooser is built from it, and the same intent is used
        // to deliver the result.
        final Intent cityRequest = shadowOf(screen).peekNextStartedActivityForResult().intent;
        final ChooseCityActivity cities = Robolectric.buildActivity(ChooseCityActivity.class, cityRequest).setup().get();
        final ListView cityList = cities.findViewById(R.id.lv_entities_id);
        // The chooser must list five cities; the first one is kept so its id can be compared with
        // the stored profile.
        TestBackend.await(() -> cityList.getAdapter() != null && cityList.getAdapter().getCount() == 5);
        final City city = (City) cityList.getAdapter().getItem(0);
        cityList.performItemClick(null, 0, 0);
        shadowOf(screen).receiveResult(cityRequest, Activity.RESULT_OK, shadowOf(cities).getResultIntent());

        shadowOf(screen).clickMenuItem(R.id.menu_check_id);
        assertEquals(screen.getString(R.string.text_you_should_choose_photo), ShadowToast.getTextOfLatestToast());
        pickPhoto(screen);

        shadowOf(screen).clickMenuItem(R.id.menu_check_id);
        assertEquals(screen.getString(R.string.text_you_should_choose_gender), ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.et_gender_id).performClick();
        TestBackend.await(() -> ShadowDialog.getLatestDialog() != null);
        final AlertDialog genders = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks the first gender and confirms it; the server is later expected to hold FEMALE.
        genders.getListView().performItemClick(genders.getListView().getChildAt(0), 0, 0);
        genders.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestBackend.await(() -> ((EditText) screen.findViewById(R.id.et_gender_id)).length() > 0);

        shadowOf(screen).clickMenuItem(R.id.menu_check_id);
        assertEquals(screen.getString(R.string.text_you_should_choose_age), ShadowToast.getTextOfLatestToast());
        // Calls the fragment's date listener directly instead of opening a picker dialog.
        form.onDateSet(null, 1990, 4, 17);

        shadowOf(screen).clickMenuItem(R.id.menu_check_id);
        // A complete form finishes the screen, starts HelpActivity and marks the profile as
        // verified in UserPreferences.
        TestBackend.await(screen::isFinishing);
        assertEquals(HelpActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(UserPreferences.isUserProfileVerify());

        final ProfileBaseResponse stored = ServerConnector.getApi().getProfile(token);
        assertEquals("Eva", stored.getName());
        assertEquals("FEMALE", stored.getGender());
        assertEquals(city.getId().longValue(), stored.getCityId());
        assertNotNull(stored.getAvatarFileUrl());
        assertTrue(stored.isValid());
    }

    /**
     * Saves a blank 20 by 20 bitmap through ImageUtils and returns the file's path, which stands
     * in for a gallery pick.
     */
    private static String image(final Activity activity) {
        final File file = ImageUtils.saveBitmap(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888), activity);
        assertNotNull(file);
        return file.getAbsolutePath();
    }

    /** Taps the avatar, picks a photo from the gallery and crops it in the photo editor. */
    private static void pickPhoto(final ProfileRegistrationActivity screen) {
        screen.findViewById(R.id.iv_avatar_id).performClick();
        TestBackend.await(() -> ShadowDialog.getLatestDialog() != null);
        final AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks the second option in the dialog, which must start a GET_CONTENT request.
        choice.getListView().performItemClick(choice.getListView().getChildAt(1), 1, 1);
        TestBackend.await(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        // get removes the gallery intent from the queue, so the peek below sees only the editor
        // intent started after the result.
        final Intent gallery = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        final File picked = new File(image(screen));
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        TestBackend.await(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        final Intent edit = shadowOf(screen).peekNextStartedActivityForResult().intent;
        assertEquals(EditPhotoActivity.class.getName(), edit.getComponent().getClassName());
        final EditPhotoActivity editor = Robolectric.buildActivity(EditPhotoActivity.class, edit).setup().get();
        TestBackend.await(() -> true);
        shadowOf(editor).clickMenuItem(R.id.menu_check_id);
        TestBackend.await(editor::isFinishing);
        // The editor's own result code and intent are passed back to the form, the same way a real
        // return would deliver them.
        shadowOf(screen).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }
}
