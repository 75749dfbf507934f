/*
 * Exercises the app's background paths: incoming Firebase and Parse pushes, the location service,
 * and the drawer's counters. Pushes are delivered straight to MyFirebaseMessagingService or to the
 * Parse receiver. The test then reads the notification that was posted and the intent stored in
 * its content PendingIntent to see which screen it opens. For location, the test grants the
 * permission and launches the main screen, picks the LocationSendService start out of the started
 * services, runs it, and feeds it fixes from the shadow LocationManager. A second account then
 * looks for the user near those coordinates on the backend.
 */
package com.azoft.freeforlunch.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListView;

import com.azoft.freeforlunch.AppTest;
import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.TestBackend;
import com.azoft.freeforlunch.data.DrawerListItem;
import com.azoft.freeforlunch.data.UserProfile;
import com.azoft.freeforlunch.server.ServerConnector;
import com.azoft.freeforlunch.server.requests.CreateMessageRequest;
import com.azoft.freeforlunch.server.requests.SendUserLocationRequest;
import com.azoft.freeforlunch.service.LocationSendService;
import com.azoft.freeforlunch.service.MyFirebaseMessagingService;
import com.azoft.freeforlunch.ui.activities.LunchChatActivity;
import com.azoft.freeforlunch.ui.activities.LunchDetailsActivity;
import com.azoft.freeforlunch.ui.activities.MainActivity;
import com.azoft.freeforlunch.ui.activities.UserProfileActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * J65 a Firebase push, J66 a Parse push, J67 the location reporting, the menu's badges and its
 * header.
 */
public class BackgroundTest extends AppTest {

    /**
     * The system notification service of the Robolectric application, shared by all pushes in a
     * test.
     */
    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The push handed to the app's messaging service, and the notification it leaves, or null. */
    private static Notification push(final String... data) {
        // Clears earlier notifications, so that index 0 below can only be the one this push
        // posted, and a push that posts nothing yields null.
        notifications().cancelAll();
        // Data is given as alternating key and value strings, so the array must have an even
        // length; for example, ("type", "GIFT_NEW") adds one pair.
        final RemoteMessage.Builder message = new RemoteMessage.Builder("sender@fcm.googleapis.com");
        for (int i = 0; i < data.length; i += 2) {
            message.addData(data[i], data[i + 1]);
        }
        // Delivers the message to a freshly set-up instance of the app's messaging service, as
        // Firebase would.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(message.build());
        return shadowOf(notifications()).getNotification(0);
    }

