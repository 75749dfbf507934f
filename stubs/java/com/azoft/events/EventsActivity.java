/*
 * Stand-in for the maker's event bus library (com.azoft.events): the activity lifecycle hooks that
 * make a screen a target of the bus while it lives. See Events.
 */
package com.azoft.events;

import android.app.Activity;
import android.os.Bundle;

public final class EventsActivity {

    private EventsActivity() {
    }

    public static void onCreate(final Activity activity, final Bundle savedInstanceState) {
        Events.Screens.create(activity, savedInstanceState);
    }

    public static void onResume(final Activity activity) {
        Events.Screens.resume(activity);
    }

    public static void onSaveInstanceState(final Activity activity, final Bundle outState) {
        Events.Screens.save(activity, outState);
    }

    public static void onDestroy(final Activity activity) {
        Events.Screens.destroy(activity, activity.isChangingConfigurations());
    }
}
