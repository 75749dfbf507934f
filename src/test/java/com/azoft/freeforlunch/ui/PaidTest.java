/*
 * Robolectric tests of paid features: sending gifts, VIP subscriptions, turning off ads and
 * restoring purchases. A first attempt meets a store that refuses with the NOT_PAID toast, and
 * nothing changes on the backend. After own registers the product with IabHelper, the same action
 * goes through and is checked in two places: on the backend through TestBackend.stored, and
 * locally in UserPreferences. UserPreferences also holds the list of unsent gifts, which a failed
 * send fills and a later send or restore empties.
 */
package com.azoft.freeforlunch.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.azoft.freeforlunch.AppTest;
import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.TestBackend;
import com.azoft.freeforlunch.data.UserProfile;
import com.azoft.freeforlunch.purchases.IabHelper;
import com.azoft.freeforlunch.purchases.Purchase;
import com.azoft.freeforlunch.purchases.PurchaseManager;
import com.azoft.freeforlunch.server.ServerConnector;
import com.azoft.freeforlunch.server.requests.GiftPurchaseRequest;
import com.azoft.freeforlunch.ui.activities.FriendProfileActivity;
import com.azoft.freeforlunch.ui.activities.GiftsListActivity;
import com.azoft.freeforlunch.ui.activities.MainActivity;
import com.azoft.freeforlunch.ui.activities.UserProfileActivity;
import com.azoft.freeforlunch.ui.activities.VipPreviewActivity;
import com.azoft.freeforlunch.utils.UserPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * J58 sending a gift, J59 VIP, J60 turning off ads, J61 restoring purchases. The store answers
 * unpaid; behind it, the test owns the product and the app verifies and sends it itself.
 */
public class PaidTest extends AppTest {

    /**
     * The exact toast text of the refusing store. Tests compare toasts to it with equals, so it
     * must match character for character.
     */
    private static final String NOT_PAID = "Not paid: this store sells nothing";

    /**
     * A counter shared by every call to own, giving each purchase a distinct order id and token.
     */
    private static int sOrder;

    /** A purchase of the product as the store hands it over after the test has paid. */
    private static void own(final String product) {
        // Incremented before use, so the first purchase gets order id GPA.test.1 and token token1.
        sOrder++;
        // The JSON carries the store's purchase fields. The orderId prefix GPA.test. is what the
        // ads test later finds saved.
        IabHelper.ownForTest(new Purchase(product, "{\"orderId\":\"GPA.test." + sOrder + "\",\"packageName\":\"com.azoft.freeforlunch\","
                + "\"productId\":\"" + product + "\",\"purchaseTime\":" + System.currentTimeMillis() + ",\"purchaseState\":0,"
                + "\"developerPayload\":\"test\",\"purchaseToken\":\"token" + sOrder + "\"}"));
    }

