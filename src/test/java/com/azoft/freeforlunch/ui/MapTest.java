/*
 * Robolectric tests that seed a test backend through the server API with accounts, lunches and
 * user locations, then drive the main map screen, the lunch details screen and the lunch-on-map
 * screen, and check markers, list counts, popups and dialogs. The helpers are used in order:
 * lunchOwner seeds an owner, openMapAt opens the map and feeds it a device fix, map waits for the
 * GoogleMap, markerNear finds a marker by position, and filter drives the search dialog. Every
 * position is an offset from LAT and LNG, so each seeded lunch or person can be found by its exact
 * coordinates.
 */
package com.azoft.freeforlunch.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.azoft.freeforlunch.AppTest;
import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.TestBackend;
import com.azoft.freeforlunch.data.UserProfile;
import com.azoft.freeforlunch.server.ServerConnector;
import com.azoft.freeforlunch.server.requests.CreateLunchRequest;
import com.azoft.freeforlunch.server.requests.SendUserLocationRequest;
import com.azoft.freeforlunch.service.LocationSendService;
import com.azoft.freeforlunch.ui.activities.LunchDetailsActivity;
import com.azoft.freeforlunch.ui.activities.MainActivity;
import com.azoft.freeforlunch.ui.activities.ShowLunchOnMapActivity;
import com.azoft.freeforlunch.ui.fragments.SearchLunchesFragment;
import com.azoft.freeforlunch.utils.UserPreferences;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * J13 lunches and people near the device's location, on the map and as a list; J14 the search
 * filter; J15 a friend request from a person's popup on the map; J20 a lunch's place on a map.
 */
public class MapTest extends AppTest {

    /**
     * Base point of the tests; a marker at LAT + 0.01 is a seeded lunch, one at LAT + 0.011 the
     * person standing beside it.
     */
    private static final double LAT = 48.85;
    private static final double LNG = 2.35;

    /** The token of a user with a lunch in an hour at the point, standing beside it. */
    private static String lunchOwner(final String phone, final String gender, final double lat, final double lng) throws Exception {
        // The phone number doubles as the display name, so each owner is distinct without a
        // separate name argument.
        final String token = TestBackend.account(phone, phone, gender);
        // A public lunch starting 3,600,000 ms, one hour, after now, at the given point.
        ServerConnector.getApi().createLunch(token, new CreateLunchRequest("PUBLIC", System.currentTimeMillis() + 3600000L,
                "Lunch of " + phone, "Place " + phone, 1L, "Street", lat, lng, null));
        // The owner stands 0.001 degrees north of the lunch, so the person's marker and the
        // lunch's marker never share a position; a lunch at LAT + 0.01 puts its owner at LAT +
        // 0.011.
        ServerConnector.getApi().sendUserLocation(token, new SendUserLocationRequest(lat + 0.001, lng));
        return token;
    }

    /** The main screen on the map, with the location service the screen starts taking the device's fix. */
    private static MainActivity openMapAt(final double lat, final double lng) {
        // Both location permissions are granted before the activity is built, so the screen finds
        // them already held when it starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Started services are skipped until the one for LocationSendService; intents without a
        // component are passed over as well.
        Intent service = shadowOf(main).getNextStartedService();
        while (service.getComponent() == null || !LocationSendService.class.getName().equals(service.getComponent().getClassName())) {
            service = shadowOf(main).getNextStartedService();
        }
        // Robolectric does not run started services by itself, so the service is built from the
        // screen's own intent and started before the fix below is simulated.
        Robolectric.buildService(LocationSendService.class, service).create().startCommand(0, 1);
        final Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        // The fix is stamped with the current time and reported by the GPS provider.
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        return main;
    }

    private static GoogleMap map(final MainActivity main) {
        // A one-element array lets the callback lambda store the map, since a captured local must
        // be effectively final.
        final GoogleMap[] map = new GoogleMap[1];
        ((MapView) main.findViewById(R.id.map)).getMapAsync(googleMap -> map[0] = googleMap);
        // getMapAsync may hand over the map later, so the helper waits until the callback has run.
        TestBackend.await(() -> map[0] != null);
        return map[0];
    }

    private static Marker markerNear(final GoogleMap map, final double lat, final double lng) {
        for (final Marker marker : map.getMarkers()) {
            // A 1e-6 degree tolerance absorbs rounding in sums such as LAT + 0.011 while staying
            // far below the 0.001 spacing between a lunch and its owner, so neighbours never
            // match.
            if (Math.abs(marker.getPosition().latitude - lat) < 1e-6 && Math.abs(marker.getPosition().longitude - lng) < 1e-6) {
                return marker;
            }
        }
        // A null result is what the tests assert to prove a marker is absent.
        return null;
    }

