/*
 * Carries one SubscriptionRequest with the user token. The request is passed through unchanged and
 * is read back through getRequest.
 */
package com.azoft.freeforlunch.events;

import com.azoft.freeforlunch.server.requests.SubscriptionRequest;

public class VerifySubscriptionEvent extends UserAuthEvent {

    private final SubscriptionRequest mRequest;

    public VerifySubscriptionEvent(String userToken, SubscriptionRequest request) {
        super(userToken);
        mRequest = request;
    }

    public SubscriptionRequest getRequest() {
        return mRequest;
    }
}
