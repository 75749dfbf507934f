/*
 * Reads push payloads that arrive as a JSON string extra under the "com.parse.Data" key and
 * decides how the app reacts to them. handleReceive parses the payload, then checks by local
 * broadcast whether a matching screen is showing, and returns true when one answers. handleOpen
 * starts the activities for a tapped notification. convertAlertToString rewrites a start-format
 * payload into the regular format that the other two methods parse. Each check registers a
 * receiver on a *_CALLBACK action, sends the paired request action synchronously, then
 * unregisters, so a screen takes part only by listening for the request and sending the callback
 * back.
 */
package com.azoft.freeforlunch.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.azoft.events.Events;
import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.data.DrawerItem;
import com.azoft.freeforlunch.data.PushData;
import com.azoft.freeforlunch.server.DataConverterHelper;
import com.azoft.freeforlunch.server.responses.PushDataResponse;
import com.azoft.freeforlunch.server.responses.StartPushDataResponse;
import com.azoft.freeforlunch.ui.activities.LunchChatActivity;
import com.azoft.freeforlunch.ui.activities.LunchDetailsActivity;
import com.azoft.freeforlunch.ui.activities.MainActivity;
import com.azoft.freeforlunch.ui.activities.UserProfileActivity;
import com.azoft.freeforlunch.utils.UserPreferences;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

/**
 * Push manager
 */
public final class PushHandler {

    /**
     * fragment tab or activity
     */
    public static final String INTENT_FILTER_CHATS_TAB = "PushHandler.INTENT_FILTER_CHATS_TAB";
    /**
     * A screen that listens for the request action above broadcasts this callback action to say it
     * is showing. Each request action in this class is paired with a _CALLBACK action in the same
     * way.
     */
    public static final String INTENT_FILTER_CHATS_TAB_CALLBACK = "PushHandler.INTENT_FILTER_CHATS_TAB_CALLBACK";
    /**
     * fragment tab or activity
     */
    public static final String INTENT_FILTER_FRIENDS_TAB = "PushHandler.INTENT_FILTER_FRIENDS_TAB";
    public static final String INTENT_FILTER_FRIENDS_TAB_CALLBACK = "PushHandler.INTENT_FILTER_FRIENDS_TAB_CALLBACK";
    /**
     * fragment tab or activity
     */
    public static final String INTENT_FILTER_LUNCH_CHAT = "PushHandler.INTENT_FILTER_LUNCH_CHAT";
    public static final String INTENT_FILTER_LUNCH_CHAT_CALLBACK = "PushHandler.INTENT_FILTER_LUNCH_CHAT_CALLBACK";
    /**
     * fragment tab or activity
     */
    public static final String INTENT_FILTER_LUNCH_DETAILS = "PushHandler.INTENT_FILTER_LUNCH_DETAILS";
    public static final String INTENT_FILTER_LUNCH_DETAILS_CALLBACK = "PushHandler.INTENT_FILTER_LUNCH_DETAILS_CALLBACK";
    /**
     * fragment tab or activity
     */
    public static final String INTENT_FILTER_USER_PROFILE = "PushHandler.INTENT_FILTER_USER_PROFILE";
    public static final String INTENT_FILTER_USER_PROFILE_CALLBACK = "PushHandler.INTENT_FILTER_USER_PROFILE_CALLBACK";
    /**
     * handleOpen sets this extra to true only on the MainActivity intent it starts beneath a
     * details screen.
     */
    public static final String EXTRA_FROM_PUSH_KEY = "com.azoft.freeforlunch.ui.PushHandler.EXTRA_FROM_PUSH_KEY";
    /**
     * Carries the DrawerItem that MainActivity should select; handleOpen sets MY_FRIENDS here for
     * friend requests.
     */
    public static final String EXTRA_DATA_MENU_TYPE_KEY = "com.azoft.freeforlunch.ui.PushHandler.EXTRA_DATA_MENU_TYPE_KEY";
    /**
     * Both parsing paths read the push JSON from this extra, and convertAlertToString writes its
     * rewritten JSON back under the same key.
     */
    private static final String EXTRA_DATA_PUSH_KEY = "com.parse.Data";
    /**
     * One Gson with default settings is shared by every static method, both for parsing and for
     * serializing.
     */
    private static final Gson GSON = new GsonBuilder().create();

    /**
     * Only static members are used, so the class is never instantiated.
     */
    private PushHandler() {
    }