    /**
     * peopleTab and genderTab are view ids looked up inside the dialog's people and gender tab
     * groups.
     */
    private static void filter(final MainActivity main, final int peopleTab, final int genderTab) {
        main.findViewById(R.id.b_change_params).performClick();
        final Dialog dialog = TestBackend.dialogWith(R.id.b_search_id);
        dialog.findViewById(R.id.c_green_tabs).findViewById(peopleTab).performClick();
        dialog.findViewById(R.id.c_gender).findViewById(genderTab).performClick();
        dialog.findViewById(R.id.b_search_id).performClick();
        // The search waits for the map to settle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SearchLunchesFragment.DELAY_UPDATE_HANDLER));
    }

    @Test
    public void j13j14LunchesAndPeopleNearTheDeviceThenFilteredByGenderAndFriends() throws Exception {
        TestBackend.get();
        // The man's lunch is at LAT + 0.01 and he stands at LAT + 0.011; the woman's lunch is at
        // LNG + 0.01 and she stands at LAT + 0.001, LNG + 0.01.
        final String man = lunchOwner("+79001301301", "MALE", LAT + 0.01, LNG);
        final String woman = lunchOwner("+79001301302", "FEMALE", LAT, LNG + 0.01);
        // A second lunch, two hours out, at the same point as the woman's first, so that point
        // holds two lunches for the info-window check at the end.
        ServerConnector.getApi().createLunch(woman, new CreateLunchRequest("PUBLIC", System.currentTimeMillis() + 7200000L,
                "Second lunch", "Place +79001301302", 1L, "Street", LAT, LNG + 0.01, null));
        // This owner is a whole degree, about 111 km, north, and is expected to appear neither on
        // the map nor in the list.
        lunchOwner("+79001301303", "FEMALE", LAT + 1, LNG);
        final UserProfile me = TestBackend.signIn("+79001301304", "Amy");
        // Requests in both directions link the man and me; the friends-only filter below expects
        // him to count as a friend.
        ServerConnector.getApi().createFriendRequest(ServerConnector.getApi().getProfile(man).getId(), me.getToken(), "");
        ServerConnector.getApi().createFriendRequest(me.getId(), man, "");

        final MainActivity main = openMapAt(LAT, LNG);
        final GoogleMap map = map(main);
        // Waits for both person markers before checking the lunch markers and the absence of the
        // far owner and their lunch.
        TestBackend.await(() -> markerNear(map, LAT + 0.011, LNG) != null && markerNear(map, LAT + 0.001, LNG + 0.01) != null);
        assertNotNull(markerNear(map, LAT + 0.01, LNG));
        assertNotNull(markerNear(map, LAT, LNG + 0.01));
        assertNull(markerNear(map, LAT + 1, LNG));
        assertNull(markerNear(map, LAT + 1.001, LNG));

        shadowOf(main).clickMenuItem(R.id.menu_to_list);
        final RecyclerView list = main.findViewById(R.id.rv_lunches_place);
        assertTrue(list.isShown());
        // Three rows: the man's lunch and the woman's two; the far lunch is not listed.
        assertEquals(3, list.getAdapter().getItemCount());
        shadowOf(main).clickMenuItem(R.id.menu_to_map);

        // Women only: the man's lunch and the man leave the map.
        filter(main, R.id.tv_tab_left, R.id.tv_tab_right);
        TestBackend.await(() -> markerNear(map, LAT + 0.01, LNG) == null && markerNear(map, LAT, LNG + 0.01) != null);
        assertNull(markerNear(map, LAT + 0.011, LNG));
        assertNotNull(markerNear(map, LAT + 0.001, LNG + 0.01));

        // Everyone's lunches, but only friends among the people: the man is back, the woman not.
        filter(main, R.id.tv_tab_center, R.id.tv_tab_left);
        TestBackend.await(() -> markerNear(map, LAT + 0.011, LNG) != null && markerNear(map, LAT + 0.01, LNG) != null);
        assertNotNull(markerNear(map, LAT, LNG + 0.01));
        assertNull(markerNear(map, LAT + 0.001, LNG + 0.01));

        // The place with two lunches lists both in its info window.
        map.clickMarker(markerNear(map, LAT, LNG + 0.01));
        // Only children carrying the item view are counted, because the container can hold other
        // children besides lunch rows.
        final ViewGroup rows = map.getShownInfoWindow().findViewById(R.id.c_lunches_list);
        int lunches = 0;
        for (int i = 0; i < rows.getChildCount(); i++) {
            lunches += rows.getChildAt(i).findViewById(R.id.c_map_info_item) != null ? 1 : 0;
        }
        assertEquals(2, lunches);
    }

