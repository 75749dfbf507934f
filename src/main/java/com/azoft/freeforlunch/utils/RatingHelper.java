package com.azoft.freeforlunch.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.azoft.freeforlunch.ui.dialogs.ShowEstimatedDialogFragment;
import com.azoft.freeforlunch.ui.fragments.BaseFragment;

/**
 * Asks the user to rate the app, until they choose not to be asked again.
 */
public final class RatingHelper {

    private RatingHelper() {
    }

    public static void activateEstimatedDialog(final BaseFragment fragment) {
        if (!UserPreferences.isDoNotShowEstimatedDialog()) {
            fragment.showDialog(new ShowEstimatedDialogFragment());
        }
    }

    /**
     * Opens the app's page in the store app, or on the store's site where no store app is there.
     */
    public static void estimateApplication(final Context context) {
        final String packageName = context.getPackageName();
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException noStore) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