    /**
     * Opens the friend's profile and waits for the gift button to be enabled before clicking it.
     * It then builds the gift list from the intent the profile started.
     */
    private static GiftsListActivity giftsFor(final long user) {
        final FriendProfileActivity profile = Robolectric.buildActivity(FriendProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FriendProfileActivity.class)
                        .putExtra("com.azoft.freeforlunch.ui.activities.FriendProfileActivity.EXTRA_USER_ID", user)).setup().get();
        TestBackend.await(() -> profile.findViewById(R.id.b_gift).isEnabled());
        profile.findViewById(R.id.b_gift).performClick();
        final GiftsListActivity gifts = Robolectric.buildActivity(GiftsListActivity.class, TestBackend.nextScreen(profile)).setup().get();
        // The gift list is ready once c_content holds two children, each a group of gifts.
        TestBackend.await(() -> ((ViewGroup) gifts.findViewById(R.id.c_content)).getChildCount() == 2);
        return gifts;
    }

    /** The first gift of the first group, sent with a comment. */
    private static void sendFirstGift(final GiftsListActivity gifts) {
        // Child 0 of c_content is the first group; its RecyclerView rv_id holds that group's
        // gifts.
        final RecyclerView row = ((ViewGroup) gifts.findViewById(R.id.c_content)).getChildAt(0).findViewById(R.id.rv_id);
        // A view holder exists only after layout, so the test waits for it before clicking the
        // gift image.
        TestBackend.await(() -> row.findViewHolderForAdapterPosition(0) != null);
        row.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_image).performClick();
        // The comment is typed with surrounding spaces, and the delivered gift must read "Enjoy",
        // so it is trimmed before sending.
        final android.app.Dialog dialog = TestBackend.dialogWith(R.id.b_send);
        ((android.widget.EditText) dialog.findViewById(R.id.et_comment)).setText(" Enjoy ");
        dialog.findViewById(R.id.b_send).performClick();
        // Runs the queued main-thread work, so the send attempt has progressed before the caller
        // checks its outcome.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void j58AGiftIsNotBoughtUnpaidAndOwnedReachesTheOtherUser() throws Exception {
        final String receiver = TestBackend.account("+79005805801", "Ola", "FEMALE");
        final long receiverId = TestBackend.stored(receiver).getId();
        TestBackend.signIn("+79005805802", "Pit");
        final GiftsListActivity gifts = giftsFor(receiverId);

        sendFirstGift(gifts);
        // Unpaid, the toast shows, nothing reaches the receiver, and the gift list stays open for
        // another try.
        TestBackend.await(() -> NOT_PAID.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(TestBackend.stored(receiver).getUserGifts().isEmpty());
        assertFalse(gifts.isFinishing());

        own("gift_1");
        sendFirstGift(gifts);
        TestBackend.await(gifts::isFinishing);
        assertEquals(1, TestBackend.stored(receiver).getUserGifts().size());
        assertEquals("Enjoy", TestBackend.stored(receiver).getUserGifts().get(0).getComment());
        // The unsent list is either absent or empty, so a successful send leaves nothing queued.
        assertTrue(UserPreferences.getNotSendGiftsList() == null || UserPreferences.getNotSendGiftsList().isListEmpty());
    }

    @Test
    public void j58AVerificationErrorOffersARepeatThatSendsOnceTheCauseIsGone() throws Exception {
        final String receiver = TestBackend.account("+79005805803", "Rae", "FEMALE");
        final long receiverId = TestBackend.stored(receiver).getId();
        final UserProfile me = TestBackend.signIn("+79005805804", "Sam");
        // The receiver blacklists the sender, so the owned gift fails to send. It stays in the
        // unsent list, and a repeat dialog is offered.
        ServerConnector.getApi().addToBlackList(receiver, me.getId(), "");
        final GiftsListActivity gifts = giftsFor(receiverId);

        own("gift_1");
        sendFirstGift(gifts);
        final Button repeat = TestBackend.dialogWith(R.id.b_accept).findViewById(R.id.b_accept);
        assertEquals(gifts.getString(R.string.button_dialog_repeat), repeat.getText().toString());
        assertFalse(UserPreferences.getNotSendGiftsList().isListEmpty());

        // Once the block is lifted, pressing repeat sends the queued gift without buying again,
        // and the unsent list then empties.
        ServerConnector.getApi().removeFromBlackList(receiver, me.getId());
        repeat.performClick();
        TestBackend.await(gifts::isFinishing);
        assertEquals(1, TestBackend.stored(receiver).getUserGifts().size());
        assertTrue(UserPreferences.getNotSendGiftsList().isListEmpty());
    }

    @Test
    public void j59VipIsNotBoughtUnpaidAndOwnedMakesTheProfileVip() throws Exception {
        final UserProfile me = TestBackend.signIn("+79005905901", "Tia");
        final UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        TestBackend.await(() -> true);
        profile.findViewById(R.id.b_vip).performClick();
        final VipPreviewActivity preview = Robolectric.buildActivity(VipPreviewActivity.class, TestBackend.nextScreen(profile)).setup().get();

        // Two passes through the same flow. The first meets the refusing store and then owns the
        // monthly product; the second finds it owned.
        for (int attempt = 0; attempt < 2; attempt++) {
            preview.findViewById(R.id.b_vip).performClick();
            final ListView types = TestBackend.dialogWith(R.id.lv_types).findViewById(R.id.lv_types);
            // Four subscription types are offered, and row 1 is the one owned here as
            // subscription_vip_month.
            assertEquals(4, types.getAdapter().getCount());
            types.performItemClick(null, 1, 1);
            if (attempt == 0) {
                TestBackend.await(() -> NOT_PAID.equals(ShadowToast.getTextOfLatestToast()));
                assertFalse(TestBackend.stored(me.getToken()).isVip());
                own("subscription_vip_month");
            }
        }
        TestBackend.await(preview::isFinishing);
        assertTrue(TestBackend.stored(me.getToken()).isVip());
        assertTrue(UserPreferences.getUserProfile().isVip());
        // After success, the preview finishes and starts the user's own profile screen.
        assertEquals(UserProfileActivity.class.getName(), TestBackend.nextScreen(preview).getComponent().getClassName());
    }

    @Test
    public void j59TheFreeWeekIsOfferedAfterTheDelayAndTakenMakesTheProfileVip() throws Exception {
        final UserProfile me = TestBackend.signIn("+79005905902", "Uma");
        // With the entry count reset, moving the main looper 61 seconds ahead brings up the
        // free-week dialog. Its b_action button takes the offer.
        UserPreferences.resetEntersCount(me.getId());
        final MainActivity main = TestBackend.launch();
        // The weekly product is owned before the delay, so taking the offer finds it paid.
        own("subscription_vip_week");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        TestBackend.dialogWith(R.id.b_action).findViewById(R.id.b_action).performClick();
        TestBackend.await(() -> TestBackend.stored(me.getToken()).isVip());
        assertFalse(main.isFinishing());
    }

    @Test
    public void j60AdsStayUnpaidAndOwnedHideTheMenuItem() throws Exception {
        TestBackend.signIn("+79006006001", "Vic");
        final MainActivity main = TestBackend.launch();
        TestBackend.openMenuItem(main, R.id.drawer_disable_ads);
        TestBackend.dialogWith(R.id.b_accept).findViewById(R.id.b_accept).performClick();
        TestBackend.await(() -> NOT_PAID.equals(ShadowToast.getTextOfLatestToast()));
        // A row index of zero or more means the disable-ads item is still in the drawer; a
        // negative index means it was removed.
        assertTrue(TestBackend.menuRow(main, R.id.drawer_disable_ads) >= 0);

        own("subscription_ads");
        TestBackend.openMenuItem(main, R.id.drawer_disable_ads);
        TestBackend.dialogWith(R.id.b_accept).findViewById(R.id.b_accept).performClick();
        TestBackend.await(() -> TestBackend.menuRow(main, R.id.drawer_disable_ads) < 0);
        // The ads order id saved locally is the one from the owned purchase, carrying the
        // GPA.test. prefix set in own.
        assertTrue(UserPreferences.getAdsOrderId().startsWith("GPA.test."));
    }

    @Test
    public void j61RestoreVerifiesWhatIsOwnedAndResendsAnUnsentGift() throws Exception {
        final String receiver = TestBackend.account("+79006106101", "Wes", "MALE");
        final UserProfile me = TestBackend.signIn("+79006106102", "Xia");
        final MainActivity main = TestBackend.launch();
        TestBackend.openMenuItem(main, R.id.drawer_settings);
        TestBackend.await(() -> main.findViewById(R.id.tv_restore) != null);

        own("subscription_vip_year");
        // Builds a gift purchase from JSON and fills in the receiver, gift type and message. It is
        // then saved to the unsent list, with true passed as it stands.
        final GiftPurchaseRequest unsent = PurchaseManager.getInstance().createGiftPurchaseRequest(
                "{\"orderId\":\"GPA.test.unsent\",\"productId\":\"gift_2\",\"purchaseToken\":\"token-unsent\"}");
        unsent.setToUser(TestBackend.stored(receiver).getId());
        unsent.setGiftType(102L);
        unsent.setGiftMessage("Late");
        UserPreferences.saveNotSentGift(unsent, true);

        // Restore must verify the owned yearly VIP and also resend the queued gift. Both effects
        // are awaited in one condition.
        main.findViewById(R.id.tv_restore).performClick();
        TestBackend.await(() -> TestBackend.stored(me.getToken()).isVip() && !TestBackend.stored(receiver).getUserGifts().isEmpty());
        assertEquals("Late", TestBackend.stored(receiver).getUserGifts().get(0).getComment());
        // The unsent list has its own wait, since it may empty after the gift reaches the
        // receiver.
        TestBackend.await(() -> UserPreferences.getNotSendGiftsList().isListEmpty());
    }
}
