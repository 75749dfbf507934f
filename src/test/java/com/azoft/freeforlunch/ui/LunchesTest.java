/*
 * Runs the lunch flows with an owner and guests sharing one backend: the my-lunches tabs, deleting
 * past lunches, invitations, the details screen, join requests and answers, deleting, leaving, and
 * likes. The lunch helper creates lunches over the API, including past ones, by shifting the test
 * backend's clock. The details and person helpers open a lunch's details screen and locate a
 * person's row in it by the name it shows. The type, myLunchCount and id helpers read state back
 * from the backend to confirm what the screens did. Several tests switch the signed-in user
 * partway through to check the same lunch from another side.
 */
package com.azoft.freeforlunch.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.azoft.freeforlunch.AppTest;
import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.TestBackend;
import com.azoft.freeforlunch.data.LunchAcceptStatus;
import com.azoft.freeforlunch.server.ServerConnector;
import com.azoft.freeforlunch.server.requests.CreateLunchRequest;
import com.azoft.freeforlunch.server.requests.StatusForPendingRequest;
import com.azoft.freeforlunch.server.responses.LunchDetailsResponse;
import com.azoft.freeforlunch.ui.activities.LunchChatActivity;
import com.azoft.freeforlunch.ui.activities.LunchDetailsActivity;
import com.azoft.freeforlunch.ui.activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * J23 my lunches, J24 deleting past lunches, J25 personal invitations, J26 a lunch's details, J27
 * asking to join, J28 the owner's answer, J29 the owner deletes, J30 a participant leaves, J31
 * thanks after the lunch: an owner and guests on one backend.
 */
public class LunchesTest extends AppTest {

    /**
     * One hour in milliseconds, used for lunch start offsets.
     */
    private static final long HOUR = 3600000L;

    /**
     * A lunch of the owner's starting this many milliseconds from now; one in the past was made
     * while the server's clock was behind, and its guests joined and were accepted then.
     */
    private static long lunch(final String owner, final long startsIn, final Long invited, final String... guests) throws Exception {
        // For a past start, the server clock is moved to one minute before that start. For
        // example, startsIn of minus three hours gives an offset of minus three hours and one
        // minute, so the lunch is still ahead at creation and guests can join it.
        if (startsIn < 0) {
            TestBackend.get().setClockOffset(startsIn - 60000);
        }
        try {
            // A public lunch at fixed place data; invited is a user id for a personal invitation,
            // or null for none.
            final long id = ServerConnector.getApi().createLunch(owner, new CreateLunchRequest("PUBLIC",
                    System.currentTimeMillis() + startsIn, "Noodles", "Noodle Bar", 1L, "Petrovka St, 15", 55.7642, 37.6176, invited)).getId();
            // Each guest asks to join and the owner accepts at once, so every guest becomes a
            // participant.
            for (final String guest : guests) {
                final long request = ServerConnector.getApi().createLunchJoinRequest(id, guest, "").getJoinRequestId();
                ServerConnector.getApi().setStatusForPendingRequest(request, new StatusForPendingRequest(LunchAcceptStatus.ACCEPTED), owner);
            }
            return id;
        } finally {
            // Resets the clock in finally, so a failed creation cannot leave later calls on a
            // shifted clock.
            TestBackend.get().setClockOffset(0);
        }
    }

    private static long id(final String token) throws Exception {
        return ServerConnector.getApi().getProfile(token).getId();
    }

    private static LunchDetailsActivity details(final long lunch) {
        final LunchDetailsActivity details = Robolectric.buildActivity(LunchDetailsActivity.class,
                LunchDetailsActivity.getDetailsActivityIntent(RuntimeEnvironment.getApplication(), lunch)).setup().get();
        // Waits for the info list, because the details are filled in after the backend answers.
        TestBackend.await(() -> details.findViewById(R.id.c_lunch_info_list) != null);
        return details;
    }

    /** The row of a person in a details section, found by the name it shows. */
    private static View person(final Activity details, final String name) {
        // Waits until the row exists, then searches again to return the current view, since the
        // rows are rebuilt as details reload.
        TestBackend.await(() -> find(details.findViewById(R.id.c_lunch_details), name) != null);
        return find(details.findViewById(R.id.c_lunch_details), name);
    }

