/*
 * Intercepts Parse pushes so an open screen can consume them before the default notification
 * appears, and routes notification taps to PushHandler.
 */
package com.azoft.freeforlunch.ui;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.parse.ParsePushBroadcastReceiver;

public class FFLParsePushBroadcastReceiver extends ParsePushBroadcastReceiver {

    @Override
    protected void onPushReceive(Context context, @Nullable Intent intent) {
        // Converted first so the in-app handler and the default path both see the same intent.
        intent = PushHandler.convertAlertToString(intent, context);

        // Try to handle push in app
        final boolean isHandled = PushHandler.handleReceive(context, intent);

        // If push is not handled - continue receive it
        if (!isHandled) {
            super.onPushReceive(context, intent);
        }
    }

    @Override
    protected void onPushOpen(Context context, Intent intent) {
        // Replaces the default open behaviour entirely; super is not called.
        PushHandler.handleOpen(context, intent);
    }

    @Override
    protected void onPushDismiss(Context context, @Nullable Intent intent) {
        super.onPushDismiss(context, intent);
    }
}
