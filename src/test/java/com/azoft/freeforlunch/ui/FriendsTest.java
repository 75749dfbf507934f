/*
 * Covers the friend features end to end: profiles of other users, friend requests and their
 * answers, removal, finding friends through the address book, and the black list. Accounts and
 * friendships are set up over the backend API. The screens are then driven through Robolectric,
 * and results are read back over the API through the status helper, which reports one user's
 * friend status as another user sees it. The id, status and befriend helpers turn tokens into user
 * ids and set up friendships without the UI. The Contacts provider stands in for the phone's
 * address book, so the find-friends screen can read numbers from it. One test stops and restarts
 * the test backend to make a request fail and then succeed.
 */
package com.azoft.freeforlunch.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.azoft.freeforlunch.AppTest;
import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.TestBackend;
import com.azoft.freeforlunch.server.ServerConnector;
import com.azoft.freeforlunch.server.requests.AuthTwRequest;
import com.azoft.freeforlunch.ui.activities.BlackListActivity;
import com.azoft.freeforlunch.ui.activities.FindFriendsActivity;
import com.azoft.freeforlunch.ui.activities.FriendProfileActivity;
import com.azoft.freeforlunch.ui.activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * J45 another user's profile, J46 a friend request from it, J47 my friends and requests, J48
 * answering requests, J49 removing a friend, J50 friends from the contacts, J51 blocking a user,
 * J52 the black list.
 */
public class FriendsTest extends AppTest {

