/*
 * Routes Firebase pushes either to a screen that is already showing or to an activity launch.
 * handleReceive converts the data map to PushData and, per type, probes a screen with a
 * synchronous local broadcast; a screen that takes the push answers on a matching callback action,
 * and that answer is the return value. getIntent and handleOpen share handleOpenImp, which maps
 * types to an activity intent for a notification or a tray tap. Each probe registers its callback
 * receiver, sends, then unregisters, so only a reply delivered before sendBroadcastSync returns
 * counts.
 */
package com.azoft.freeforlunch.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.azoft.events.Events;
import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.data.DrawerItem;
import com.azoft.freeforlunch.data.PushData;
import com.azoft.freeforlunch.server.DataConverterHelper;
import com.azoft.freeforlunch.ui.activities.LunchChatActivity;
import com.azoft.freeforlunch.ui.activities.LunchDetailsActivity;
import com.azoft.freeforlunch.ui.activities.MainActivity;
import com.azoft.freeforlunch.ui.activities.UserProfileActivity;
import com.azoft.freeforlunch.utils.UserPreferences;

import java.util.Map;

/**
 * Static helper that handles firebase push
 */
public final class FirebasePushHandler {

    /**
     * Extra key that contains type of the action in left drawer
     */
    public static final String EXTRA_DATA_MENU_TYPE_KEY = "com.azoft.freeforlunch.ui.PushHandler.EXTRA_DATA_MENU_TYPE_KEY";
    /**
     * Extra key that type of intent launch (push, or common)
     */
    public static final String EXTRA_FROM_PUSH_KEY = "com.azoft.freeforlunch.ui.PushHandler.EXTRA_FROM_PUSH_KEY";
    /**
     * Friendship filter
     */
    public static final String INTENT_FILTER_FRIENDS_TAB = "PushHandler.INTENT_FILTER_FRIENDS_TAB";

    /**
     * Friendship callback filter
     */
    public static final String INTENT_FILTER_FRIENDS_TAB_CALLBACK = "PushHandler.INTENT_FILTER_FRIENDS_TAB_CALLBACK";

    /**
     * Chats filter
     */
    public static final String INTENT_FILTER_CHATS_TAB = "PushHandler.INTENT_FILTER_CHATS_TAB";

    /**
     * Chats callback filter
     */
    public static final String INTENT_FILTER_CHATS_TAB_CALLBACK = "PushHandler.INTENT_FILTER_CHATS_TAB_CALLBACK";

    /**
     * Lunch details filter
     */
    public static final String INTENT_FILTER_LUNCH_DETAILS = "PushHandler.INTENT_FILTER_LUNCH_DETAILS";

    /**
     * Lunch details callback filter (use for check all events is load and open successfully)
     */
    public static final String INTENT_FILTER_LUNCH_DETAILS_CALLBACK = "PushHandler.INTENT_FILTER_LUNCH_DETAILS_CALLBACK";

    /**
     * Lunch Chat activity filter
     */
    public static final String INTENT_FILTER_LUNCH_CHAT = "PushHandler.INTENT_FILTER_LUNCH_CHAT";

    /**
     * Lunch Chat activity callback filter (use for check all events is load and open successfully)
     */
    public static final String INTENT_FILTER_LUNCH_CHAT_CALLBACK = "PushHandler.INTENT_FILTER_LUNCH_CHAT_CALLBACK";

    /**
     * User profile filter
     */
    public static final String INTENT_FILTER_USER_PROFILE = "PushHandler.INTENT_FILTER_USER_PROFILE";

    /**
     * User profile callback filter (use for check all events is load and open successfully)
     */
    public static final String INTENT_FILTER_USER_PROFILE_CALLBACK = "PushHandler.INTENT_FILTER_USER_PROFILE_CALLBACK";

    private FirebasePushHandler() {
        // Just restrict ability to create actual class instance
    }

