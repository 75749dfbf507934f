/*
 * Reports a completed registration to Facebook app events, with the way the user registered as its
 * parameter. Both public methods only choose that string and pass it to logRegistration.
 */
package com.azoft.freeforlunch.utils;

import android.content.Context;
import android.os.Bundle;

import com.azoft.freeforlunch.data.SocialNetworkType;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;

/**
 * Registrations reported to Facebook's app events, with the way the user registered.
 */
public final class FbLoggerUtils {

    private FbLoggerUtils() {
    }

    public static void logPhoneRegistration(final Context context) {
        logRegistration(context, "phone");
    }

    public static void logSocialNetworkRegistration(final Context context, final SocialNetworkType type) {
        // The enum constant's name in lower case, so a constant named VK would give "vk"; a null
        // type throws a NullPointerException.
        logRegistration(context, type.name().toLowerCase());
    }

    private static void logRegistration(final Context context, final String method) {
        final Bundle parameters = new Bundle();
        parameters.putString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD, method);
        // A new logger is made for each event, so nothing is kept between calls.
        AppEventsLogger.newLogger(context).logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, parameters);
    }
}
