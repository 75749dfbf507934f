/*
 * Stand-in for android-commons (com.alexvasilkov.android.commons), which no registry serves: the
 * app's default SharedPreferences, once init(Context) has run.
 */
package com.alexvasilkov.android.commons.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public final class Preferences {

    private static SharedPreferences sPrefs;

    private Preferences() {
    }

    public static void init(final Context context) {
        sPrefs = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static SharedPreferences prefs() {
        if (sPrefs == null) {
            throw new IllegalStateException("Preferences.init(Context) was not called");
        }
        return sPrefs;
    }
}
