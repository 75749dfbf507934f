package com.azoft.freeforlunch.app;

import android.app.Application;
import android.content.Context;
import android.widget.Toast;

import com.alexvasilkov.android.commons.prefs.Preferences;
import com.azoft.freeforlunch.purchases.PurchaseManager;
import com.azoft.freeforlunch.server.ServerApiHelper;
import com.azoft.freeforlunch.utils.DataBaseHelper;
import com.azoft.freeforlunch.utils.UserLocationUtils;

/**
 * The process: sets up the preferences, the local database, the location, the server helpers on
 * the event bus and billing, and keeps the application context.
 */
public class Free4LunchApplication extends Application {

    private static Context sContext;

    public static Context getContext() {
        return sContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
        Preferences.init(this);
        DataBaseHelper.init(this);
        UserLocationUtils.init(this);
        new ServerApiHelper(this).register();
        PurchaseManager.getInstance().init(this);
    }

    public void showToast(final String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }
}
