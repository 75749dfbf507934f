/*
 * Sends plain text through an ACTION_SEND chooser, so the user picks the receiving app on every
 * share.
 */
package com.azoft.freeforlunch.utils;

import android.app.Activity;
import android.content.Intent;

/**
 * Sharing plain text through the apps the user picks.
 */
public final class ShareUtils {

    private ShareUtils() {
    }

    public static void shareText(final Activity activity, final String text) {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // Passing null as the title shows the chooser with no title.
        activity.startActivity(Intent.createChooser(intent, null));
    }
}