    /** The phone's address book, as the host's contacts provider gives it. */
    public static class Contacts extends ContentProvider {
        /**
         * Maps contact id to phone number; insertion order is kept, so contacts are listed in the
         * order they were put. The map is static and shared across tests, so each user clears it
         * first.
         */
        static final Map<String, String> NUMBERS = new LinkedHashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] args, final String order) {
            // A phone lookup passes the contact id as its first selection argument and gets back
            // one row with that contact's number. An id missing from the map gives a row whose
            // number is null.
            if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
                final MatrixCursor phones = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
                phones.addRow(new Object[]{NUMBERS.get(args[0])});
                return phones;
            }
            // Any other query lists every contact in the map, each marked as having a phone
            // number.
            final MatrixCursor contacts = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.HAS_PHONE_NUMBER});
            for (final String id : NUMBERS.keySet()) {
                contacts.addRow(new Object[]{id, "1"});
            }
            return contacts;
        }

        @Override
        public String getType(final Uri uri) {
            return null;
        }

        @Override
        public Uri insert(final Uri uri, final ContentValues values) {
            return null;
        }

        @Override
        public int delete(final Uri uri, final String selection, final String[] args) {
            return 0;
        }

        @Override
        public int update(final Uri uri, final ContentValues values, final String selection, final String[] args) {
            return 0;
        }
    }

    /**
     * Wraps checked failures in an unchecked exception, so the helper can be called inside the
     * await conditions.
     */
    private static long id(final String token) {
        try {
            return ServerConnector.getApi().getProfile(token).getId();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The friend status of user of, as seen by the viewer's token; the tests expect values such as
     * NONE, PENDING and FRIEND.
     */
    private static String status(final long of, final String viewer) {
        try {
            return ServerConnector.getApi().getProfileByUserId(of, viewer).getFriendStatus();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Sends a friend request in each direction between two tokens, which leaves the two as friends
     * in the tests below.
     */
    private static void befriend(final String one, final String other) throws Exception {
        ServerConnector.getApi().createFriendRequest(id(other), one, "");
        ServerConnector.getApi().createFriendRequest(id(one), other, "");
    }

    /**
     * Launches the main screen, opens the my-friends item, and waits until the friends list view
     * exists.
     */
    private static MainActivity friendsScreen() {
        final MainActivity main = TestBackend.launch();
        TestBackend.openMenuItem(main, R.id.drawer_my_friends);
        TestBackend.await(() -> main.findViewById(R.id.lv_fiends_id) != null);
        return main;
    }

    /**
     * Opens a profile directly by user id through the profile screen's extra. It waits until the
     * name is filled in, because the profile loads from the backend.
     */
    private static FriendProfileActivity profile(final long user) {
        final FriendProfileActivity profile = Robolectric.buildActivity(FriendProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FriendProfileActivity.class)
                        .putExtra("com.azoft.freeforlunch.ui.activities.FriendProfileActivity.EXTRA_USER_ID", user)).setup().get();
        TestBackend.await(() -> ((TextView) profile.findViewById(R.id.tv_name_id)).length() > 0);
        return profile;
    }

    @Test
    public void j45j47FriendsAndRequestsListedAndAFriendsProfileOpened() throws Exception {
        // One friend, one pending request towards this user, and a linked social account for the
        // friend, so the profile shows a link.
        final String friend = TestBackend.account("+79004504501", "Dee", "FEMALE");
        final String asking = TestBackend.account("+79004504502", "Eno", "MALE");
        final String me = TestBackend.signIn("+79004504503", "Fay").getToken();
        befriend(me, friend);
        ServerConnector.getApi().createFriendRequest(id(me), asking, "");
        ServerConnector.getApi().authByTwitter(friend, new AuthTwRequest("tw-token", "4545", "tw-secret"));

        final MainActivity main = friendsScreen();
        final ListView list = main.findViewById(R.id.lv_fiends_id);
        // The pending requester's row shows an accept button, and the list holds both a requests
        // section and a friends section.
        assertTrue(TestBackend.row(list, "Eno").findViewById(R.id.b_accept_id).isShown());
        final String texts = TestBackend.texts(list).toString();
        assertTrue(texts, texts.contains(main.getString(R.string.text_title_section_request))
                && texts.contains(main.getString(R.string.text_title_section_friends)));

        // Tapping a friend's avatar must start the friend-profile screen; the profile is then
        // built by id to check its contents.
        TestBackend.row(list, "Dee").findViewById(R.id.iv_avatar_id).performClick();
        final Intent opened = TestBackend.nextScreen(main);
        assertEquals(FriendProfileActivity.class.getName(), opened.getComponent().getClassName());
        final FriendProfileActivity profile = profile(id(friend));
        assertEquals("Dee", ((TextView) profile.findViewById(R.id.tv_name_id)).getText().toString());
        assertEquals(profile.getString(R.string.button_remove_friends), ((TextView) profile.findViewById(R.id.tv_friends)).getText().toString());
        final View link = ((ViewGroup) profile.findViewById(R.id.ll_container_link_id)).getChildAt(0);
        assertTrue(link.isShown());
        link.performClick();
        assertEquals("https://twitter.com/intent/user?user_id=4545", shadowOf(profile).getNextStartedActivity().getDataString());
    }

    @Test
    public void j47AnEmptyFriendsListShowsItsPanel() throws Exception {
        TestBackend.signIn("+79004704701", "Gus");
        final MainActivity main = friendsScreen();
        // With no friends, the empty panel appears, and its search button leads to the
        // find-friends screen.
        TestBackend.await(() -> main.findViewById(R.id.ll_empty_container_id).isShown());
        main.findViewById(R.id.b_search_id).performClick();
        assertEquals(FindFriendsActivity.class.getName(), TestBackend.nextScreen(main).getComponent().getClassName());
    }

    @Test
    public void j46RequestSentFromAProfileAndWithdrawn() throws Exception {
        final String other = TestBackend.account("+79004604601", "Hob", "MALE");
        final String me = TestBackend.signIn("+79004604602", "Ila").getToken();
        // The profile of someone who is not a friend offers the add button.
        final FriendProfileActivity profile = profile(id(other));
        final TextView friends = profile.findViewById(R.id.tv_friends);
        assertEquals(profile.getString(R.string.button_add_to_friend), friends.getText().toString());

        // The same control first sends the request, with status PENDING and the pending label,
        // then withdraws it, back to NONE.
        profile.findViewById(R.id.c_friends).performClick();
        TestBackend.await(() -> "PENDING".equals(status(id(other), me)));
        TestBackend.await(() -> profile.getString(R.string.button_pending_to_friend).equals(friends.getText().toString()));
        profile.findViewById(R.id.c_friends).performClick();
        TestBackend.await(() -> "NONE".equals(status(id(other), me)));
    }

    @Test
    public void j48OneRequestAcceptedAndAnotherRejected() throws Exception {
        final String first = TestBackend.account("+79004804801", "Jem", "MALE");
        final String second = TestBackend.account("+79004804802", "Kit", "FEMALE");
        final String me = TestBackend.signIn("+79004804803", "Lux").getToken();
        // Two incoming requests: one to accept from the list, one to reject.
        ServerConnector.getApi().createFriendRequest(id(me), first, "");
        ServerConnector.getApi().createFriendRequest(id(me), second, "");

        final MainActivity main = friendsScreen();
        final ListView list = main.findViewById(R.id.lv_fiends_id);
        TestBackend.row(list, "Jem").findViewById(R.id.b_accept_id).performClick();
        TestBackend.await(() -> "FRIEND".equals(status(id(first), me)));
        TestBackend.row(list, "Kit").findViewById(R.id.b_reject_id).performClick();
        TestBackend.await(() -> "NONE".equals(status(id(second), me)));
        // After acceptance, the accepted row no longer shows an accept button.
        TestBackend.await(() -> !TestBackend.row(list, "Jem").findViewById(R.id.b_accept_id).isShown());
    }

    @Test
    public void j49FriendRemoved() throws Exception {
        final String friend = TestBackend.account("+79004904901", "Mo", "MALE");
        final String me = TestBackend.signIn("+79004904902", "Nan").getToken();
        befriend(me, friend);
        final MainActivity main = friendsScreen();
        // For a friend, the reject button means removal; it asks for confirmation before the
        // status returns to NONE.
        TestBackend.row(main.findViewById(R.id.lv_fiends_id), "Mo").findViewById(R.id.b_reject_id).performClick();
        TestBackend.dialogWith(R.id.b_accept).findViewById(R.id.b_accept).performClick();
        TestBackend.await(() -> "NONE".equals(status(id(friend), me)));
    }

    @Test
    public void j50FriendFoundFromTheContactsAndOthersInvited() throws Exception {
        // Two accounts whose numbers are in the address book, one of them in a differently
        // formatted string, plus an address-book number that belongs to no account.
        final String other = TestBackend.account("+79005005003", "Abe", "MALE");
        final String known = TestBackend.account("+79005005001", "Oz", "MALE");
        final String me = TestBackend.signIn("+79005005002", "Pia").getToken();
        Contacts.NUMBERS.clear();
        Contacts.NUMBERS.put("1", "+7 (900) 500-50-01");
        Contacts.NUMBERS.put("2", "+7 900 000 00 00");
        Contacts.NUMBERS.put("3", "+7 900 500 50 03");
        // Registers the provider under the contacts authority, so the app's contact queries reach
        // it, and grants the permission to read them.
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);

        final MainActivity main = friendsScreen();
        TestBackend.await(() -> main.findViewById(R.id.ll_empty_container_id).isShown());
        main.findViewById(R.id.b_search_id).performClick();
        final FindFriendsActivity find = Robolectric.buildActivity(FindFriendsActivity.class, TestBackend.nextScreen(main)).setup().get();
        final ListView found = find.findViewById(R.id.lv_fiends_id);
        // Of the three contacts, only the two with accounts are listed. The row of a contact found
        // by number shows a phone marker.
        TestBackend.await(() -> found.getAdapter() != null && found.getAdapter().getCount() == 2);
        assertTrue(TestBackend.row(found, "Oz").findViewById(R.id.iv_phone_id).isShown());
        // Filtered to Oz, his row's add button asks him and no one else.
        final MenuItem search = ((Toolbar) find.findViewById(R.id.toolbar_actionbar)).getMenu().findItem(R.id.menu_find_id);
        search.expandActionView();
        ((EditText) search.getActionView().findViewById(R.id.ac_search_text_id)).setText("oz");
        TestBackend.await(() -> found.getAdapter().getCount() == 1);
        // Only the filtered account receives a request; the other found account stays at NONE.
        TestBackend.row(found, "Oz").findViewById(R.id.b_status_id).performClick();
        TestBackend.await(() -> "PENDING".equals(status(id(known), me)));
        assertEquals("NONE", status(id(other), me));
        // Marked pending in the filtered list, the same button withdraws the request.
        TestBackend.await(() -> TestBackend.row(found, "Oz").findViewById(R.id.b_status_id).isEnabled());
        TestBackend.row(found, "Oz").findViewById(R.id.b_status_id).performClick();
        TestBackend.await(() -> "NONE".equals(status(id(known), me)));

        // The invite button shares through a chooser wrapping an ACTION_SEND intent.
        find.findViewById(R.id.b_invite_id).performClick();
        final Intent share = shadowOf(find).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    @Test
    public void j51j52UserBlockedFromTheProfileThenUnblockedFromTheBlackList() throws Exception {
        final String other = TestBackend.account("+79005105101", "Quo", "MALE");
        final String me = TestBackend.signIn("+79005105102", "Ria").getToken();
        // A black list that starts empty shows a toast; that screen is then torn down so it does
        // not linger into the rest of the test.
        final ActivityController<BlackListActivity> empty = Robolectric.buildActivity(BlackListActivity.class).setup();
        TestBackend.await(() -> empty.get().getString(R.string.text_empty_black_list).equals(ShadowToast.getTextOfLatestToast()));
        empty.pause().stop().destroy();

        final FriendProfileActivity profile = profile(id(other));
        // Blocking is a profile menu action confirmed in a dialog; afterwards the backend black
        // list holds one user.
        shadowOf(profile).clickMenuItem(R.id.menu_add_to_black_list);
        TestBackend.dialogWith(R.id.b_accept).findViewById(R.id.b_accept).performClick();
        TestBackend.await(() -> profile.getString(R.string.text_adding_to_black_list_successful, "Quo").equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, ServerConnector.getApi().getBlackList(me).getBlackUsers().size());

        // Quo, blocked, is told so when he asks her to be friends, and stays signed in.
        TestBackend.signIn("+79005105101", "Quo");
        // Signed in as the blocked user, the blocker's profile refuses a friend request with the
        // blocked error and does not close.
        final FriendProfileActivity blocked = profile(id(me));
        blocked.findViewById(R.id.c_friends).performClick();
        TestBackend.await(() -> blocked.getString(R.string.error_user_was_blocked).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(blocked.isFinishing());
        // Switches back to the blocking user before opening the black list from the chats screen's
        // menu.
        TestBackend.signIn("+79005105102", "Ria");

        final MainActivity main = TestBackend.launch();
        TestBackend.openMenuItem(main, R.id.drawer_chats);
        TestBackend.await(() -> main.findViewById(R.id.rv_chats) != null);
        shadowOf(main).clickMenuItem(R.id.menu_black_list);
        final BlackListActivity blackList = Robolectric.buildActivity(BlackListActivity.class, TestBackend.nextScreen(main)).setup().get();
        final RecyclerView list = blackList.findViewById(R.id.rv_black_list);
        // Waits for the one blocked user to load, then for its row holder to be laid out before
        // clicking it.
        TestBackend.await(() -> list.getAdapter().getItemCount() == 1);
        TestBackend.await(() -> list.findViewHolderForAdapterPosition(0) != null);
        // A removal the server could not take can be asked for again.
        TestBackend.get().stop();
        // While the backend is stopped, removal fails with the no-connection toast. The finally
        // block restarts the server even when that wait fails, so the steps after it still have a
        // backend.
        try {
            list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.b_remove).performClick();
            TestBackend.dialogWith(R.id.b_accept).findViewById(R.id.b_accept).performClick();
            TestBackend.await(() -> blackList.getString(R.string.error_no_connection_to_server).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            TestBackend.get().start(8088);
        }
        // The retry against the running server empties both the list and the backend black list.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.b_remove).performClick();
        TestBackend.dialogWith(R.id.b_accept).findViewById(R.id.b_accept).performClick();
        TestBackend.await(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(0, ServerConnector.getApi().getBlackList(me).getBlackUsers().size());
    }
}