    /**
     * Returns false when the intent holds no parsable payload or the push type has no check;
     * otherwise it returns whatever the check for that type reports. Checks may also ask the open
     * screen to act, for example to reload or to close.
     */
    public static boolean handleReceive(@NonNull final Context context, final Intent intent) {
        boolean openActivityFlag = false;
        final PushData pushData = getPushDataFromIntent(intent);
        if (pushData != null) {
            switch (pushData.getType()) {
                case GIFT_NEW:
                    // The profile refresh is posted with the stored auth token whether or not the
                    // profile screen is showing; the check below only decides the return value.
                    Events.create(R.id.event_get_user_profile_info)
                            .data(UserPreferences.getAuthToken())
                            .post();

                    if (isUserProfileOpen(context)) { // "UserProfile" is open
                        openActivityFlag = true;
                    }
                    break;
                case CHAT_NEWMESSAGE:
                    // Because of short-circuiting, the chats-tab broadcast goes out only when no
                    // chat screen answered the first check.
                    if (isChatOpen(context, pushData.getEventId(), pushData.getParameterId())
                            || isChatsTabOpen(context)) { // "Chat" with this user is open or ChatsTab open
                        openActivityFlag = true;
                    }
                    break;
                case CHAT_DELETEMESSAGE:
                    // The parameter id is passed here as a message id, whereas the other chat
                    // cases treat it as the sender user id.
                    if (isChatOpen(context, pushData.getParameterId())) { // "Chat" with this message is open
                        openActivityFlag = true;
                    }
                    break;
                case EVENT_NEWMESSAGE:
                    if (isChatOpen(context, pushData.getEventId(), pushData.getParameterId())) { // "Chat" with this user is open
                        openActivityFlag = true;
                    }
                    break;
                case EVENT_FRIEND:
                case EVENT_CREATED_CLOSE:
                case EVENT_STARTTIME:
                    // Passing false for both flags only asks whether the details of this event are
                    // showing, without asking the screen to change.
                    if (isLunchOpen(context, pushData.getEventId(), false, false)) { // "Details" with this dinner is open
                        openActivityFlag = true;
                    }
                    break;
                case EVENT_CANCELED:
                    // The closeActivity flag set to true adds an extra that asks the details
                    // screen for this event to close.
                    if (isLunchOpen(context, pushData.getEventId(), false, true)) { // "Details" with this dinner is open
                        openActivityFlag = true;
                    }
                    break;

                case JOINREQUEST_PENDING:
                case JOINREQUEST_ACCEPTED:
                case EVENT_SAYTHANKYOU:
                    // The needUpdate flag set to true adds an extra that asks the details screen
                    // to reload this event.
                    if (isLunchOpen(context, pushData.getEventId(), true, false)) { // "Details" with this dinner is open
                        openActivityFlag = true;
                    }
                    break;
                case FRIENDREQUEST_PENDING:
                    if (isFriendsTabOpen(context)) { // FriendTab is open
                        openActivityFlag = true;
                    }
                    break;

                // These types and any unlisted type send no check, so handleReceive returns false
                // for them.
                case PRIVATE_INVITATION_ACCEPTED:
                case PRIVATE_INVITATION_PENDING:
                default:
                    break;
            }
        }
        return openActivityFlag;
    }

