/*
 * Checks the signed-in user's profile, both in the main screen's profile section and in
 * UserProfileActivity: counts and city, editing, gallery photos, and received gifts. The data each
 * test needs, such as a gift from a second account, is created directly through ServerConnector
 * before the screens open. The server's copy is then read back with TestBackend.stored, usually
 * inside await polls, because saves and uploads finish after the user's tap.
 */
package com.azoft.freeforlunch.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.azoft.freeforlunch.AppTest;
import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.TestBackend;
import com.azoft.freeforlunch.data.UserProfile;
import com.azoft.freeforlunch.purchases.PurchaseManager;
import com.azoft.freeforlunch.server.ServerConnector;
import com.azoft.freeforlunch.server.requests.GiftPurchaseRequest;
import com.azoft.freeforlunch.server.responses.ProfileBaseResponse;
import com.azoft.freeforlunch.ui.activities.EditPhotoActivity;
import com.azoft.freeforlunch.ui.activities.EditProfileActivity;
import com.azoft.freeforlunch.ui.activities.GalleryViewerActivity;
import com.azoft.freeforlunch.ui.activities.MainActivity;
import com.azoft.freeforlunch.ui.activities.UserProfileActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * J53 my profile, J54 editing it, J55 adding gallery photos, J56 viewing and deleting them, J57
 * the gifts I receive.
 */
public class ProfileTest extends AppTest {

    /**
     * Launches the main screen, opens the profile section, and waits until its VIP button exists
     * and the info line has text, so the profile has been drawn.
     */
    private static MainActivity profileSection() {
        final MainActivity main = TestBackend.launch();
        main.findViewById(R.id.c_profile).performClick();
        TestBackend.await(() -> main.findViewById(R.id.b_vip) != null
                && ((TextView) main.findViewById(R.id.tv_info_id)).length() > 0);
        return main;
    }

    private static String text(final android.app.Activity screen, final int view) {
        return ((TextView) screen.findViewById(view)).getText().toString();
    }

    /** A gift with the message, bought by the giver for the user. */
    private static void gift(final String giver, final long to, final String order, final String message) throws Exception {
        // The order string goes into both the orderId and the purchaseToken, so each test's gift
        // is a distinct purchase.
        final GiftPurchaseRequest gift = PurchaseManager.getInstance().createGiftPurchaseRequest(
                "{\"orderId\":\"GPA." + order + "\",\"productId\":\"gift_1\",\"purchaseToken\":\"token-" + order + "\"}");
        gift.setToUser(to);
        gift.setGiftType(101L);
        gift.setGiftMessage(message);
        ServerConnector.getApi().sendGift(giver, gift);
    }

    @Test
    public void j53MyProfileShownWithItsCityAndCounts() throws Exception {
        final String giver = TestBackend.account("+79005305302", "Lev", "MALE");
        final UserProfile me = TestBackend.signIn("+79005305301", "Ivo");
        // An empty message is enough here, because this test only checks the gift count.
        gift(giver, me.getId(), "j53", "");
        final MainActivity main = profileSection();
        // The stored profile, saved before the gift, shows first; then the server's.
        TestBackend.await(() -> "1".equals(text(main, R.id.tv_gift_id)));
        assertEquals("Ivo", text(main, R.id.tv_name_id));
        assertTrue(text(main, R.id.tv_info_id), text(main, R.id.tv_info_id).endsWith("Moscow"));
        // tv_count_id must read 0 for a user with no other activity.
        assertEquals("0", text(main, R.id.tv_count_id));

        // A standalone UserProfileActivity must show the same name, city and gift count as the
        // main screen.
        final UserProfileActivity screen = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        TestBackend.await(() -> text(screen, R.id.tv_info_id).endsWith("Moscow"));
        assertEquals("Ivo", text(screen, R.id.tv_name_id));
        TestBackend.await(() -> "1".equals(text(screen, R.id.tv_gift_id)));
    }

    @Test
    public void j54NameCityAndPhotoEditedAndStoredButABlankNameRefused() throws Exception {
        final UserProfile me = TestBackend.signIn("+79005405401", "Jo");
        final MainActivity main = profileSection();
        shadowOf(main).clickMenuItem(R.id.menu_edit_id);
        final Intent toEdit = TestBackend.nextScreen(main);
        final EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class, toEdit).setup().get();
        final EditText name = edit.findViewById(R.id.et_name_id);
        TestBackend.await(() -> "Jo".equals(name.getText().toString()) && ((EditText) edit.findViewById(R.id.et_city_id)).length() > 0);

        // A name of one space counts as blank; the refusal toast appears only after the apply
        // confirmation is accepted.
        name.setText(" ");
        edit.findViewById(R.id.b_apply).performClick();
        TestBackend.dialogWith(R.id.b_accept).findViewById(R.id.b_accept).performClick();
        assertEquals(edit.getString(R.string.message_name_not_empty), ShadowToast.getTextOfLatestToast());

        name.setText("Joanna");
        edit.findViewById(R.id.et_city_id).performClick();
        TestBackend.pickCity(edit, "Madrid");

