/*
 * Carries a single parameter string along with the user token. The string is stored as given.
 */
package com.azoft.freeforlunch.events;

public class SetUserParamsEvent extends UserAuthEvent {
    private final String mParam;

    public SetUserParamsEvent(String userToken, String param) {
        super(userToken);
        mParam = param;
    }

    public String getParam() {
        return mParam;
    }
}
