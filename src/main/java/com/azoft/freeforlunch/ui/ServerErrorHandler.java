/*
 * Turns failures from server calls into reactions on a BaseActivity. handleServerException picks a
 * handler by exception type, and that handler shows a toast, logs the user out, or moves the user
 * to registration. getMessageFromException gives the message text for the connection failures
 * without showing anything.
 */
package com.azoft.freeforlunch.ui;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.server.exceptions.InternalServerException;
import com.azoft.freeforlunch.server.exceptions.NoConnectionToServerException;
import com.azoft.freeforlunch.server.exceptions.NoNetworkException;
import com.azoft.freeforlunch.ui.activities.BaseActivity;
import com.azoft.freeforlunch.ui.activities.BaseAuthActivity;

/**
 * Server error handler
 */
public final class ServerErrorHandler {

    private ServerErrorHandler() {
    }

    /**
     * Throws IllegalArgumentException for a null activity or one that is not a BaseActivity.
     * Otherwise it checks InternalServerException, then NoConnectionToServerException, then
     * NoNetworkException, and sends anything else to the generic handler.
     */
    public static void handleServerException(final Throwable throwable, final Activity activity) {
        if (!(activity instanceof BaseActivity)) {
            throw new IllegalArgumentException("this class can't work with this Activity class" + (activity == null ? null : activity.getClass()));
        }

        final BaseActivity baseActivity = (BaseActivity) activity;
        if (throwable instanceof InternalServerException) {
            handleInternalExceptionAndShowMessage((InternalServerException) throwable, baseActivity);
        } else if (throwable instanceof NoConnectionToServerException) {
            handleNoServerConnectionExceptionAndShowMessage(baseActivity);
        } else if (throwable instanceof NoNetworkException) {
            handleNoInternetConnectionExceptionAndShowMessage(baseActivity);
        } else {
            handleUnknownExceptionAndShowMessage(throwable, baseActivity);
        }
    }

    private static void handleInternalExceptionAndShowMessage(@NonNull final InternalServerException exception, @NonNull final BaseActivity activity) {
        // An expired token logs out only on a BaseAuthActivity; other activities just show the
        // exception message as a toast.
        if (exception.isAuthTokenExpired()) {
            if (activity instanceof BaseAuthActivity) {
                ((BaseAuthActivity) activity).logout();
            } else {
                activity.showToast(exception.getMessage());
            }
        } else if (exception.isUserWasBlocked()) {
            // A blocked user goes to registration either way, through the BaseAuthActivity method
            // when the activity is one and through the BaseActivity method otherwise.
            if (activity instanceof BaseAuthActivity) {
                ((BaseAuthActivity) activity).showErrorAndMoveToRegistration();
            } else {
                activity.showErrorAndMoveToRegistration();
            }
        } else if (exception.getMessage() == null || exception.getMessage().isEmpty()) {
            activity.showToast(activity.getString(R.string.error_unknown_server));
        } else {
            activity.showToast(exception.getMessage());
        }
    }

    private static void handleNoServerConnectionExceptionAndShowMessage(@NonNull final BaseActivity activity) {
        activity.showToast(R.string.error_no_connection_to_server);
    }

    private static void handleNoInternetConnectionExceptionAndShowMessage(@NonNull final BaseActivity activity) {
        activity.showToast(R.string.error_no_connection_with_internet);
    }

    private static void handleUnknownExceptionAndShowMessage(final Throwable throwable, @NonNull final BaseActivity activity) {
        // An IllegalStateException shows its own message; any other throwable shows only its class
        // name, for example "java.lang.NullPointerException".
        if (throwable instanceof IllegalStateException) {
            activity.showToast(throwable.getMessage());
        } else {
            activity.showToast(throwable.getClass().getName());
        }
    }

    /**
     * Maps the two connection failures to their string resources and returns the raw message for
     * everything else, including InternalServerException, which can be null.
     */
    public static String getMessageFromException(final Throwable throwable, final Context context) {
        return throwable instanceof NoConnectionToServerException
                ? context.getString(R.string.error_no_connection_to_server) :
                throwable instanceof NoNetworkException
                        ? context.getString(R.string.error_no_connection_with_internet) :
                        throwable.getMessage();
    }
}
