/*
 * Wraps one GiftPurchaseRequest together with the user token. The request object is passed through
 * as given and is never changed here.
 */
package com.azoft.freeforlunch.events;

import com.azoft.freeforlunch.server.requests.GiftPurchaseRequest;

public class SendGiftEvent extends UserAuthEvent {

    private final GiftPurchaseRequest mGiftPurchaseRequest;

    public SendGiftEvent(String userToken, GiftPurchaseRequest giftPurchaseRequest) {
        super(userToken);
        mGiftPurchaseRequest = giftPurchaseRequest;
    }

    public GiftPurchaseRequest getGiftPurchaseRequest() {
        return mGiftPurchaseRequest;
    }
}
