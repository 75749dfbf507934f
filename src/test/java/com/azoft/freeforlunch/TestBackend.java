package com.azoft.freeforlunch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.content.Intent;
import android.os.Looper;

import com.azoft.events.EventCallback;
import com.azoft.events.Events;
import com.azoft.freeforlunch.data.UserProfile;
import com.azoft.freeforlunch.database.City;
import com.azoft.freeforlunch.database.CityInfoUtils;
import com.azoft.freeforlunch.server.ServerConnector;
import com.azoft.freeforlunch.server.data.ServerSearchedUserForMap;
import com.azoft.freeforlunch.server.data.ServerUserForMap;
import com.azoft.freeforlunch.server.requests.GetCodeRequest;
import com.azoft.freeforlunch.server.requests.SendCodeRequest;
import com.azoft.freeforlunch.server.requests.UpdateProfileRequest;
import com.azoft.freeforlunch.server.responses.ProfileBaseResponse;
import com.azoft.freeforlunch.ui.activities.ChooseCityActivity;
import com.azoft.freeforlunch.ui.activities.MainActivity;
import com.azoft.freeforlunch.ui.activities.RegistrationActivity;
import com.azoft.freeforlunch.ui.activities.SplashActivity;
import com.azoft.freeforlunch.utils.ImageUtils;
import com.azoft.freeforlunch.utils.UserPreferences;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

/**
 * The backend stand-in, started once for all tests on the port the app's settings name, and a
 * wait for the app's background work.
 */
public final class TestBackend {

    private static Backend sBackend;

    private TestBackend() {
    }

