/*
 * Handles notification, user-parameter, server-parameter and VIP-timer events. A static
 * sNotificationResult caches the last fetched notification settings and is shared by every
 * instance. Changing a notification refreshes it, and reading notifications delivers the cached
 * copy before fetching a fresh one. Request bodies for notifications and user params are small
 * JSON objects built by string concatenation and sent as UTF-8 bytes.
 */
package com.azoft.freeforlunch.server;

import android.os.SystemClock;

import com.azoft.events.Event;
import com.azoft.events.Events;
import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.data.Free4LunchParameters;
import com.azoft.freeforlunch.data.NotificationResult;
import com.azoft.freeforlunch.events.SetNotificationEvent;
import com.azoft.freeforlunch.events.SetUserParamsEvent;
import com.azoft.freeforlunch.server.responses.BaseResponse;
import com.azoft.freeforlunch.server.responses.NotificationResponse;
import com.azoft.freeforlunch.server.responses.ParametersResponse;
import com.azoft.freeforlunch.utils.UserPreferences;

import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;

class SettingsHelper {

    /**
     * Null until the first successful notification fetch. After that it holds the latest converted
     * settings.
     */
    private static NotificationResult sNotificationResult;

    @Events.AsyncMethod(R.id.event_run_task_vip_timer)
    Object runTaskVipTimer(Event event) throws Exception {
        // Blocks the handler's thread for the VIP delay read from stored parameters, then returns
        // true as a completion signal.
        long delayTimeMillis = UserPreferences.getParameters().getVipDelayTime();
        SystemClock.sleep(delayTimeMillis);
        return true;
    }

    @Events.AsyncMethod(R.id.event_set_notification)
    Object runTaskSetNotification(Event event) throws Exception {
        SetNotificationEvent notificationEvent = event.getData();

        String notificationType = notificationEvent.getNotificationType();
        boolean isEnable = notificationEvent.isEnable();
        // For example, type "chat" with enable true becomes the body {"chat": true}.
        String paramTemplate = "{\"" + notificationType + "\": " + isEnable + "}";
        TypedInput bodyParam = new TypedByteArray("application/json", paramTemplate.getBytes("UTF-8"));

        BaseResponse baseResponse = ServerConnector.getApi().setNotification(notificationEvent.getUserToken(), bodyParam);
        // After the change, the full notification settings are fetched again to refresh the cache.
        // If that second call throws, the handler fails even though the setting was already sent.
        // The returned result comes from the set call, not the refetch.
        changeNotifyInStaticData(notificationEvent);
        return DataConverterHelper.convertToBaseResult(baseResponse);
    }

    private static void changeNotifyInStaticData(SetNotificationEvent setNotificationEvent) throws Exception {
        NotificationResponse response = ServerConnector.getApi().getNotifications(setNotificationEvent.getUserToken());
        sNotificationResult = DataConverterHelper.convertToNotificationResult(response);
    }

    @Events.AsyncMethod(R.id.event_get_notifications)
    Object runTaskGetNotifications(Event event) throws Exception {

        // A cached value is pushed out immediately with sendResult, and the fresh value is
        // returned once the request completes, so a listener can receive two results.
        if (sNotificationResult != null) {
            event.sendResult(sNotificationResult);
        }

        String userToken = event.getData();

        NotificationResponse notificationResponse = ServerConnector.getApi().getNotifications(userToken);

        sNotificationResult = DataConverterHelper.convertToNotificationResult(notificationResponse);

        return sNotificationResult;
    }

    @Events.AsyncMethod(R.id.event_run_task_set_users_param)
    Object runTaskSetUsersParams(Event event) throws Exception {

        SetUserParamsEvent setUserParamsEvent = event.getData();

        String paramType = setUserParamsEvent.getParam();

        // The value is always true. For example, param "tutorial" gives {"tutorial": true}, and
        // this handler has no way to send false.
        String paramTemplate = "{\"" + paramType + "\": true}";

        TypedInput bodyParam = new TypedByteArray("application/json", paramTemplate.getBytes("UTF-8"));

        BaseResponse baseResponse = ServerConnector.getApi().setUserParam(setUserParamsEvent.getUserToken(), bodyParam);

        return DataConverterHelper.convertToBaseResult(baseResponse);
    }

    @Events.AsyncMethod(R.id.event_get_parameters)
    Object runTaskGetParameters(Event event) throws Exception {

        ParametersResponse response = ServerConnector.getApi().getParameters();
        // Server parameters are converted and saved through UserPreferences. The handler returns
        // null, so saving them is its only effect.
        UserPreferences.saveFree4LunchParameters(Free4LunchParameters.createInstanceFromServerData(response.getServerParams()));

        return null;
    }

}