    @Test
    public void j15FriendRequestSentFromAPersonsPopupAndWithdrawn() throws Exception {
        TestBackend.get();
        // The other user's lunch is 2 degrees north, so their person marker is at LAT + 2.001.
        final long other = ServerConnector.getApi().getProfile(lunchOwner("+79001501501", "MALE", LAT + 2, LNG)).getId();
        final UserProfile me = TestBackend.signIn("+79001501502", "Bea");
        // The device fix is put at the same latitude as the lunch, so the search covers this user.
        final MainActivity main = openMapAt(LAT + 2, LNG);
        final GoogleMap map = map(main);
        TestBackend.await(() -> markerNear(map, LAT + 2.001, LNG) != null);

        // Clicking a person's marker opens the user popup on the screen rather than a lunch info
        // window.
        map.clickMarker(markerNear(map, LAT + 2.001, LNG));
        assertTrue(main.findViewById(R.id.ll_user_popup_container).isShown());
        final TextView friends = main.findViewById(R.id.tv_friends);
        assertEquals(main.getString(R.string.button_add_to_friend), friends.getText().toString());

        // The first click sends a friend request, and the label switches to pending once the
        // server answers.
        main.findViewById(R.id.c_friends).performClick();
        TestBackend.await(() -> main.getString(R.string.button_pending_to_friend).equals(friends.getText().toString()));
        // The pending status is read back from the server as seen by the signed-in user.
        assertEquals("PENDING", ServerConnector.getApi().getProfileByUserId(other, me.getToken()).getFriendStatus());

        // A second click on the same control withdraws the request, returning both the label and
        // the server status to none.
        main.findViewById(R.id.c_friends).performClick();
        TestBackend.await(() -> main.getString(R.string.button_add_to_friend).equals(friends.getText().toString()));
        assertEquals("NONE", ServerConnector.getApi().getProfileByUserId(other, me.getToken()).getFriendStatus());
    }

    @Test
    public void j20ALunchsPlaceShownOnAMapFromItsDetails() throws Exception {
        TestBackend.get();
        // The lunch is 3 degrees north, away from the other tests' points.
        final long lunch = ServerConnector.getApi().createLunch(TestBackend.account("+79002002001", "Eve", "FEMALE"),
                new CreateLunchRequest("PUBLIC", System.currentTimeMillis() + 3600000L, "Soup", "Cafe Rose", 1L, "Main 1", LAT + 3, LNG, null)).getId();
        TestBackend.signIn("+79002002002", "Fox");
        final LunchDetailsActivity details = Robolectric.buildActivity(LunchDetailsActivity.class,
                LunchDetailsActivity.getDetailsActivityIntent(RuntimeEnvironment.getApplication(), lunch)).setup().get();
        final ViewGroup rows = details.findViewById(R.id.c_lunch_details);
        TestBackend.await(() -> rows.findViewById(R.id.c_lunch_info_list) != null);
        final ViewGroup info = rows.findViewById(R.id.c_lunch_info_list);
        // The last row of the info list is the one whose click opens the place on a map.
        info.getChildAt(info.getChildCount() - 1).performClick();

        // nextScreen gives the intent the details screen started; the map activity is built from
        // it by hand.
        final ShowLunchOnMapActivity place = Robolectric.buildActivity(ShowLunchOnMapActivity.class, TestBackend.nextScreen(details)).setup().get();
        // The popup's name is filled only after the lunch is loaded, so the test waits until the
        // name is not empty.
        TestBackend.await(() -> ((TextView) place.findViewById(R.id.tv_popup_name)).length() > 0);
        assertEquals("Cafe Rose", ((TextView) place.findViewById(R.id.tv_popup_name)).getText().toString());
        assertEquals("Main 1", ((TextView) place.findViewById(R.id.tv_popup_description)).getText().toString());
        final GoogleMap[] map = new GoogleMap[1];
        ((MapView) place.findViewById(R.id.mv_venues)).getMapAsync(googleMap -> map[0] = googleMap);
        TestBackend.await(() -> map[0] != null);
        assertNotNull(markerNear(map[0], LAT + 3, LNG));
        // The camera is centred on the lunch's latitude as well as showing its marker.
        assertEquals(LAT + 3, map[0].getCameraPosition().target.latitude, 1e-6);
    }

    @Test
    public void j13NoCentreYetMeansNoSearch() throws Exception {
        TestBackend.signIn("+79001301305", "Cal");
        // City 0 is saved into the stored profile, and no device fix is simulated in this test.
        final UserProfile noCity = UserPreferences.getUserProfile();
        noCity.setCity(0);
        UserPreferences.saveUserProfile(noCity);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A half-second real sleep gives any background request time to come back before the
        // screen is checked.
        Thread.sleep(500);
        TestBackend.await(() -> true);
        // No result ever came back: the list is neither filled nor told that nothing was found.
        assertFalse(main.findViewById(R.id.c_not_found_lunches).isShown());
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.rv_lunches_place)).getAdapter().getItemCount());
    }

    @Test
    public void j13LocationTurnedOffOpensTheGpsDialog() throws Exception {
        TestBackend.signIn("+79001301306", "Dan");
        final LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Both GPS and network providers are off, so the screen cannot get a location.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Polls the shown dialogs for one that is still showing and whose text includes the
        // GPS-disabled message.
        TestBackend.await(() -> ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog.isShowing()
                && TestBackend.texts(dialog.getWindow().getDecorView()).contains(main.getString(R.string.text_gps_disabled))));
    }
}
