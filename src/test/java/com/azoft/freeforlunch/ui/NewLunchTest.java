/*
 * Robolectric UI tests that drive the new-lunch form in MainActivity and the screens it opens:
 * city choice, venue search, venue creation from an address, and choosing a lunch to invite
 * someone to. Each form test signs in through TestBackend, opens the form from the drawer, and
 * waits for the default venue row to load before acting. A child screen is opened by clicking a
 * form row and built from the intent the host started. Its result is then handed back to the host
 * by hand with giveBack, so the child must have set its result before that call. Geocoder lookups
 * go through a shadow whose static address list and last query are shared by the tests.
 */
package com.azoft.freeforlunch.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.azoft.freeforlunch.AppTest;
import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.TestBackend;
import com.azoft.freeforlunch.data.Lunch;
import com.azoft.freeforlunch.data.UserProfile;
import com.azoft.freeforlunch.database.City;
import com.azoft.freeforlunch.database.CityInfoUtils;
import com.azoft.freeforlunch.server.DataConverterHelper;
import com.azoft.freeforlunch.server.ServerConnector;
import com.azoft.freeforlunch.server.requests.CreateLunchRequest;
import com.azoft.freeforlunch.ui.activities.ChooseCityActivity;
import com.azoft.freeforlunch.ui.activities.CreateVenueActivity;
import com.azoft.freeforlunch.ui.activities.FriendProfileActivity;
import com.azoft.freeforlunch.ui.activities.MainActivity;
import com.azoft.freeforlunch.ui.activities.SelectLunchPlaceActivity;
import com.azoft.freeforlunch.ui.activities.SelectPersonalLunchActivity;
import com.azoft.freeforlunch.ui.fragments.MyLunchesFragment;
import com.azoft.freeforlunch.ui.fragments.NewLunchFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * J16 a lunch created at a venue, J17 a venue picked by a query, J18 a venue made from an address,
 * J19 a city chosen, J21 a person invited to a lunch, J22 a personal lunch for a person.
 */
@Config(shadows = NewLunchTest.ShadowAddressGeocoder.class)
public class NewLunchTest extends AppTest {

    /** The host's geocoder, answering with the addresses a test sets. */
    @Implements(Geocoder.class)
    public static class ShadowAddressGeocoder {
        /**
         * Static, so a test sets it before the screen under test calls the geocoder. It starts as
         * an empty list, so a lookup finds no address until a test assigns one.
         */
        static List<Address> sAddresses = Collections.emptyList();
        /**
         * Holds the last name passed to getFromLocationName, so a test can check what text the
         * screen geocoded. It stays null until the first lookup.
         */
        static String sAskedFor;

        /**
         * Records the query first, then returns the whole list as set, ignoring maxResults.
         */
        @Implementation
        protected List<Address> getFromLocationName(final String name, final int maxResults) {
            sAskedFor = name;
            return sAddresses;
        }
    }

    /**
     * The form's place row is awaited rather than read at once, because the fragment may be
     * attached after the drawer click. Callers then wait again for that row's text to be filled
     * in.
     */
    private static MainActivity newLunchScreen() {
        final MainActivity main = TestBackend.launch();
        TestBackend.openMenuItem(main, R.id.drawer_new_lunch);
        TestBackend.await(() -> main.findViewById(R.id.c_lunch_select_place) != null);
        return main;
    }

    /**
     * Each form row is a container whose tv_description TextView shows the current value. Checks
     * on this text use endsWith rather than equality.
     */
    private static String row(final Activity screen, final int row) {
        return ((TextView) screen.findViewById(row).findViewById(R.id.tv_description)).getText().toString();
    }

    /**
     * The form is whatever fragment sits in fl_content. The cast fails once the content has
     * switched to MyLunchesFragment, so call this only while the form is showing.
     */
    private static NewLunchFragment form(final MainActivity main) {
        return (NewLunchFragment) main.getFragmentManager().findFragmentById(R.id.fl_content);
    }