    /**
     * Passes the push to an open screen; returns true if a screen handled it
     */
    public static boolean handleReceive(Context context, Map<String, String> remoteData) {
        // A null type means no screen is asked; returning false lets the caller show a
        // notification instead.
        final PushData pushData = DataConverterHelper.convertToPushData(remoteData);
        if (pushData.getType() == null) {
            return false;
        }
        switch (pushData.getType()) {
            case FRIENDREQUEST_PENDING:
                return isFriendsTabOpen(context);
            case EVENT_FRIEND:
            case EVENT_CREATED_CLOSE:
            case EVENT_STARTTIME:
                // These types need only the details screen for that event to be showing; no reload
                // is requested.
                return isLunchOpen(context, pushData.getEventId(), false, false);
            case JOINREQUEST_PENDING:
            case JOINREQUEST_ACCEPTED:
            case EVENT_SAYTHANKYOU:
                // Join and thank-you pushes also ask the open details screen to reload the event.
                return isLunchOpen(context, pushData.getEventId(), true, false);
            case CHAT_NEWMESSAGE:
                // An open conversation for this event and user is asked first; the chats tab is
                // probed only if it declines, through short-circuit evaluation.
                return isChatOpen(context, pushData.getEventId(), pushData.getParameterId()) || isChatsTabOpen(context);
            case CHAT_DELETEMESSAGE:
                // For a deletion the parameter id is sent as the message id, with no fallback to
                // the chats tab.
                return isChatOpen(context, pushData.getParameterId());
            case EVENT_NEWMESSAGE:
                return isChatOpen(context, pushData.getEventId(), pushData.getParameterId());
            case GIFT_NEW:
                // The profile refresh is posted whether or not the profile screen is open,
                // carrying the stored auth token.
                Events.create(R.id.event_get_user_profile_info).data(UserPreferences.getAuthToken()).post();
                return isUserProfileOpen(context);
            case EVENT_CANCELED:
                // A cancelled lunch asks an open details screen to close.
                return isLunchOpen(context, pushData.getEventId(), false, true);
            // Other types, such as the private invitations, are never handled in-app.
            default:
                return false;
        }
    }

