package com.azoft.freeforlunch;

import com.google.firebase.FirebaseApp;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Map;

/**
 * A test of the app under Robolectric. Robolectric makes a new Application for each test but keeps
 * the classes loaded, so what the process set up statically is cleared after each test, as if the
 * next test ran in a new process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @After
    public void endProcess() throws Exception {
        clear("com.azoft.freeforlunch.utils.UserLocationUtils", "sInstance");
        final Object dataBase = field("com.azoft.freeforlunch.utils.DataBaseHelper", "sInstance").get(null);
        if (dataBase != null) {
            ((android.database.sqlite.SQLiteOpenHelper) dataBase).close();
        }
        clear("com.azoft.freeforlunch.utils.DataBaseHelper", "sInstance");
        clear("com.azoft.freeforlunch.utils.UserPreferences", "sAuthToken");
        for (final String field : new String[]{"sApi", "sFoursquare", "sPicasso", "sPicassoWithCache"}) {
            clear("com.azoft.freeforlunch.server.ServerConnector", field);
        }
        for (final String field : new String[]{"TARGETS", "RUNNING"}) {
            empty("com.azoft.events.Events", field);
        }
        for (final String field : new String[]{"KEYS", "LIVE", "PENDING", "PAUSED"}) {
            empty("com.azoft.events.Events$Screens", field);
        }
        for (final String field : new String[]{"OWNED", "PAID"}) {
            empty("com.azoft.freeforlunch.purchases.IabHelper", field);
        }
        // The screens' push receivers stay registered with the process's local broadcasts.
        clear("android.support.v4.content.LocalBroadcastManager", "mInstance");
        FirebaseApp.clearInstancesForTest();
        // Parse's offline queue never connected on this host: it is dropped, not closed.
        clear("com.parse.Parse", "eventuallyQueue");
        final Method parseDestroy = Class.forName("com.parse.Parse").getDeclaredMethod("destroy");
        parseDestroy.setAccessible(true);
        parseDestroy.invoke(null);
    }

    private static Field field(final String type, final String name) throws Exception {
        final Field field = Class.forName(type).getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static void clear(final String type, final String name) throws Exception {
        field(type, name).set(null, null);
    }

    private static void empty(final String type, final String name) throws Exception {
        final Object value = field(type, name).get(null);
        if (value instanceof Map) {
            ((Map<?, ?>) value).clear();
        } else {
            ((Collection<?>) value).clear();
        }
    }
}