    /** Tomorrow at noon, through the form's date and time pickers' callbacks, and a description. */
    private static void fillIn(final MainActivity main, final String description) {
        // Calls the fragment's picker callbacks directly with a null picker instead of opening
        // dialogs, so the fragment must not touch that view. The month is Calendar's zero-based
        // month, which is what DatePickerDialog's callback passes. The date is set before the
        // time, and each call overwrites any earlier choice.
        final Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        form(main).onDateSet(null, tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        form(main).onTimeSet(null, 12, 0);
        ((EditText) main.findViewById(R.id.c_description).findViewById(R.id.tv_description)).setText(description);
    }

    /** The screen a form row opens, with the result it gives handed back to the form. */
    private static <T extends Activity> T open(final MainActivity main, final int row, final Class<T> type) {
        // Clicking the row makes the host start the child screen. nextScreen returns that started
        // intent, so the child is built with the same extras. No result reaches the host here;
        // giveBack delivers it later.
        main.findViewById(row).performClick();
        return Robolectric.buildActivity(type, TestBackend.nextScreen(main)).setup().get();
    }

    private static void giveBack(final MainActivity main, final Activity screen) {
        // receiveResult matches the result to the request by the intent the host started, so the
        // child's own getIntent is passed. The result code and data are whatever the child set
        // before finishing.
        final Intent started = screen.getIntent();
        shadowOf(main).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /**
     * Asks the backend directly for the user's owned lunches with the user's token; true and 0L
     * are passed as they stand. Callers read element 0 and expect the lunch just created.
     */
    private static List<Lunch> myOwnLunches(final UserProfile user) throws Exception {
        final List<Lunch> lunches = new ArrayList<>();
        lunches.addAll(DataConverterHelper.convertToLunches(ServerConnector.getApi().getOwnerLunches(user.getToken(), true, 0L).getServerLunches()));
        return lunches;
    }

    @Test
    public void j16LunchCreatedAtTheFirstVenueNearTheCityIsFoundInMyLunchesAndOnTheBackend() throws Exception {
        // The default city is Moscow, and its first venue is Coffee House. The venue row is
        // awaited before the city is read or the form filled, so the initial lookup has completed.
        final UserProfile me = TestBackend.signIn("+79001601601", "Gil");
        final MainActivity main = newLunchScreen();
        TestBackend.await(() -> row(main, R.id.c_lunch_select_place).endsWith("Coffee House"));
        assertTrue(row(main, R.id.c_lunch_city).endsWith("Moscow"));
        fillIn(main, "Soup and talk");

        // The toolbar check item submits the form. On success, the content area switches to
        // MyLunchesFragment, whose upcoming list must then hold exactly this one lunch.
        shadowOf(main).clickMenuItem(R.id.menu_check_id);
        TestBackend.await(() -> main.getFragmentManager().findFragmentById(R.id.fl_content) instanceof MyLunchesFragment);
        final RecyclerView upcoming = main.findViewById(R.id.rv_forward_lunches);
        TestBackend.await(() -> upcoming.getAdapter() != null && upcoming.getAdapter().getItemCount() == 1);
        // The backend copy must carry what the form sent. The noon set in fillIn is read back as
        // wall time, so the hour comes back as 12.
        final Lunch stored = myOwnLunches(me).get(0);
        assertEquals("Coffee House", stored.getPlaceName());
        assertEquals("Soup and talk", stored.getDescription());
        assertEquals(12, stored.getStartDate().getWallTime().getHour());
    }

    @Test
    public void j16TheFormRefusesAnEmptyDescriptionAPastStartAndNoVenue() throws Exception {
        TestBackend.signIn("+79001601602", "Hana");
        final MainActivity main = newLunchScreen();
        TestBackend.await(() -> row(main, R.id.c_lunch_select_place).endsWith("Coffee House"));
        // A description of two spaces is refused as empty, so blank text counts as no description.
        fillIn(main, "  ");
        shadowOf(main).clickMenuItem(R.id.menu_check_id);
        assertEquals(main.getString(R.string.text_empty_description_lunch), ShadowToast.getTextOfLatestToast());

        // fillIn sets the date back to tomorrow and the time to noon. Then only the date moves to
        // yesterday, which makes the start a past time.
        fillIn(main, "Lunch");
        final Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        form(main).onDateSet(null, yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        shadowOf(main).clickMenuItem(R.id.menu_check_id);
        assertEquals(main.getString(R.string.text_incorrect_past_time), ShadowToast.getTextOfLatestToast());

        // Voronezh has no venues around it: the place stays empty.
        fillIn(main, "Lunch");
        // Switching the city reruns the venue search for Voronezh, which should leave the place
        // row without a venue.
        final ChooseCityActivity cities = open(main, R.id.c_lunch_city, ChooseCityActivity.class);
        final ListView list = cities.findViewById(R.id.lv_entities_id);
        // The city list loads asynchronously, so the wait lasts until it has rows to search by
        // name.
        TestBackend.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // Searches by name because row positions are not fixed. If Voronezh is absent, no row is
        // clicked, and the city row never ends with Voronezh.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("Voronezh".equals(CityInfoUtils.getName((City) list.getAdapter().getItem(i)))) {
                // The click passes a null view, with both position and id set to i.
                list.performItemClick(null, i, i);
                break;
            }
        }
        giveBack(main, cities);
        // Both rows are awaited: the city must read Voronezh, and the venue search there must have
        // replaced Coffee House.
        TestBackend.await(() -> row(main, R.id.c_lunch_city).endsWith("Voronezh") && !row(main, R.id.c_lunch_select_place).contains("Coffee"));
        shadowOf(main).clickMenuItem(R.id.menu_check_id);
        assertEquals(main.getString(R.string.create_lunch_place_is_empty), ShadowToast.getTextOfLatestToast());
        // After the refusal the form is still visible, so submission did not navigate away.
        assertTrue(form(main).isVisible());
    }
    /**
     * Tapping a venue must finish the selection screen at once. That is asserted before giveBack,
     * so the result handed over is the one the tap set.
     */
    private static void pickVenue(final MainActivity main, final SelectLunchPlaceActivity places, final int position) {
        TestBackend.tap(places.findViewById(R.id.rv_searched_venues), position);
        assertTrue(places.isFinishing());
        giveBack(main, places);
    }

    @Test
    public void j17VenuePickedFromTheListByAQuery() throws Exception {
        TestBackend.signIn("+79001701701", "Ivo");
        final MainActivity main = newLunchScreen();
        TestBackend.await(() -> row(main, R.id.c_lunch_select_place).endsWith("Coffee House"));
        final SelectLunchPlaceActivity places = open(main, R.id.c_lunch_select_place, SelectLunchPlaceActivity.class);
        final RecyclerView list = places.findViewById(R.id.rv_searched_venues);
        // Before any query, the search lists four venues near Moscow.
        TestBackend.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);

        // The search field lives in the toolbar item's action view, which exists only once the
        // item is expanded.
        final MenuItem search = ((Toolbar) places.findViewById(R.id.toolbar_actionbar)).getMenu().findItem(R.id.menu_search_venues_id);
        search.expandActionView();
        // A query of two words is sent with its space.
        ((EditText) search.getActionView().findViewById(R.id.ac_search_text_id)).setText("noodle bar");
        // "noodle bar" narrows the list to a single row, so position 0 is Noodle Bar.
        TestBackend.await(() -> list.getAdapter().getItemCount() == 1);
        pickVenue(main, places, 0);
        assertTrue(row(main, R.id.c_lunch_select_place).endsWith("Noodle Bar"));
    }

