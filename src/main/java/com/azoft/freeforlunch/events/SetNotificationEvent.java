/*
 * Names a notification type and whether it is switched on or off, plus the user token. isEnable
 * returns the flag exactly as given to the constructor.
 */
package com.azoft.freeforlunch.events;

public class SetNotificationEvent extends UserAuthEvent {

    private final String mNotificationType;
    private final boolean mEnable;

    public SetNotificationEvent(String userToken, String notificationType, boolean enable) {
        super(userToken);
        mNotificationType = notificationType;
        mEnable = enable;
    }

    public String getNotificationType() {
        return mNotificationType;
    }

    public boolean isEnable() {
        return mEnable;
    }
}
