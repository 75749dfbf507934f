package com.azoft.freeforlunch.utils;

import android.content.Context;
import android.util.Log;

import com.azoft.freeforlunch.server.responses.PurchaseVerificationResponse;

/**
 * The app's analytics events. No analytics service is named, so the events are written to the
 * app's own log and go nowhere else.
 */
public final class AnalyticsHelper {

    private static final String TAG = "Analytics";

    private AnalyticsHelper() {
    }

    public static void trackEvent(final Context context, final String event) {
        Log.d(TAG, event);
    }

    public static void trackPurchase(final Context context, final String productId) {
        trackEvent(context, "purchase " + productId);
    }

    public static void trackGiftBoughtEvent(final Context context, final Long giftType) {
        trackEvent(context, "gift_bought " + giftType);
    }

    public static void trackSelectGiftEvent(final Context context, final long giftId) {
        trackEvent(context, "select_gift " + giftId);
    }

    public static void trackSelectVipEvent(final Context context, final String productId) {
        trackEvent(context, "select_vip " + productId);
    }

    public static void trackShowVipScreenProfileEvent(final Context context, final int entersCount) {
        trackEvent(context, "show_vip_screen_profile " + entersCount);
    }

    /**
     * A verified purchase counts once: a purchase already used is not tracked again, and a trial or
     * a renewal is tracked as such.
     */
    public static void handleVerification(final Context context, final PurchaseVerificationResponse response,
                                          final String productId) {
        if (response == null || response.isShouldNotAnalyticsSend()) {
            return;
        }
        if (response.isTrial()) {
            trackEvent(context, "trial " + productId);
        } else if (response.isRenew()) {
            trackEvent(context, "renew " + productId);
        } else {
            trackPurchase(context, productId);
        }
    }
}
