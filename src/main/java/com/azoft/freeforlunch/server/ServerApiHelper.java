/*
 * Owns one instance of each server helper and attaches all of them, plus the PurchaseManager
 * singleton, to the Events library as a group. Three helpers need a Context and are built in the
 * constructor; the rest are created where they are declared. register and unregister cover the
 * same twelve objects, and unregister must see the same instances that register added, which these
 * final fields guarantee.
 */
package com.azoft.freeforlunch.server;

import android.content.Context;

import com.azoft.events.Events;
import com.azoft.freeforlunch.purchases.PurchaseManager;

public class ServerApiHelper {

    private final AuthHelper mAuthHelper = new AuthHelper();
    private final PostsHelper mPostsHelper = new PostsHelper();
    private final ProfileHelper mProfileHelper = new ProfileHelper();
    private final SettingsHelper mSettingsHelper = new SettingsHelper();
    private final LunchHelper mLunchHelper = new LunchHelper();
    /**
     * Foursquare, friends and DB helpers have no initializer because they need the Context passed
     * to the constructor.
     */
    private final FoursquareHelper mFoursquareHelper;
    private final BlackListHelper mBlackListHelper = new BlackListHelper();
    private final ChatHelper mChatHelper = new ChatHelper();
    private final FriendsHelper mFriendsHelper;
    private final GiftsHelper mGiftsHelper = new GiftsHelper();
    private final DBHelper mDBHelper;

    public ServerApiHelper(Context context) {
        mFoursquareHelper = new FoursquareHelper(context);
        mFriendsHelper = new FriendsHelper(context);
        mDBHelper = new DBHelper(context);
    }

    /**
     * Every helper here must be registered for its annotated handlers to be reachable through
     * Events. A helper added as a field also has to be added here and in unregister.
     */
    public void register() {
        Events.register(mAuthHelper);
        Events.register(mPostsHelper);
        Events.register(mProfileHelper);
        Events.register(mFriendsHelper);
        Events.register(mSettingsHelper);
        Events.register(mLunchHelper);
        Events.register(mDBHelper);
        Events.register(mFoursquareHelper);
        Events.register(mBlackListHelper);
        Events.register(mChatHelper);
        // PurchaseManager is not a field. Its singleton is registered directly, so every
        // ServerApiHelper registers the same shared object.
        Events.register(PurchaseManager.getInstance());
        Events.register(mGiftsHelper);
    }

    public void unregister() {
        Events.unregister(mAuthHelper);
        Events.unregister(mPostsHelper);
        Events.unregister(mProfileHelper);
        Events.unregister(mFriendsHelper);
        Events.unregister(mSettingsHelper);
        Events.unregister(mLunchHelper);
        Events.unregister(mDBHelper);
        Events.unregister(mFoursquareHelper);
        Events.unregister(mBlackListHelper);
        Events.unregister(mChatHelper);
        Events.unregister(PurchaseManager.getInstance());
        Events.unregister(mGiftsHelper);
    }
}