    /**
     * Sends the event id and the target user id to any chat screen that is listening; it returns
     * true when any receiver answers on the chat callback action. The result goes through a Holder
     * because the anonymous receiver can only capture final locals, yet it must set a flag.
     */
    private static boolean isChatOpen(@NonNull final Context context, final long eventId, final long senderUserId) {
        final Holder<Boolean> openFlag = new Holder<>(false);
        final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                openFlag.mData = true;
            }
        };
        final IntentFilter intentFilter = new IntentFilter(INTENT_FILTER_LUNCH_CHAT_CALLBACK);
        // The callback receiver is registered before the request is sent and removed after
        // sendBroadcastSync returns, so only answers given during that synchronous delivery set
        // the flag.
        LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver, intentFilter);
        LocalBroadcastManager.getInstance(context).sendBroadcastSync(new Intent(INTENT_FILTER_LUNCH_CHAT)
                .putExtra("com.azoft.freeforlunch.ui.activities.LunchChatActivity.DATA_TO_USER_ID", senderUserId)
                .putExtra("com.azoft.freeforlunch.ui.activities.LunchChatActivity.DATA_EVENT_ID", eventId));
        LocalBroadcastManager.getInstance(context).unregisterReceiver(broadcastReceiver);
        // Stays false when nothing answered the request, for example when no chat screen is
        // registered.
        return openFlag.mData;
    }

    /**
     * Identifies the chat by message id instead of by event and user, but listens on the same chat
     * callback action as the other overload.
     */
    private static boolean isChatOpen(@NonNull final Context context, final long messageId) {
        final Holder<Boolean> openFlag = new Holder<>(false);
        final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                openFlag.mData = true;
            }
        };
        final IntentFilter intentFilter = new IntentFilter(INTENT_FILTER_LUNCH_CHAT_CALLBACK);
        LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver, intentFilter);
        LocalBroadcastManager.getInstance(context).sendBroadcastSync(new Intent(INTENT_FILTER_LUNCH_CHAT)
                .putExtra("com.azoft.freeforlunch.ui.activities.LunchChatActivity.DATA_MESSAGE_ID", messageId));
        LocalBroadcastManager.getInstance(context).unregisterReceiver(broadcastReceiver);
        return openFlag.mData;
    }

    /**
     * The request carries no extras, so any listener on the user-profile action that answers
     * counts as an open profile.
     */
    private static boolean isUserProfileOpen(@NonNull final Context context) {
        final Holder<Boolean> openFlag = new Holder<>(false);
        final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                openFlag.mData = true;
            }
        };

        final IntentFilter intentFilter = new IntentFilter(INTENT_FILTER_USER_PROFILE_CALLBACK);
        LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver, intentFilter);
        LocalBroadcastManager.getInstance(context).sendBroadcastSync(new Intent(INTENT_FILTER_USER_PROFILE));
        LocalBroadcastManager.getInstance(context).unregisterReceiver(broadcastReceiver);
        return openFlag.mData;
    }

    /**
     * Same request-and-callback check as the others, on the chats-tab action pair with no extras.
     */
    private static boolean isChatsTabOpen(@NonNull final Context context) {
        final Holder<Boolean> openFlag = new Holder<>(false);
        final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                openFlag.mData = true;
            }
        };

        final IntentFilter intentFilter = new IntentFilter(INTENT_FILTER_CHATS_TAB_CALLBACK);
        LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver, intentFilter);
        LocalBroadcastManager.getInstance(context).sendBroadcastSync(new Intent(INTENT_FILTER_CHATS_TAB));
        LocalBroadcastManager.getInstance(context).unregisterReceiver(broadcastReceiver);
        return openFlag.mData;
    }

    /**
     * Same request-and-callback check, on the friends-tab action pair with no extras.
     */
    private static boolean isFriendsTabOpen(@NonNull final Context context) {
        final Holder<Boolean> openFlag = new Holder<>(false);
        final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                openFlag.mData = true;
            }
        };

        final IntentFilter intentFilter = new IntentFilter(INTENT_FILTER_FRIENDS_TAB_CALLBACK);
        LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver, intentFilter);
        LocalBroadcastManager.getInstance(context).sendBroadcastSync(new Intent(INTENT_FILTER_FRIENDS_TAB));
        LocalBroadcastManager.getInstance(context).unregisterReceiver(broadcastReceiver);
        return openFlag.mData;
    }

    /**
     * Asks whether a details screen for eventId is showing. The update and close flags become
     * extras only when they are true, so a false flag leaves the extra absent rather than set to
     * false.
     */
    private static boolean isLunchOpen(@NonNull final Context context, final long eventId, final boolean needUpdate, final boolean closeActivity) {
        final Holder<Boolean> openFlag = new Holder<>(false);
        final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                openFlag.mData = true;
            }
        };
        final Intent intent = new Intent(INTENT_FILTER_LUNCH_DETAILS)
                .putExtra("LunchDetailsActivity.DATA_EVENT_ID", eventId);
        if (needUpdate) {
            intent.putExtra("LunchDetailsActivity.DATA_NEED_EVENT_UPDATE", true);
        }
        if (closeActivity) {
            intent.putExtra("LunchDetailsActivity.DATA_NEED_CLOSE_ACTIVITY", true);
        }
        final IntentFilter intentFilter = new IntentFilter(INTENT_FILTER_LUNCH_DETAILS_CALLBACK);
        LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver, intentFilter);
        LocalBroadcastManager.getInstance(context).sendBroadcastSync(intent);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(broadcastReceiver);
        return openFlag.mData;
    }

    /**
     * Builds up to two intents from the push type: a MainActivity "list" intent and a "details"
     * intent. The list intent is started first, so the details screen opens on top of it. Nothing
     * starts when the payload is missing or the type reaches the default branch.
     */
    public static void handleOpen(@NonNull final Context context, final Intent intent) {
        final PushData pushData = getPushDataFromIntent(intent);
        if (pushData != null) {
            // default
            Intent intentListOpen = null;
            Intent intentDetailsOpen = null;

            switch (pushData.getType()) {
                case GIFT_NEW:
                    intentListOpen = new Intent(context, MainActivity.class);
                    // FLAG_ACTIVITY_NEW_TASK is required when the context is not an Activity.
                    // CLEAR_TOP together with SINGLE_TOP lets an existing MainActivity be brought
                    // forward and reused instead of stacking a second one.
                    intentListOpen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP
                            | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_FROM_BACKGROUND);

                    intentDetailsOpen = new Intent(context, UserProfileActivity.class);
                    intentDetailsOpen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_FROM_BACKGROUND);
                    break;
                case CHAT_NEWMESSAGE:
                case EVENT_NEWMESSAGE:
                    intentListOpen = new Intent(context, MainActivity.class);
                    intentListOpen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP
                            | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_FROM_BACKGROUND);
                    intentDetailsOpen = LunchChatActivity.getLunchActivityIntent(context, pushData.getEventId(), pushData.getParameterId());
                    intentDetailsOpen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_FROM_BACKGROUND);
                    break;
                // Only one intent is built for this type: MainActivity opened on the friends menu.
                // It goes through the details slot, so it gets the launcher category and does not
                // get EXTRA_FROM_PUSH_KEY.
                case FRIENDREQUEST_PENDING:
                    intentDetailsOpen = new Intent(context, MainActivity.class);
                    intentDetailsOpen.putExtra(EXTRA_DATA_MENU_TYPE_KEY, DrawerItem.MY_FRIENDS);
                    intentDetailsOpen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP
                            | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_FROM_BACKGROUND);
                    break;

                // A cancelled event leaves both intents null, so tapping it opens no screen.
                case EVENT_CANCELED:
                    break;

                case EVENT_FRIEND:
                case EVENT_CREATED_CLOSE:
                case EVENT_STARTTIME:
                case JOINREQUEST_PENDING:
                case JOINREQUEST_ACCEPTED:
                case EVENT_SAYTHANKYOU:
                case PRIVATE_INVITATION_ACCEPTED:
                case PRIVATE_INVITATION_PENDING:
                    intentListOpen = new Intent(context, MainActivity.class);
                    intentListOpen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP
                            | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_FROM_BACKGROUND);
                    intentDetailsOpen = LunchDetailsActivity.getDetailsActivityIntent(context, pushData.getEventId());
                    // Unlike the chat and profile details intents, this one has no CLEAR_TOP flag.
                    intentDetailsOpen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_FROM_BACKGROUND);
                    break;

                // Returns early for types not listed above, so nothing starts.
                default:
                    return;
            }
            if (intentListOpen != null) {
                // Marks the MainActivity intent as coming from a push before it is started.
                intentListOpen.putExtra(EXTRA_FROM_PUSH_KEY, true);
                context.startActivity(intentListOpen);
            }
            if (intentDetailsOpen != null) {
                // The launcher category is added to the details intent just before it starts.
                intentDetailsOpen.addCategory(Intent.CATEGORY_LAUNCHER);
                context.startActivity(intentDetailsOpen);
            }
        }
    }

    /**
     * Returns null when the intent, its extras or the payload string is missing or empty, or when
     * the JSON is malformed. Otherwise the parsed response goes through DataConverterHelper to
     * become the PushData that both handlers switch on.
     */
    private static
    @Nullable
    PushData getPushDataFromIntent(final Intent intent) {
        PushData pushData = null;
        if (intent != null && intent.getExtras() != null && !TextUtils.isEmpty(intent.getExtras().getString(EXTRA_DATA_PUSH_KEY))) {
            final String data = intent.getExtras().getString(EXTRA_DATA_PUSH_KEY);
            final PushDataResponse pushDataResponse;
            try {
                pushDataResponse = GSON.fromJson(data, PushDataResponse.class);
            } catch (JsonSyntaxException e) {
                return null;
            }
            pushData = DataConverterHelper.convertToPushData(pushDataResponse);
        }
        return pushData;
    }

    /**
     * Parses the payload in its start format and converts it with the context. It then serializes
     * the result as a PushDataResponse and stores it back under the same key, so that
     * getPushDataFromIntent can later read it. On success it returns the same intent, now changed.
     */
    public static Intent convertAlertToString(final Intent intent, final Context context) {
        if (intent != null && intent.getExtras() != null && !TextUtils.isEmpty(intent.getExtras().getString(EXTRA_DATA_PUSH_KEY))) {
            final String data = intent.getExtras().getString(EXTRA_DATA_PUSH_KEY);

            final StartPushDataResponse startPushDataResponse;
            try {
                startPushDataResponse = GSON.fromJson(data, StartPushDataResponse.class);
            } catch (JsonSyntaxException e) {
                // Malformed JSON leaves the payload untouched and still returns the intent.
                return intent;
            }
            final PushDataResponse pushDataResponse = DataConverterHelper.convertToPushData(context, startPushDataResponse);
            final String newJson = GSON.toJson(pushDataResponse);
            return intent.putExtra(EXTRA_DATA_PUSH_KEY, newJson);
        }
        // With no payload string the result is null rather than the intent passed in.
        return null;
    }

    /**
     * Mutable box that lets the anonymous receivers in the check methods report back to the method
     * that created them.
     */
    private static class Holder<T> {
        T mData;

        Holder(final T defaultData) {
            mData = defaultData;
        }
    }
}
