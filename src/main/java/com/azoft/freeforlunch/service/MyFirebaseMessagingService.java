/*
 * Handles incoming Firebase messages: the data payload is first offered to open screens through
 * FirebasePushHandler.handleReceive, and only when none takes it is a tray notification built.
 * Tapping the notification opens the intent that FirebasePushHandler.getIntent derives from the
 * same data, and its text is chosen by the message type.
 */
package com.azoft.freeforlunch.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.server.DataConverterHelper;
import com.azoft.freeforlunch.ui.FirebasePushHandler;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        final boolean isHandled = FirebasePushHandler.handleReceive(this, remoteMessage.getData());

        if (!isHandled) {

            Intent data = FirebasePushHandler.getIntent(this, remoteMessage.getData());

            // Debug logging only; nothing below depends on these lines.
            if (remoteMessage.getNotification() != null) {
                Log.d("rhythm", "remoteMessage.getNotification().getBodyLocalizationArgs() = " + remoteMessage.getNotification().getBodyLocalizationArgs());
                Log.d("rhythm", "remoteMessage.getNotification().getBodyLocalizationKey() = " + remoteMessage.getNotification().getBodyLocalizationKey());
                Log.d("rhythm", "remoteMessage.getNotification().getClickAction() = " + remoteMessage.getNotification().getClickAction());
            }

            if (remoteMessage.getData() != null) {
                Log.d("rhythm", "remoteMessage.getData().get(type); = " + remoteMessage.getData().get("type"));
                Log.d("rhythm", "remoteMessage.getData().get(event_id) = " + remoteMessage.getData().get("event_id"));
                Log.d("rhythm", "remoteMessage.getData().get(parameter_id) = " + remoteMessage.getData().get("parameter_id"));
                Log.d("rhythm", "remoteMessage.getData().get(user_id) = " + remoteMessage.getData().get("user_id"));
            }

            // A null intent, returned for types with no screen to open, means the push is dropped
            // without a notification.
            if (data != null) {
                final NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
                // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent whose extras
                // each push overwrites; FLAG_ONE_SHOT lets it fire once.
                builder.setContentIntent(PendingIntent.getActivity(this, 0, data, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT));
                builder.setSmallIcon(R.mipmap.ic_launcher);
                builder.setContentTitle(getString(R.string.app_name));
                builder.setAutoCancel(true);
                // The first body localization argument is passed only when the message has a
                // notification payload with arguments, otherwise null.
                builder.setContentText(DataConverterHelper.convertToNotificationText(remoteMessage.getData().get("type"), this,
                        remoteMessage.getNotification() == null || remoteMessage.getNotification().getBodyLocalizationArgs() == null ? null : remoteMessage.getNotification().getBodyLocalizationArgs()[0]));

                final NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // Fixed id 0, so each new notification replaces the previous one instead of
                // stacking.
                manager.notify(0, builder.build());
            }
        }
    }
}
