package com.azoft.freeforlunch.app;

import android.app.Application;
import android.content.Context;
import android.widget.Toast;

import com.alexvasilkov.android.commons.prefs.Preferences;
import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.purchases.PurchaseManager;
import com.azoft.freeforlunch.server.ServerApiHelper;
import com.azoft.freeforlunch.utils.DataBaseHelper;
import com.azoft.freeforlunch.utils.UserLocationUtils;
import com.facebook.FacebookSdk;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.parse.Parse;
import com.vk.sdk.VKSdk;

/**
 * The process: sets up the preferences, the local database, the location, the server helpers on
 * the event bus, billing and the sign-in and push SDKs, and keeps the application context. The
 * SDKs' ids are plain local settings (res/values/settings.xml).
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
        FacebookSdk.sdkInitialize(this);
        VKSdk.initialize(this);
        FirebaseApp.initializeApp(this, new FirebaseOptions.Builder()
                .setApplicationId(getString(R.string.firebase_application_id))
                .setProjectId(getString(R.string.firebase_project_id))
                .setApiKey(getString(R.string.firebase_api_key))
                .build());
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_application_id))
                .server(getString(R.string.parse_server_url))
                .build());
    }

    public void showToast(final String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }
}