    public static synchronized Backend get() {
        if (sBackend == null) {
            sBackend = new Backend(Paths.get("stubs/server/data"));
            try {
                sBackend.start(8088);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return sBackend;
    }

    /** Asks the backend for an SMS code for the phone, as the code request screen does. */
    public static void requestCode(final String phone) throws Exception {
        get();
        ServerConnector.getApi().postPhoneNumber(new GetCodeRequest(phone, "en"));
    }

    /** A new user registered on the backend by phone, stored as the app's signed-in user. */
    public static UserProfile register(final String phone) throws Exception {
        requestCode(phone);
        final String token = ServerConnector.getApi().postPhoneNumber(new SendCodeRequest(phone, sBackend.smsCode(phone))).getToken();
        return storeProfile(token);
    }

    /**
     * A user registered on the backend by phone, with a filled profile, as the app's profile
     * task reads it; stored as the app's signed-in, verified user who has seen the help and was
     * offered the free VIP week on an earlier entry. (The offer's timer sleeps on a worker, and on
     * this host that sleep moves the clock forward at once, past the waits the screens time.)
     */
    public static UserProfile signIn(final String phone, final String name) throws Exception {
        final UserProfile user = storeProfile(account(phone, name, "FEMALE"));
        UserPreferences.setUserProfileVerify(true);
        UserPreferences.saveHelpUser(user.getId());
        UserPreferences.isShouldShowVipPreview(user.getId());
        UserPreferences.setVipPreviewShowed(user.getId(), true);
        return user;
    }

    /** The token of a user registered on the backend by phone, with a filled profile in city 1. */
    public static String account(final String phone, final String name, final String gender) throws Exception {
        requestCode(phone);
        final String token = ServerConnector.getApi().postPhoneNumber(new SendCodeRequest(phone, sBackend.smsCode(phone))).getToken();
        final UpdateProfileRequest profile = new UpdateProfileRequest();
        profile.setName(name);
        profile.setGender(gender);
        profile.setCity(1);
        profile.setBirthDate(631152000000L);
        ServerConnector.getApi().updateProfile(profile, token);
        return token;
    }

    private static UserProfile storeProfile(final String token) {
        final UserProfile[] result = new UserProfile[1];
        final Object target = new Object() {
            @Events.Callback(R.id.event_get_profile)
            private void onProfile(final EventCallback callback) {
                if (callback.isResult()) {
                    result[0] = callback.getResult();
                }
            }
        };
        Events.create(R.id.event_get_profile).data(token).postTo(target);
        await(() -> result[0] != null);
        UserPreferences.saveUserProfile(result[0]);
        return result[0];
    }

    /**
     * Picks the city by its name on the city screen that the screen opened, and hands the choice
     * back to the screen.
     */
    public static void pickCity(final Activity screen, final String name) {
        final Intent choose = nextScreen(screen);
        final ChooseCityActivity cities = Robolectric.buildActivity(ChooseCityActivity.class, choose).setup().get();
        final ListView list = cities.findViewById(R.id.lv_entities_id);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(CityInfoUtils.getName((City) list.getAdapter().getItem(i)))) {
                list.performItemClick(null, i, i);
            }
        }
        shadowOf(screen).receiveResult(choose, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
    }

    /** The next screen opened, past what was asked of the system (such as permissions), or null. */
    public static Intent nextScreen(final Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        while (next != null && next.getComponent() == null) {
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    /**
     * The main screen of the signed-in user, opened from the launcher: the splash screen loads the
     * server's parameters and the cities on the way.
     */
    public static MainActivity launch() {
        return launchMain().get();
    }

    /** The same, giving the main screen's controller, for a user who leaves the app and comes back. */
    public static ActivityController<MainActivity> launchMain() {
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        await(() -> splash.isFinishing() && UserPreferences.getVersionForCities() > 0);
        final Intent main = nextScreen(splash);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, main).setup();
    }

    /** Opens the registration screen that the intent names, and checks it shows its sign-in buttons under its action bar. */
    public static RegistrationActivity registration(final Intent intent) {
        assertEquals(RegistrationActivity.class.getName(), intent.getComponent().getClassName());
        final RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class, intent).setup().get();
        assertNotNull(registration.getSupportActionBar());
        for (final int button : new int[]{R.id.ll_reg_sms, R.id.ll_reg_fb, R.id.ll_reg_tweet, R.id.ll_reg_vk}) {
            assertTrue(registration.findViewById(button).isShown());
        }
        return registration;
    }

    /** The screen that a button of the registration screen opens. */
    public static Intent fromRegistration(final int button) {
        final RegistrationActivity registration = registration(new Intent(RuntimeEnvironment.getApplication(), RegistrationActivity.class));
        registration.findViewById(button).performClick();
        return nextScreen(registration);
    }

    /** The user's profile as the backend keeps it. */
    public static ProfileBaseResponse stored(final String token) {
        try {
            return ServerConnector.getApi().getProfile(token);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The user as another user (the viewer) finds them among the people on the map around the
     * point, or null where they are not there.
     */
    public static ServerUserForMap seenOnMap(final String viewer, final long user, final double lat, final double lng,
                                             final long radius) {
        final Map<String, String> search = new HashMap<>();
        search.put("latitude", String.valueOf(lat));
        search.put("longitude", String.valueOf(lng));
        search.put("radius", String.valueOf(radius));
        search.put("users_visibility", "PUBLIC");
        try {
            for (final ServerSearchedUserForMap found : ServerConnector.getApi().searchLunches(viewer, search).getUsers()) {
                if (found.getServerUserForMap().getId() == user) {
                    return found.getServerUserForMap();
                }
            }
            return null;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The drawer's row of the menu item, or -1 where the menu has none. */
    public static int menuRow(final MainActivity main, final int item) {
        final ListView menu = main.findViewById(R.id.lv_drawer);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (menu.getAdapter().getItemId(i) == item) {
                return i;
            }
        }
        return -1;
    }

    /** The menu item picked from the drawer. */
    public static void openMenuItem(final MainActivity main, final int item) {
        final int row = menuRow(main, item);
        assertTrue("no menu item " + item, row >= 0);
        ((ListView) main.findViewById(R.id.lv_drawer)).performItemClick(null, row, item);
    }

    /** The row of a list showing the name, found among the rows the list made. */
    public static View row(final ListView list, final String name) {
        final View[] found = new View[1];
        await(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (name.equals(((TextView) list.getChildAt(i).findViewById(R.id.tv_name_id)).getText().toString())) {
                    found[0] = list.getChildAt(i);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** A tap on a row of a list, as a finger gives it: down and up on the row. */
    public static void tap(final RecyclerView list, final int position) {
        await(() -> list.findViewHolderForAdapterPosition(position) != null);
        final View row = list.findViewHolderForAdapterPosition(position).itemView;
        final float x = row.getLeft() + row.getWidth() / 2f;
        final float y = row.getTop() + row.getHeight() / 2f;
        final long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger dragging a row of a list across most of its width, to the right or to the left. */
    public static void swipe(final RecyclerView list, final int position, final boolean toTheRight) {
        await(() -> list.findViewHolderForAdapterPosition(position) != null);
        final View row = list.findViewHolderForAdapterPosition(position).itemView;
        final float y = row.getTop() + row.getHeight() / 2f;
        final float from = toTheRight ? 20 : row.getWidth() - 20;
        final float step = (toTheRight ? 1 : -1) * row.getWidth() / 10f;
        final long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 8; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 20, MotionEvent.ACTION_MOVE, from + i * step, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, from + 8 * step, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Answers the photo source question with the gallery and hands the screen a new picture from
     * it, as the gallery app returns it.
     */
    public static void pickFromGallery(final Activity screen) {
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        final AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        choice.getListView().performItemClick(choice.getListView().getChildAt(1), 1, 1);
        await(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        final Intent gallery = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        final File picked = ImageUtils.saveBitmap(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888), screen);
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
    }

    /** Waits for a dialog on the screen that holds the view, and gives the latest one shown. */
    public static Dialog dialogWith(final int viewId) {
        shadowOf(Looper.getMainLooper()).idle();
        final Dialog[] found = new Dialog[1];
        await(() -> {
            for (final Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && dialog.findViewById(viewId) != null) {
                    found[0] = dialog;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Waits for the next screen to be opened. */
    public static Intent awaitScreen(final Activity activity) {
        await(() -> {
            while (shadowOf(activity).peekNextStartedActivity() != null
                    && shadowOf(activity).peekNextStartedActivity().getComponent() == null) {
                shadowOf(activity).getNextStartedActivity();
            }
            return shadowOf(activity).peekNextStartedActivity() != null;
        });
        return nextScreen(activity);
    }

    /** The texts of the TextViews shown under the view. */
    public static List<String> texts(final View view) {
        final List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** Runs the main looper until the condition holds, while the bus's background tasks go on. */
    public static void await(final BooleanSupplier condition) {
        final long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