    /**
     * Deletion probe: the chat screen receives only the message id.
     */
    private static boolean isChatOpen(Context context, long messageId) {
        final Holder<Boolean> openHolder = new Holder<>(false);

        final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                openHolder.mData = true;
            }
        };

        // Registering before sending matters: sendBroadcastSync delivers on this thread, so a
        // reply sent synchronously from the screen's receiver sets openHolder before the
        // unregister below.
        LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver, new IntentFilter(FirebasePushHandler.INTENT_FILTER_LUNCH_CHAT_CALLBACK));
        LocalBroadcastManager.getInstance(context).sendBroadcastSync(new Intent(FirebasePushHandler.INTENT_FILTER_LUNCH_CHAT).putExtra("com.azoft.freeforlunch.ui.activities.LunchChatActivity.DATA_MESSAGE_ID", messageId));
        LocalBroadcastManager.getInstance(context).unregisterReceiver(broadcastReceiver);

        return openHolder.mData;
    }


    /**
     * Asks an open chat screen about a specific event and recipient; the same callback action as
     * the deletion probe signals it took the push.
     */
    private static boolean isChatOpen(Context context, long eventId, long userId) {
        final Holder<Boolean> openHolder = new Holder<>(false);

        final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                openHolder.mData = true;
            }
        };

        LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver, new IntentFilter(FirebasePushHandler.INTENT_FILTER_LUNCH_CHAT_CALLBACK));
        // The ids travel under literal key strings, so the chat screen gets them only under
        // exactly these names.
        LocalBroadcastManager.getInstance(context).sendBroadcastSync(new Intent(FirebasePushHandler.INTENT_FILTER_LUNCH_CHAT).putExtra("com.azoft.freeforlunch.ui.activities.LunchChatActivity.DATA_TO_USER_ID", userId).putExtra("com.azoft.freeforlunch.ui.activities.LunchChatActivity.DATA_EVENT_ID", eventId));
        LocalBroadcastManager.getInstance(context).unregisterReceiver(broadcastReceiver);

        return openHolder.mData;
    }

    private static boolean isUserProfileOpen(Context context) {
        final Holder<Boolean> openHolder = new Holder<>(false);

        final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                openHolder.mData = true;
            }
        };

        LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver, new IntentFilter(FirebasePushHandler.INTENT_FILTER_USER_PROFILE_CALLBACK));
        // No ids are sent; any profile screen answering the callback counts as handled.
        LocalBroadcastManager.getInstance(context).sendBroadcastSync(new Intent(FirebasePushHandler.INTENT_FILTER_USER_PROFILE));
        LocalBroadcastManager.getInstance(context).unregisterReceiver(broadcastReceiver);

        return openHolder.mData;
    }

    private static boolean isChatsTabOpen(Context context) {
        final Holder<Boolean> openHolder = new Holder<>(false);

        final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                openHolder.mData = true;
            }
        };

        LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver, new IntentFilter(FirebasePushHandler.INTENT_FILTER_CHATS_TAB_CALLBACK));
        LocalBroadcastManager.getInstance(context).sendBroadcastSync(new Intent(FirebasePushHandler.INTENT_FILTER_CHATS_TAB));
        LocalBroadcastManager.getInstance(context).unregisterReceiver(broadcastReceiver);

        return openHolder.mData;
    }

    private static boolean isFriendsTabOpen(Context context) {
        final Holder<Boolean> openHolder = new Holder<>(false);

        final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                openHolder.mData = true;
            }
        };

        LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver, new IntentFilter(FirebasePushHandler.INTENT_FILTER_FRIENDS_TAB_CALLBACK));
        LocalBroadcastManager.getInstance(context).sendBroadcastSync(new Intent(FirebasePushHandler.INTENT_FILTER_FRIENDS_TAB));
        LocalBroadcastManager.getInstance(context).unregisterReceiver(broadcastReceiver);

        return openHolder.mData;
    }

    /**
     * needUpdate and needClose become extras only when true; when false the key is absent from the
     * intent.
     */
    private static boolean isLunchOpen(Context context, long eventId, boolean needUpdate, boolean needClose) {
        final Holder<Boolean> openHolder = new Holder<>(false);

        final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                openHolder.mData = true;
            }
        };

        final Intent detailsIntent = new Intent(FirebasePushHandler.INTENT_FILTER_LUNCH_DETAILS).putExtra("LunchDetailsActivity.DATA_EVENT_ID", eventId);

        if (needUpdate) {
            detailsIntent.putExtra("LunchDetailsActivity.DATA_NEED_EVENT_UPDATE", true);
        }

        if (needClose) {
            detailsIntent.putExtra("LunchDetailsActivity.DATA_NEED_CLOSE_ACTIVITY", true);
        }

        LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver, new IntentFilter(FirebasePushHandler.INTENT_FILTER_LUNCH_DETAILS_CALLBACK));
        LocalBroadcastManager.getInstance(context).sendBroadcastSync(detailsIntent);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(broadcastReceiver);

        return openHolder.mData;
    }

    /**
     * Builds a notification's launch intent from raw Firebase data; null for types handleOpenImp
     * does not map.
     */
    public static Intent getIntent(Context context, Map<String, String> remoteData) {
        final PushData pushData = DataConverterHelper.convertToPushData(remoteData);
        return handleOpenImp(context, pushData);
    }

    /**
     * Handle push open from tray and launch corresponding activity
     */
    public static void handleOpen(Context context, Intent intent) {
        final PushData pushData = DataConverterHelper.convertToPushData(intent);
        final Intent startIntent = handleOpenImp(context, pushData);
        // Nothing is started when the push maps to no screen.
        if (startIntent != null) {
            context.startActivity(startIntent);
        }
    }

    /**
     * Returns null for a null PushData, a null type, or a type with no case below, such as
     * CHAT_DELETEMESSAGE or EVENT_CANCELED.
     */
    private static Intent handleOpenImp(Context context, PushData pushData) {
        if (pushData != null && pushData.getType() != null) {
            Intent intent = null;
            switch (pushData.getType()) {
                case FRIENDREQUEST_PENDING:
                    intent = new Intent(context, MainActivity.class);
                    intent.putExtra(EXTRA_DATA_MENU_TYPE_KEY, DrawerItem.MY_FRIENDS);
                    // NEW_TASK is required because the context may be a service or receiver;
                    // CLEAR_TOP with SINGLE_TOP hands the drawer item to an existing MainActivity
                    // instead of stacking a new one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_FROM_BACKGROUND);
                    break;

                case PRIVATE_INVITATION_PENDING:
                case PRIVATE_INVITATION_ACCEPTED:
                case EVENT_CREATED_CLOSE:
                case EVENT_STARTTIME:
                case EVENT_SAYTHANKYOU:
                case JOINREQUEST_PENDING:
                case JOINREQUEST_ACCEPTED:
                case EVENT_FRIEND:
                    intent = LunchDetailsActivity.getDetailsActivityIntent(context, pushData.getEventId());
                    // Without CLEAR_TOP, a details screen is added on top rather than clearing
                    // those above an existing one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_FROM_BACKGROUND);
                    break;

                case EVENT_NEWMESSAGE:
                case CHAT_NEWMESSAGE:
                    intent = LunchChatActivity.getLunchActivityIntent(context, pushData.getEventId(), pushData.getParameterId());
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_FROM_BACKGROUND);
                    break;

                case GIFT_NEW:
                    intent = new Intent(context, UserProfileActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_FROM_BACKGROUND);
                    break;
            }

            if (intent != null) {
                // Every returned intent carries the launcher category in addition to its target
                // class.
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
            }

            return intent;
        }
        return null;
    }

    /**
     * Mutable box that lets the anonymous receivers set a result, since they may capture only
     * effectively final locals.
     */
    private static class Holder<T> {

        T mData;

        Holder(T defaultData) {
            mData = defaultData;
        }

    }
}