    /**
     * Reads the intent stored in the notification's content PendingIntent, which is the screen a
     * tap would open.
     */
    private static Intent opened(final Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void j65EachPushTypeShowsANotificationThatOpensItsScreenUnlessTheScreenIsOpen() throws Exception {
        TestBackend.signIn("+79006506501", "Gil");

        // A pending friend request opens the main screen. Building that screen from the intent
        // must show the friends list.
        final Intent friends = opened(push("type", "FRIENDREQUEST_PENDING", "user_id", "7"));
        assertEquals(MainActivity.class.getName(), friends.getComponent().getClassName());
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, friends).setup().get();
        TestBackend.await(() -> main.findViewById(R.id.lv_fiends_id) != null);

        // A join request opens the lunch details and carries the join-request text as its content.
        final Notification join = push("type", "JOINREQUEST_PENDING", "event_id", "12");
        assertEquals(LunchDetailsActivity.class.getName(), opened(join).getComponent().getClassName());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.pn_joinrequest_pending),
                shadowOf(join).getContentText().toString());
        assertEquals(LunchChatActivity.class.getName(),
                opened(push("type", "CHAT_NEWMESSAGE", "event_id", "0", "parameter_id", "7")).getComponent().getClassName());
        assertEquals(UserProfileActivity.class.getName(), opened(push("type", "GIFT_NEW")).getComponent().getClassName());

        // An unknown type, a message with no type, and a cancelled-lunch type post nothing.
        assertNull(push("type", "SOMETHING_NEW"));
        assertNull(push("id", "3"));
        assertNull(push("type", "EVENT_CANCELED", "event_id", "12"));

        // With the profile screen set up and left open, a gift push for that screen is not shown
        // as a notification.
        Robolectric.buildActivity(UserProfileActivity.class).setup();
        assertNull(push("type", "GIFT_NEW"));
    }

    @Test
    public void j66AParsePushShowsItsTextAndOpensItsScreen() throws Exception {
        TestBackend.signIn("+79006606601", "Hal");
        final Context app = RuntimeEnvironment.getApplication();
        // Parse delivers pushes as broadcasts; the receiver is called directly, with the push
        // payload as JSON in the Parse data extra.
        final FFLParsePushBroadcastReceiver receiver = new FFLParsePushBroadcastReceiver();
        final String data = "{\"type\":\"GIFT_NEW\",\"user_id\":7}";

        receiver.onReceive(app, new Intent("com.parse.push.intent.RECEIVE").putExtra("com.parse.Data", data));
        // The notification is posted through the main looper, so the looper is run before
        // counting.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(notifications()).size());
        assertEquals(app.getString(R.string.pn_gift_new),
                shadowOf(shadowOf(notifications()).getAllNotifications().get(0)).getContentText().toString());

        // An opened push carries its alert text as well; opening it must start the profile screen.
        receiver.onReceive(app, new Intent("com.parse.push.intent.OPEN").putExtra("com.parse.Data",
                "{\"type\":\"GIFT_NEW\",\"user_id\":7,\"alert\":\"" + app.getString(R.string.pn_gift_new) + "\"}"));
        // Other activities may be started before the profile screen, so started intents are
        // drained until the profile one turns up; null means it never started.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (next != null && !UserProfileActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull(next);
    }

    /**
     * The badge number of a drawer row; TestBackend.menuRow turns a menu item id into that row's
     * position in the drawer adapter.
     */
    private static int badge(final MainActivity main, final int item) {
        final ListView menu = main.findViewById(R.id.lv_drawer);
        return ((DrawerListItem) menu.getAdapter().getItem(TestBackend.menuRow(main, item))).getBadge();
    }

    @Test
    public void j67TheDevicesLocationReachesTheBackendAndTheMenuFollowsTheCounters() throws Exception {
        // Two extra accounts: one becomes a friend and also writes a message, and the other only
        // asks for friendship.
        final String friend = TestBackend.account("+79006706701", "Ike", "MALE");
        final String asking = TestBackend.account("+79006706702", "Joy", "FEMALE");
        final UserProfile me = TestBackend.signIn("+79006706703", "Kim");
        final long friendId = ServerConnector.getApi().getProfile(friend).getId();
        // A request each way makes this pair friends. The next request, from the second account,
        // stays pending and gives the friends badge its count of 1.
        ServerConnector.getApi().createFriendRequest(friendId, me.getToken(), "");
        ServerConnector.getApi().createFriendRequest(me.getId(), friend, "");
        ServerConnector.getApi().createFriendRequest(me.getId(), asking, "");
        // A chat message from the friend, which gives the chats badge its count of 1.
        ServerConnector.getApi().createMessage(0, new CreateMessageRequest(me.getId(), "Hello", null), friend);

        // Location permission is granted before launch, so the main screen can start the location
        // service.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for both badges and for the drawer header's friend count to show 1, since the
        // counters load asynchronously; no lunches means the lunch badge stays 0.
        TestBackend.await(() -> badge(main, R.id.drawer_my_friends) == 1 && badge(main, R.id.drawer_chats) == 1
                && TestBackend.texts(main.findViewById(R.id.fl_drawer_header).findViewById(R.id.c_friends)).contains("1"));
        assertEquals(0, badge(main, R.id.drawer_my_lunches));

        // Several services may be started; intents are skipped until the one naming
        // LocationSendService.
        Intent service = shadowOf(main).getNextStartedService();
        while (service.getComponent() == null || !LocationSendService.class.getName().equals(service.getComponent().getClassName())) {
            service = shadowOf(main).getNextStartedService();
        }
        // Runs the service with that intent, so it registers for location updates.
        Robolectric.buildService(LocationSendService.class, service).create().startCommand(0, 1);
        // Advances the main looper's clock by four minutes before the first fix arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        // A GPS fix with a current timestamp; the coordinates are reused by the backend lookups
        // below.
        final Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(59.93);
        fix.setLongitude(30.31);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // The friend reports a position close to the fix, then searches within 500 around the fix.
        // The user must be found there and not near the other coordinates.
        ServerConnector.getApi().sendUserLocation(friend, new SendUserLocationRequest(59.931, 30.31));
        TestBackend.await(() -> TestBackend.seenOnMap(friend, me.getId(), 59.93, 30.31, 500) != null);
        assertEquals(me.getId(), TestBackend.seenOnMap(friend, me.getId(), 59.93, 30.31, 500).getId());
        assertNull(TestBackend.seenOnMap(friend, me.getId(), 55.75, 37.62, 500));

        // The next fix within three minutes is kept on the device.
        fix.setLatitude(59.95);
        // A second fix at a new latitude, only ten seconds of looper time later.
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Gives background work real time to reach the backend, so a second upload would show up
        // before the check.
        Thread.sleep(500);
        // The backend still places the user at the first fix, so the second one was not sent.
        assertEquals(me.getId(), TestBackend.seenOnMap(friend, me.getId(), 59.93, 30.31, 500).getId());
    }
}
