/*
 * Keeps a list of gift purchase requests, adding a request only if no equal one is already
 * present, and removing by the same equality.
 */
package com.azoft.freeforlunch.data;

import android.support.annotation.Nullable;

import com.azoft.freeforlunch.server.requests.GiftPurchaseRequest;

import java.io.Serializable;
import java.util.ArrayList;

public class NotSendGiftsList implements Serializable {

    private static final long serialVersionUID = -6693655952088332781L;

    private final ArrayList<GiftPurchaseRequest> mGifts = new ArrayList<>();

    public void addGift(@Nullable final GiftPurchaseRequest giftPurchaseRequest) {
        // contains uses GiftPurchaseRequest.equals, so a duplicate by that definition is skipped;
        // a null can be stored once.
        if (!mGifts.contains(giftPurchaseRequest)) {
            mGifts.add(giftPurchaseRequest);
        }
    }

    public void removeGift(@Nullable final GiftPurchaseRequest giftPurchaseRequest) {
        // Removes only the first equal element, which is the only one since addGift keeps out
        // duplicates.
        mGifts.remove(giftPurchaseRequest);
    }

    public ArrayList<GiftPurchaseRequest> getGifts() {
        // Returns the live internal list, not a copy.
        return mGifts;
    }

    public boolean isListEmpty() {
        return mGifts.isEmpty();
    }
}