    /**
     * A depth-first search that returns the first child, in child order, that carries a holder tag
     * and whose name view shows exactly the given text.
     */
    private static View find(final View view, final String name) {
        if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                final View child = group.getChildAt(i);
                // findViewById also searches the child's own subtree, so a container without the
                // holder tag can still match the name here. It is passed over for the recursion
                // below, which finds the tagged row inside it.
                final TextView nameView = child.findViewById(R.id.tv_name_id);
                if (child.getTag(R.id.holder) != null && nameView != null && name.equals(nameView.getText().toString())) {
                    return child;
                }
                final View found = find(child, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The lunch's chat with the user, opened from the details. */
    private static void chatOpened(final Activity details, final long lunch, final long with) {
        final Intent chat = TestBackend.nextScreen(details);
        assertEquals(LunchChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat screen must be for this lunch and this other user; 0 is the default when an
        // extra is missing.
        assertEquals(lunch, chat.getLongExtra(LunchChatActivity.DATA_EVENT_ID, 0));
        assertEquals(with, chat.getLongExtra(LunchChatActivity.DATA_TO_USER_ID, 0));
    }

    /**
     * Presses accept in the confirmation dialog that most details actions raise.
     */
    private static void confirm() {
        TestBackend.dialogWith(R.id.b_accept).findViewById(R.id.b_accept).performClick();
    }

    private static MainActivity myLunches(final MainActivity main) {
        TestBackend.openMenuItem(main, R.id.drawer_my_lunches);
        // Waits for both the coming-lunches list and its adapter, since the adapter is set only
        // after the section loads.
        TestBackend.await(() -> main.findViewById(R.id.rv_forward_lunches) != null
                && ((RecyclerView) main.findViewById(R.id.rv_forward_lunches)).getAdapter() != null);
        return main;
    }

    /**
     * The viewer's role in the lunch as the backend reports it, such as PENDING, PARTICIPANT or
     * GUEST; checked failures become unchecked so it works inside await.
     */
    private static String type(final long lunch, final String token) {
        try {
            return ServerConnector.getApi().getEventDetails(lunch, token).getType();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * How many lunches the backend lists for this token, coming and past together.
     */
    private static int myLunchCount(final String token) {
        try {
            return ServerConnector.getApi().getMyLunches(token).getServerLunches().length;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void j23MyLunchesComingAndPastOnTwoTabs() throws Exception {
        final String me = TestBackend.signIn("+79002302301", "Nia").getToken();
        // Two coming and two past lunches, so each tab should list two.
        final long first = lunch(me, 2 * HOUR, null);
        lunch(me, 3 * HOUR, null);
        lunch(me, -3 * HOUR, null);
        lunch(me, -4 * HOUR, null);
        final MainActivity main = myLunches(TestBackend.launch());
        final RecyclerView coming = main.findViewById(R.id.rv_forward_lunches);
        final RecyclerView past = main.findViewById(R.id.rv_backward_lunches);
        TestBackend.await(() -> coming.getAdapter().getItemCount() == 2);
        assertTrue(coming.isShown());
        assertEquals(2, past.getAdapter().getItemCount());

        // The first coming lunch is deleted from its details, and the list reloads.
        TestBackend.tap(coming, 0);
        // The details screen is only started, not built. The lunch is deleted over the API, and
        // RESULT_OK is delivered to the main screen as if the details had deleted it, which makes
        // the list reload from two to one.
        final Intent opened = TestBackend.nextScreen(main);
        ServerConnector.getApi().deleteLunch(first, me);
        shadowOf(main).receiveResult(opened, Activity.RESULT_OK, null);
        TestBackend.await(() -> coming.getAdapter().getItemCount() == 1);
        // The second tab shows the past list and hides the coming one; a tap there opens details
        // as well.
        main.findViewById(R.id.ll_tab_2).performClick();
        assertTrue(past.isShown());
        assertFalse(coming.isShown());
        TestBackend.tap(past, 0);
        assertEquals(LunchDetailsActivity.class.getName(), TestBackend.nextScreen(main).getComponent().getClassName());
    }

    @Test
    public void j24PastLunchesDeletedBySwipeAndBySelection() throws Exception {
        final String owner = TestBackend.account("+79002402402", "Pax", "MALE");
        final String me = TestBackend.signIn("+79002402401", "Oda").getToken();
        // Four past lunches of her own, plus four coming lunches of another owner that she joined:
        // eight in all.
        final long[] joined = new long[4];
        for (int i = 0; i < 4; i++) {
            lunch(me, -(3 + i) * HOUR, null);
            joined[i] = lunch(owner, (2 + i) * HOUR, null, me);
        }
        // Keeps the controller, so the activity can be paused and later resumed.
        final ActivityController<MainActivity> app = TestBackend.launchMain();
        final MainActivity main = myLunches(app.get());
        final RecyclerView coming = main.findViewById(R.id.rv_forward_lunches);
        TestBackend.await(() -> coming.getChildCount() == 4);

        // While she is away three of the coming lunches are cancelled. When she comes back the
        // coming list reloads and lets go of the rows it no longer needs; past rows must not be
        // those.
        app.pause().stop();
        // Deleting three joined lunches leaves five on the backend: four past and one coming.
        for (int i = 0; i < 3; i++) {
            ServerConnector.getApi().deleteLunch(joined[i], owner);
        }
        app.restart().start().resume();
        // On resume the coming list drops to one row, while the past list still has its four rows.
        TestBackend.await(() -> coming.getChildCount() == 1);
        main.findViewById(R.id.ll_tab_2).performClick();
        final RecyclerView past = main.findViewById(R.id.rv_backward_lunches);
        TestBackend.await(() -> past.getChildCount() == 4);

        // A swipe deletes one past lunch, so the backend count goes from five to four and the past
        // adapter drops to three.
        TestBackend.swipe(past, 0, true);
        TestBackend.await(() -> myLunchCount(me) == 4);
        assertEquals(3, past.getAdapter().getItemCount());

        // The remove action is available on the past tab; expanding it enters selection mode with
        // a delete button.
        final MenuItem remove = ((Toolbar) main.findViewById(R.id.toolbar_actionbar)).getMenu().findItem(R.id.menu_remove_id);
        assertTrue(remove.isVisible());
        remove.expandActionView();
        final View delete = remove.getActionView().findViewById(R.id.iv_delete_id);
        // Nothing chosen: nothing is sent.
        delete.performClick();
        // The condition holds at once, so the count is then checked without waiting for any
        // change.
        TestBackend.await(() -> true);
        assertEquals(4, myLunchCount(me));

        // In selection mode a tap only selects.
        for (int i = 0; i < 3; i++) {
            // Selects the three remaining past lunches; no details screen may open.
            TestBackend.tap(past, i);
        }
        assertNull(TestBackend.nextScreen(main));
        delete.performClick();
        // Deleting the selection leaves only the coming lunch, one in all, and closes selection
        // mode.
        TestBackend.await(() -> past.getAdapter().getItemCount() == 0);
        assertEquals(1, myLunchCount(me));
        assertFalse(remove.isActionViewExpanded());
    }

    @Test
    public void j25PersonalInvitationsAcceptedFromTheListAndDeclinedFromTheDetails() throws Exception {
        final String owner = TestBackend.account("+79002502501", "Pia", "FEMALE");
        final String guest = TestBackend.signIn("+79002502502", "Quin").getToken();
        // Two lunches with a personal invitation to this guest.
        final long first = lunch(owner, 2 * HOUR, id(guest));
        final long second = lunch(owner, 3 * HOUR, id(guest));
        final MainActivity main = myLunches(TestBackend.launch());
        final RecyclerView coming = main.findViewById(R.id.rv_forward_lunches);
        TestBackend.await(() -> coming.getAdapter().getItemCount() == 2);
        TestBackend.await(() -> coming.findViewHolderForAdapterPosition(0) != null);
        final View firstRow = coming.findViewHolderForAdapterPosition(0).itemView;
        // The first row shows the personal invitation part, and accepting there makes the guest a
        // participant.
        assertTrue(firstRow.findViewById(R.id.c_personal).isShown());

        firstRow.findViewById(R.id.b_accept).performClick();
        TestBackend.await(() -> "PARTICIPANT".equals(type(first, guest)));

        final LunchDetailsActivity details = details(second);
        TestBackend.await(() -> details.findViewById(R.id.b_decline_personal) != null);
        // Declining from the details closes the screen. The guest keeps one lunch, and the owner's
        // first lunch has one participant.
        details.findViewById(R.id.b_decline_personal).performClick();
        TestBackend.await(details::isFinishing);
        assertEquals(1, myLunchCount(guest));
        assertEquals(1, ServerConnector.getApi().getEventDetails(first, owner).getParticipants().length);
    }

    @Test
    public void j26j27GuestSeesTheLunchAndAsksToJoin() throws Exception {
        final String owner = TestBackend.account("+79002602601", "Rex", "MALE");
        final long lunch = lunch(owner, 2 * HOUR, null);
        final String guest = TestBackend.signIn("+79002602602", "Sue").getToken();

        final LunchDetailsActivity details = details(lunch);
        // The owner's name is in the avatar area, the place and dish are in the info block, and
        // the info list has four entries.
        assertTrue(TestBackend.texts(details.findViewById(R.id.ll_avatar_container_id)).contains("Rex"));
        final String info = TestBackend.texts(details.findViewById(R.id.c_lunch_info)).toString();
        assertTrue(info, info.contains("Noodle Bar") && info.contains("Noodles"));
        assertEquals(4, ((ViewGroup) details.findViewById(R.id.c_lunch_info_list)).getChildCount());

        // Asking to join goes through a confirmation dialog, after which the owner's row shows the
        // pending marker.
        details.findViewById(R.id.b_connect).performClick();
        confirm();
        TestBackend.await(() -> person(details, "Rex").findViewById(R.id.tv_pending_request).isShown());
        assertEquals("PENDING", type(lunch, guest));
        // The owner sees exactly one pending participant.
        assertEquals(1, ServerConnector.getApi().getEventDetails(lunch, owner).getPendingParticipants().length);
        // In her list the lunch waits for the answer; the request count is the owner's.
        final RecyclerView coming = myLunches(TestBackend.launch()).findViewById(R.id.rv_forward_lunches);
        // The guest's coming list also marks the lunch as pending.
        TestBackend.await(() -> coming.findViewHolderForAdapterPosition(0) != null);
        assertTrue(coming.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_pending_request).isShown());
    }

    @Test
    public void j28OwnerAcceptsOneRequestDeclinesAnotherWhoCannotAskAgainAndRefusesMore() throws Exception {
        final String owner = TestBackend.signIn("+79002802801", "Tom").getToken();
        final long lunch = lunch(owner, 2 * HOUR, null);
        final String first = TestBackend.account("+79002802802", "Uma", "FEMALE");
        final String second = TestBackend.account("+79002802803", "Vic", "MALE");
        final String third = TestBackend.account("+79002802804", "Wyn", "FEMALE");
        final String fourth = TestBackend.account("+79002802805", "Xan", "MALE");
        // Four guests ask to join, and the owner answers each of them from the details screen.
        for (final String guest : new String[]{first, second, third, fourth}) {
            ServerConnector.getApi().createLunchJoinRequest(lunch, guest, "");
        }

        final LunchDetailsActivity details = details(lunch);
        // Accepting needs confirmation; rejecting is immediate and turns the second guest back
        // into GUEST.
        person(details, "Uma").findViewById(R.id.iv_accept).performClick();
        confirm();
        TestBackend.await(() -> "PARTICIPANT".equals(type(lunch, first)));
        person(details, "Vic").findViewById(R.id.iv_reject).performClick();
        TestBackend.await(() -> "GUEST".equals(type(lunch, second)));
        // An accepted guest's row loses its accept button and shows the participant label.
        TestBackend.await(() -> !person(details, "Uma").findViewById(R.id.iv_accept).isShown());
        assertTrue(TestBackend.texts(details.findViewById(R.id.c_lunch_details)).contains(details.getString(R.string.text_lunch_participant)));
        // The participant's row opens the lunch's chat with her.
        person(details, "Uma").performClick();
        chatOpened(details, lunch, id(first));

        // The refused guest is told so, and the join button comes back.
        TestBackend.signIn("+79002802803", "Vic");
        // The rejected guest opens the lunch again and asks once more.
        final LunchDetailsActivity refused = details(lunch);
        refused.findViewById(R.id.b_connect).performClick();
        confirm();
        // The refusal shows the duplicate-request error, and the join button is enabled again for
        // another try.
        TestBackend.await(() -> refused.getString(R.string.error_duplicate_join_request).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(refused.findViewById(R.id.b_connect).isEnabled());

        // Accepting Wyn with "No" to more requests declines Xan's.
        TestBackend.signIn("+79002802801", "Tom");
        final LunchDetailsActivity again = details(lunch);
        // The dialog after this acceptance is answered with its reject button.
        person(again, "Wyn").findViewById(R.id.iv_accept).performClick();
        TestBackend.dialogWith(R.id.b_reject).findViewById(R.id.b_reject).performClick();
        TestBackend.await(() -> "PARTICIPANT".equals(type(lunch, third)));
        // The fourth guest is declined along with the rest, so no pending participants remain.
        assertEquals("GUEST", type(lunch, fourth));
        assertEquals(0, ServerConnector.getApi().getEventDetails(lunch, owner).getPendingParticipants().length);
    }

    @Test
    public void j29OwnerDeletesTheLunchAndAGuestOpeningItLandsOnMyLunches() throws Exception {
        final String guest = TestBackend.account("+79002902901", "Wes", "MALE");
        final String owner = TestBackend.signIn("+79002902902", "Xia").getToken();
        // The guest is accepted when the lunch is created, so deletion has someone to affect.
        final long lunch = lunch(owner, 2 * HOUR, null, guest);

        final LunchDetailsActivity details = details(lunch);
        // Waits for the remove item, because the owner's menu appears only once the details have
        // loaded.
        TestBackend.await(() -> ((Toolbar) details.findViewById(R.id.toolbar_actionbar)).getMenu().findItem(R.id.menu_remove_id) != null);
        shadowOf(details).clickMenuItem(R.id.menu_remove_id);
        confirm();
        TestBackend.await(details::isFinishing);
        // The details return RESULT_OK, which is what the list screen reacts to, and the guest no
        // longer has the lunch.
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
        assertEquals(0, myLunchCount(guest));

        // Signed in as the guest, opening the deleted lunch closes the details and starts the main
        // screen, which shows the my-lunches list.
        TestBackend.signIn("+79002902901", "Wes");
        final LunchDetailsActivity gone = Robolectric.buildActivity(LunchDetailsActivity.class,
                LunchDetailsActivity.getDetailsActivityIntent(RuntimeEnvironment.getApplication(), lunch)).setup().get();
        TestBackend.await(gone::isFinishing);
        final Intent main = TestBackend.nextScreen(gone);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        final MainActivity shown = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        assertNotNull(shown.findViewById(R.id.rv_forward_lunches));
    }

    @Test
    public void j30ParticipantLeavesTheLunch() throws Exception {
        final String owner = TestBackend.account("+79003003001", "Yan", "MALE");
        final String guest = TestBackend.account("+79003003002", "Zia", "FEMALE");
        // A lunch where the guest is already an accepted participant before she signs in.
        final long lunch = lunch(owner, 2 * HOUR, null, guest);
        TestBackend.signIn("+79003003002", "Zia");

        final LunchDetailsActivity details = details(lunch);
        // Waits for the cancel item in the participant's menu, then leaves with confirmation; the
        // owner ends with no participants.
        TestBackend.await(() -> ((Toolbar) details.findViewById(R.id.toolbar_actionbar)).getMenu().findItem(R.id.menu_cancel_id) != null);
        shadowOf(details).clickMenuItem(R.id.menu_cancel_id);
        confirm();
        TestBackend.await(details::isFinishing);
        assertEquals(0, ServerConnector.getApi().getEventDetails(lunch, owner).getParticipants().length);
    }

    @Test
    public void j31PartnerThankedAfterThePastLunch() throws Exception {
        final String owner = TestBackend.account("+79003103101", "Abe", "MALE");
        final String guest = TestBackend.account("+79003103102", "Bo", "FEMALE");
        // A past lunch, made with the clock shift, that the guest joined while it was still ahead.
        final long lunch = lunch(owner, -3 * HOUR, null, guest);
        TestBackend.signIn("+79003103102", "Bo");

        final LunchDetailsActivity details = details(lunch);
        // The owner's row opens the chat with the owner, and after the lunch it offers a like.
        final View partner = person(details, "Abe");
        partner.performClick();
        chatOpened(details, lunch, id(owner));
        assertTrue(partner.findViewById(R.id.ll_set_like).isShown());
        partner.findViewById(R.id.ll_set_like).performClick();
        TestBackend.await(() -> person(details, "Abe").findViewById(R.id.ll_was_like).isShown());
        // The like raises the owner's rating to 1, and the lunch's like count, read with the
        // guest's token, to 1.
        assertEquals(1, ServerConnector.getApi().getProfile(owner).getRating());
        final LunchDetailsResponse stored = ServerConnector.getApi().getEventDetails(lunch, guest);
        assertEquals(1, stored.getLikesCount());
    }
}