    @Test
    public void j18VenueMadeFromAnAddressAndALunchCreatedThere() throws Exception {
        final UserProfile me = TestBackend.signIn("+79001801801", "Jan");
        final MainActivity main = newLunchScreen();
        TestBackend.await(() -> row(main, R.id.c_lunch_select_place).endsWith("Coffee House"));
        final SelectLunchPlaceActivity places = open(main, R.id.c_lunch_select_place, SelectLunchPlaceActivity.class);
        // The single address the shadow will return for the typed text, with the coordinates the
        // created venue and lunch must carry.
        final Address found = new Address(Locale.US);
        found.setThoroughfare("Petrovka St");
        found.setSubThoroughfare("20");
        found.setLatitude(55.7660);
        found.setLongitude(37.6190);
        ShadowAddressGeocoder.sAddresses = Collections.singletonList(found);

        // c_create shows the address entry, and iv_create then sends the typed text to the
        // geocoder.
        places.findViewById(R.id.c_create).performClick();
        ((EditText) places.findViewById(R.id.et_address)).setText("Petrovka 20");
        places.findViewById(R.id.iv_create).performClick();
        // awaitScreen waits for the selection screen to start its next screen, which follows the
        // geocoding. By then the shadow holds the typed text unchanged.
        final Intent toCreate = TestBackend.awaitScreen(places);
        assertEquals("Petrovka 20", ShadowAddressGeocoder.sAskedFor);
        final CreateVenueActivity create = Robolectric.buildActivity(CreateVenueActivity.class, toCreate).setup().get();
        // Pressing create with an empty name is refused with the name hint as a toast, and the
        // screen stays open.
        create.findViewById(R.id.iv_create).performClick();
        assertEquals(create.getString(R.string.hint_input_name_venue), ShadowToast.getTextOfLatestToast());
        ((EditText) create.findViewById(R.id.et_name_id)).setText("Our Corner");
        create.findViewById(R.id.iv_create).performClick();
        TestBackend.await(create::isFinishing);
        // Results travel two hops: from the venue creator to the selection screen, which then
        // finishes, and from there to the form.
        shadowOf(places).receiveResult(toCreate, shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
        giveBack(main, places);
        assertTrue(row(main, R.id.c_lunch_select_place).endsWith("Our Corner"));

        fillIn(main, "At our place");
        shadowOf(main).clickMenuItem(R.id.menu_check_id);
        TestBackend.await(() -> main.getFragmentManager().findFragmentById(R.id.fl_content) instanceof MyLunchesFragment);
        final Lunch stored = myOwnLunches(me).get(0);
        assertEquals("Our Corner", stored.getPlaceName());
        // The latitude comes from the geocoded Address, not the typed text, and must match within
        // 1e-6 after the round trip.
        assertEquals(55.7660, stored.getLat(), 1e-6);
    }

    @Test
    public void j19CityPickedThroughTheFilterMovesTheVenueSearch() throws Exception {
        TestBackend.signIn("+79001901901", "Kai");
        final MainActivity main = newLunchScreen();
        TestBackend.await(() -> row(main, R.id.c_lunch_select_place).endsWith("Coffee House"));
        final ChooseCityActivity cities = open(main, R.id.c_lunch_city, ChooseCityActivity.class);
        final ListView list = cities.findViewById(R.id.lv_entities_id);
        // Five cities are listed before filtering, and typing "saint" leaves only Saint Petersburg
        // at position 0.
        TestBackend.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
        final MenuItem find = ((Toolbar) cities.findViewById(R.id.toolbar_actionbar)).getMenu().findItem(R.id.menu_find_id);
        find.expandActionView();
        ((EditText) find.getActionView().findViewById(R.id.ac_search_text_id)).setText("saint");
        TestBackend.await(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        giveBack(main, cities);
        assertTrue(row(main, R.id.c_lunch_city).endsWith("Saint Petersburg"));
        // Choosing a city moves the venue search there, so the venue row changes to Pizza Corner.
        TestBackend.await(() -> row(main, R.id.c_lunch_select_place).endsWith("Pizza Corner"));
    }

    @Test
    public void j21j22PersonInvitedToMyLunchAndToALunchOfTheirOwn() throws Exception {
        // The guest exists only on the backend. Its token string is used to read its profile id
        // here and its invitations later.
        final String guest = TestBackend.account("+79002102101", "Lea", "FEMALE");
        final long guestId = ServerConnector.getApi().getProfile(guest).getId();
        final UserProfile me = TestBackend.signIn("+79002102102", "Max");
        // Creates a public lunch two hours ahead (7200000 ms) through the API, so the selection
        // screen offers exactly one lunch.
        final long lunch = ServerConnector.getApi().createLunch(me.getToken(), new CreateLunchRequest("PUBLIC",
                System.currentTimeMillis() + 7200000L, "Pasta", "Pasta Place", 1L, "Arbat 1", 55.75, 37.6, null)).getId();
        TestBackend.launch();

        // The guest's id is passed under the extra key the profile screen reads.
        final FriendProfileActivity profile = Robolectric.buildActivity(FriendProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FriendProfileActivity.class).putExtra("com.azoft.freeforlunch.ui.activities.FriendProfileActivity.EXTRA_USER_ID", guestId))
                .setup().get();
        TestBackend.await(() -> profile.findViewById(R.id.c_invite).isShown());
        profile.findViewById(R.id.c_invite).performClick();
        final Intent toSelect = TestBackend.nextScreen(profile);
        final SelectPersonalLunchActivity select = Robolectric.buildActivity(SelectPersonalLunchActivity.class, toSelect).setup().get();
        final RecyclerView mine = select.findViewById(R.id.rv_lunches);
        TestBackend.await(() -> mine.getAdapter() != null && mine.getAdapter().getItemCount() == 1);
        TestBackend.tap(mine, 0);
        // Success shows up as a dialog whose view tree contains the success text. Every shown
        // dialog is searched, because others may also be on screen.
        TestBackend.await(() -> ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog.isShowing()
                && TestBackend.texts(dialog.getWindow().getDecorView()).contains(select.getString(R.string.dialog_text_success_invited))));
        // The guest's first lunch on the backend must be the one created above.
        assertEquals(lunch, DataConverterHelper.convertToLunches(ServerConnector.getApi().getMyLunches(guest).getServerLunches()).get(0).getId());

        // A lunch of their own: the same screen's create button leads to a new lunch for them.
        final SelectPersonalLunchActivity again = Robolectric.buildActivity(SelectPersonalLunchActivity.class, toSelect).setup().get();
        again.findViewById(R.id.b_create).performClick();
        // With that result, the profile starts MainActivity, taken from nextScreen, showing a form
        // addressed to the guest.
        shadowOf(profile).receiveResult(toSelect, shadowOf(again).getResultCode(), shadowOf(again).getResultIntent());
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, TestBackend.nextScreen(profile)).setup().get();
        // tv_invite_to_user may be absent, so the wait checks for null before calling isShown.
        TestBackend.await(() -> main.findViewById(R.id.tv_invite_to_user) != null && main.findViewById(R.id.tv_invite_to_user).isShown());
        assertTrue(((TextView) main.findViewById(R.id.tv_invite_to_user)).getText().toString().endsWith("Lea"));
        TestBackend.await(() -> row(main, R.id.c_lunch_select_place).endsWith("Coffee House"));
        fillIn(main, "Just us");
        shadowOf(main).clickMenuItem(R.id.menu_check_id);
        TestBackend.await(() -> main.getFragmentManager().findFragmentById(R.id.fl_content) instanceof MyLunchesFragment);
        final List<Lunch> invitations = DataConverterHelper.convertToLunches(ServerConnector.getApi().getMyLunches(guest).getServerLunches());
        // There are two invitations, the public lunch and the new personal one, and each one must
        // be flagged as a private invitation.
        assertEquals(2, invitations.size());
        for (final Lunch invitation : invitations) {
            assertTrue(invitation.isPrivateInvitation());
        }
    }
}
