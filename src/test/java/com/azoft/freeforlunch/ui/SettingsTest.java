/*
 * Checks the settings section against the test backend: two notification switches turned off stay
 * off on the server and after the screen is rebuilt, each privacy row changes what another account
 * sees or may do, and the rating prompt shown after accepting a friend request opens the store
 * once and is not offered again. Each test signs a user in, opens a drawer item through section,
 * acts on the screen, and reads the outcome back through the server API. The API helpers rethrow
 * checked exceptions as IllegalStateException so they can run inside await conditions.
 */
package com.azoft.freeforlunch.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.azoft.freeforlunch.AppTest;
import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.TestBackend;
import com.azoft.freeforlunch.data.UserProfile;
import com.azoft.freeforlunch.server.ServerConnector;
import com.azoft.freeforlunch.server.requests.CreateMessageRequest;
import com.azoft.freeforlunch.server.requests.SendUserLocationRequest;
import com.azoft.freeforlunch.server.responses.NotificationResponse;
import com.azoft.freeforlunch.ui.activities.MainActivity;
import com.azoft.freeforlunch.ui.activities.NotificationActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

/**
 * J62 notification preferences, J63 privacy, J64 rating the app.
 */
public class SettingsTest extends AppTest {

    /**
     * Launches the main screen and opens the given drawer item, returning the main screen for
     * later lookups.
     */
    private static MainActivity section(final int item) {
        final MainActivity main = TestBackend.launch();
        TestBackend.openMenuItem(main, item);
        return main;
    }

