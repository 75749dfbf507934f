/*
 * Stand-in for the maker's event bus library (com.azoft.events): the fragment lifecycle hooks that
 * make a fragment a target of the bus while it lives. See Events.
 */
package com.azoft.events;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

public final class EventsFragment {

    private EventsFragment() {
    }

    public static void onCreate(final Fragment fragment, final Activity activity, final Bundle savedInstanceState) {
        Events.Screens.create(fragment, savedInstanceState);
    }

    public static void onResume(final Fragment fragment, final Activity activity) {
        Events.Screens.resume(fragment);
    }

    public static void onSaveInstanceState(final Fragment fragment, final Bundle outState) {
        Events.Screens.save(fragment, outState);
    }

    public static void onDestroyView(final Fragment fragment) {
        Events.Screens.pause(fragment);
    }

    public static void onDestroy(final Fragment fragment, final Activity activity) {
        Events.Screens.destroy(fragment, activity != null && activity.isChangingConfigurations());
    }
}