        // The photo change goes through the gallery and then the crop editor, whose result is
        // handed back to the edit screen.
        edit.findViewById(R.id.tv_change_id).performClick();
        TestBackend.pickFromGallery(edit);
        TestBackend.await(() -> shadowOf(edit).peekNextStartedActivityForResult() != null);
        final Intent crop = shadowOf(edit).getNextStartedActivityForResult().intent;
        final EditPhotoActivity editor = Robolectric.buildActivity(EditPhotoActivity.class, crop).setup().get();
        TestBackend.await(() -> true);
        shadowOf(editor).clickMenuItem(R.id.menu_check_id);
        TestBackend.await(editor::isFinishing);
        shadowOf(edit).receiveResult(crop, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());

        edit.findViewById(R.id.b_apply).performClick();
        TestBackend.dialogWith(R.id.b_accept).findViewById(R.id.b_accept).performClick();
        // Accepting the confirmation finishes the screen, and only then is the server copy read
        // for the new name, city and avatar.
        TestBackend.await(edit::isFinishing);
        final ProfileBaseResponse stored = TestBackend.stored(me.getToken());
        assertEquals("Joanna", stored.getName());
        assertEquals(4, stored.getCityId());
        assertNotNull(stored.getAvatarFileUrl());
    }

    private static RecyclerView gallery(final android.app.Activity screen) {
        return screen.findViewById(R.id.rv_gallery);
    }

    /** The gallery's add button: its first tile. */
    private static void addPhoto(final UserProfileActivity screen) {
        // Waits for position 0 to be bound before clicking its add button, because the holder is
        // null while the tile is not laid out.
        final RecyclerView gallery = gallery(screen);
        TestBackend.await(() -> gallery.findViewHolderForAdapterPosition(0) != null);
        gallery.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_add_photo).performClick();
    }

    @Test
    public void j55j56TwoPhotosAddedToTheGalleryAndOneDeletedInTheViewer() throws Exception {
        final UserProfile me = TestBackend.signIn("+79005505501", "Kay");
        final UserProfileActivity screen = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        // An empty gallery holds only the add tile, so the count starts at 1; each upload adds one
        // server photo and one tile, giving 2 and then 3.
        TestBackend.await(() -> gallery(screen).getAdapter().getItemCount() == 1);
        addPhoto(screen);
        TestBackend.pickFromGallery(screen);
        TestBackend.await(() -> TestBackend.stored(me.getToken()).getPhotoFiles().size() == 1 && gallery(screen).getAdapter().getItemCount() == 2);
        addPhoto(screen);
        TestBackend.pickFromGallery(screen);
        TestBackend.await(() -> TestBackend.stored(me.getToken()).getPhotoFiles().size() == 2 && gallery(screen).getAdapter().getItemCount() == 3);

        TestBackend.await(() -> gallery(screen).findViewHolderForAdapterPosition(1) != null);
        // Position 1 is the first photo, just after the add tile, and clicking it opens the
        // viewer.
        gallery(screen).findViewHolderForAdapterPosition(1).itemView.performClick();
        final Intent toViewer = TestBackend.nextScreen(screen);
        final GalleryViewerActivity viewer = Robolectric.buildActivity(GalleryViewerActivity.class, toViewer).setup().get();
        TestBackend.await(() -> true);
        shadowOf(viewer).clickMenuItem(R.id.menu_remove_id);
        TestBackend.await(() -> true);
        TestBackend.dialogWith(R.id.b_accept).findViewById(R.id.b_accept).performClick();
        TestBackend.await(() -> TestBackend.stored(me.getToken()).getPhotoFiles().size() == 1);
        // The viewer's result is delivered only after the server has dropped the photo; the
        // gallery then shrinks from 3 tiles to 2.
        shadowOf(screen).receiveResult(toViewer, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
        TestBackend.await(() -> gallery(screen).getAdapter().getItemCount() == 2);
    }

    @Test
    public void j57AGiftFromAnotherUserOpensReadOnceAndIsDeleted() throws Exception {
        final String giver = TestBackend.account("+79005705701", "Max", "MALE");
        final UserProfile me = TestBackend.signIn("+79005705702", "Nia");
        gift(giver, me.getId(), "j57", "For you");

        final UserProfileActivity screen = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        // Opening the profile shows the unread gift in a dialog with its message, and the server
        // then marks the gift as read.
        TestBackend.await(() -> "For you".equals(((TextView) TestBackend.dialogWith(R.id.tv_comment).findViewById(R.id.tv_comment)).getText().toString()));
        TestBackend.await(() -> TestBackend.stored(me.getToken()).getUserGifts().get(0).isRead());

        // Removing the gift and confirming deletes it on the server, and the profile's gift
        // counter drops to 0.
        TestBackend.dialogWith(R.id.iv_remove).findViewById(R.id.iv_remove).performClick();
        TestBackend.dialogWith(R.id.b_accept).findViewById(R.id.b_accept).performClick();
        TestBackend.await(() -> TestBackend.stored(me.getToken()).getUserGifts().isEmpty());
        TestBackend.await(() -> "0".equals(text(screen, R.id.tv_gift_id)));
    }
}