    /**
     * A switch, once it is shown and the screen's last request has ended (a user waits for its
     * progress to go: the screen drops a change posted while the one before is still running).
     */
    private static SwitchCompat shownSwitch(final NotificationActivity screen, final int id) throws Exception {
        final SwitchCompat view = screen.findViewById(id);
        // Reads the static RUNNING list of com.azoft.events.Events by reflection; access is forced
        // with setAccessible, and since the field is static get is called with null.
        final Field running = Class.forName("com.azoft.events.Events").getDeclaredField("RUNNING");
        running.setAccessible(true);
        // Checked exceptions cannot leave the condition lambda, so a failed reflective read is
        // rethrown unchecked.
        TestBackend.await(() -> {
            try {
                return view.isShown() && view.isEnabled() && ((List<?>) running.get(null)).isEmpty();
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        });
        // Then moves the main looper one second ahead, so anything the screen posted with a delay
        // has run before the switch is used.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return view;
    }

    private static NotificationResponse notifications(final String token) {
        try {
            return ServerConnector.getApi().getNotifications(token);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void j62TwoNotificationSwitchesChangedHoldAfterARestart() throws Exception {
        final UserProfile me = TestBackend.signIn("+79006206201", "Ada");
        final MainActivity main = section(R.id.drawer_settings);
        TestBackend.await(() -> main.findViewById(R.id.tv_notification) != null);
        main.findViewById(R.id.tv_notification).performClick();
        final Intent toNotifications = TestBackend.nextScreen(main);
        final ActivityController<NotificationActivity> first = Robolectric.buildActivity(NotificationActivity.class, toNotifications).setup();
        // A fresh user starts with new-gift on; each tap is followed by a wait until the server
        // reports the matching flag off, and shownSwitch holds the next tap until the previous
        // request has ended.
        assertTrue(shownSwitch(first.get(), R.id.sc_notification_new_gift).isChecked());
        shownSwitch(first.get(), R.id.sc_notification_new_gift).performClick();
        TestBackend.await(() -> !notifications(me.getToken()).isNotifyNewGift());
        // The say-thanks switch shows up on the server as isNotifyEventLikeReminder.
        shownSwitch(first.get(), R.id.sc_notification_say_thx).performClick();
        TestBackend.await(() -> !notifications(me.getToken()).isNotifyEventLikeReminder());
        // Made again from its saved state, the screen still shows the settings.
        first.recreate();
        // Recreation goes through the saved instance state, and the new-gift switch must still
        // read off.
        assertFalse(shownSwitch(first.get(), R.id.sc_notification_new_gift).isChecked());
        first.pause().stop().destroy();

        // A new screen from the same intent loads afresh: the two changed switches stay off, and
        // the untouched new-message switch stays on both on screen and on the server.
        final NotificationActivity again = Robolectric.buildActivity(NotificationActivity.class, toNotifications).setup().get();
        assertFalse(shownSwitch(again, R.id.sc_notification_new_gift).isChecked());
        assertFalse(shownSwitch(again, R.id.sc_notification_say_thx).isChecked());
        assertTrue(shownSwitch(again, R.id.sc_notification_new_message).isChecked());
        assertTrue(notifications(me.getToken()).isNotifyNewMsg());
    }

    private static boolean mayWrite(final String from, final long to) {
        try {
            // Tries to send a message from the token from to user to; any exception is taken as
            // the server refusing, so a call that fails for another reason also reads as false.
            ServerConnector.getApi().createMessage(0, new CreateMessageRequest(to, "Hi", null), from);
            return true;
        } catch (Exception refused) {
            return false;
        }
    }

    /** Taps a tab of a privacy row and waits until the server accepted it and the tab shows it. */
    private static void choose(final MainActivity main, final int row, final int tab) {
        // The tab is looked up inside the given row because every row uses the same tab ids.
        final View view = main.findViewById(row).findViewById(tab);
        TestBackend.await(view::isEnabled);
        view.performClick();
        TestBackend.await(view::isSelected);
    }

    @Test
    public void j63EachPrivacyRowChangesWhatAnotherUserGetsOnTheMap() throws Exception {
        final String other = TestBackend.account("+79006306301", "Bea", "FEMALE");
        // Both users are placed a thousandth of a degree of latitude apart, so the other account
        // can find this user near its own position.
        ServerConnector.getApi().sendUserLocation(other, new SendUserLocationRequest(55.75, 37.62));
        final UserProfile me = TestBackend.signIn("+79006306302", "Cal");
        ServerConnector.getApi().sendUserLocation(me.getToken(), new SendUserLocationRequest(55.751, 37.62));
        final MainActivity main = section(R.id.drawer_settings);
        // A selected left visibility tab marks the settings as loaded in their default state; in
        // that state the other account sees the user as open to invitations and may write to them.
        TestBackend.await(() -> main.findViewById(R.id.c_visibility_settings) != null
                && main.findViewById(R.id.c_visibility_settings).findViewById(R.id.tv_tab_left).isSelected());
        assertTrue(TestBackend.seenOnMap(other, me.getId(), 55.75, 37.62, 10000).isInvitation());
        assertTrue(mayWrite(other, me.getId()));

        // Each row is changed in turn and checked at once: the invitations row's right tab clears
        // the invitation flag, the message row's centre tab blocks the other account's messages,
        // and the visibility row's right tab takes the user off the other account's map.
        choose(main, R.id.c_invitations_settings, R.id.tv_tab_right);
        assertFalse(TestBackend.seenOnMap(other, me.getId(), 55.75, 37.62, 10000).isInvitation());
        choose(main, R.id.c_message_settings, R.id.tv_tab_center);
        assertFalse(mayWrite(other, me.getId()));
        choose(main, R.id.c_visibility_settings, R.id.tv_tab_right);
        assertNull(TestBackend.seenOnMap(other, me.getId(), 55.75, 37.62, 10000));

        // Setting visibility back to the left tab shows the user again, found by id.
        choose(main, R.id.c_visibility_settings, R.id.tv_tab_left);
        assertEquals(me.getId(), TestBackend.seenOnMap(other, me.getId(), 55.75, 37.62, 10000).getId());
    }

    private static String friendStatus(final String other, final UserProfile me) {
        try {
            return ServerConnector.getApi().getProfileByUserId(me.getId(), other).getFriendStatus();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Counts every dialog shown so far in the test whose message view holds the rating text;
     * dialogs stay in this list after they close, so a count that stays at 1 means no second
     * prompt.
     */
    private static long prompts() {
        return ShadowDialog.getShownDialogs().stream().filter(dialog -> dialog.findViewById(R.id.tv_message) != null
                && RuntimeEnvironment.getApplication().getString(R.string.text_estimated_dialog_message)
                .equals(((TextView) dialog.findViewById(R.id.tv_message)).getText().toString())).count();
    }

    @Test
    public void j64TheRatingPromptAfterAnAcceptOpensTheStoreAndIsNotOfferedAgain() throws Exception {
        final String first = TestBackend.account("+79006406401", "Dan", "MALE");
        final String second = TestBackend.account("+79006406402", "Eli", "MALE");
        final UserProfile me = TestBackend.signIn("+79006406403", "Fey");
        // The other two accounts each send the user a friend request, so the friends list has two
        // rows to accept.
        ServerConnector.getApi().createFriendRequest(me.getId(), first, "");
        ServerConnector.getApi().createFriendRequest(me.getId(), second, "");
        final MainActivity main = section(R.id.drawer_my_friends);
        TestBackend.await(() -> main.findViewById(R.id.lv_fiends_id) != null);
        final ListView list = main.findViewById(R.id.lv_fiends_id);

        TestBackend.row(list, "Dan").findViewById(R.id.b_accept_id).performClick();
        TestBackend.await(() -> "FRIEND".equals(friendStatus(first, me)));
        // Once the server reports the first friendship, the rating prompt has been shown exactly
        // once.
        assertEquals(1, prompts());
        TestBackend.dialogWith(R.id.b_accept).findViewById(R.id.b_accept).performClick();
        // Other screens may have been started before the store, so started intents are drained
        // until the first view action.
        Intent store = shadowOf(main).getNextStartedActivity();
        while (store != null && !Intent.ACTION_VIEW.equals(store.getAction())) {
            store = shadowOf(main).getNextStartedActivity();
        }
        assertEquals(Uri.parse("market://details?id=com.azoft.freeforlunch"), store.getData());

        TestBackend.row(list, "Eli").findViewById(R.id.b_accept_id).performClick();
        TestBackend.await(() -> "FRIEND".equals(friendStatus(second, me)));
        // Runs pending main-looper work, so a second prompt, if one were posted, would be counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, prompts());
    }
}
