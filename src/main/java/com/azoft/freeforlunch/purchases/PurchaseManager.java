/*
 * Wraps a single IabHelper billing client as a process-wide singleton. init creates the helper and
 * starts setup; only a successful setup marks purchases available and loads price details into an
 * in-memory map. subscription, purchaseGift, monitorSubscriptions and fillPrices first check that
 * flag and the helper's service; when it is unavailable they call init again and, depending on the
 * method, return false or post an error event. Successful purchases post the caller's
 * PurchaseEvent, now holding the purchase JSON, under the event id it carries, while
 * monitorSubscriptions posts the owned ads and VIP purchase JSON or an error event. Gson turns
 * purchase JSON into server request objects.
 */
package com.azoft.freeforlunch.purchases;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import com.azoft.events.Events;
import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.events.MonitoringSubscriptionsResult;
import com.azoft.freeforlunch.events.PurchaseEvent;
import com.azoft.freeforlunch.server.requests.GiftPurchaseRequest;
import com.azoft.freeforlunch.server.requests.SubscriptionRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;

public class PurchaseManager {
    /**
     * Key string handed to every IabHelper that init creates.
     */
    private static final String PUBLIC_API_KEY = "MIINLtPMRgrgicjP9i6MQYCRJQAUHO9QGJHJShQOAEQKdOABoM3QvCuQTDLXwYI+Pa" +
            "s6jgVdkFqmbMJ5Xd4x9J5TOGsZg+ZIrS7sRHsdt3HuQ5He7uMsloVzwj8Uf9jBCBJxya9" +
            "2jm5zF4c+ayzyPVmeatZNoCt6cnMdtCHo51M/RsH+Am8lMPlxS3dk8Ln6+eE6VNgIgu1T" +
            "C6M2FXK1f+jYHTiJuaQwvY3WSEncOgGzBmi2LwRssNbQ8HlMCemJfICSCZelgqThHT3mW" +
            "tZ4Fwh/qSnfSvqNTMNlSoVo448Hs2PpiWAnyFhQ0rhfGibo514AzNNsF4jlXUriGlaREJ" +
            "7V2jqP4gAbKyJ7Xy81KPmldIUU94r8Hxre/oF7SniR+wIDAQAB";

    private static final String MIDDLE_PART_OF_KEY = "kqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAyUIDdC6OnGnAKUWUaLB+Yj" +
            "s6jgVdkFqmbMJ5Xd4x9J5TOGsZg+ZIrS7sRHsdt3HuQ5He7uMsloVzwj8Uf9jBCBJxya9" +
            "2jm5zF4c+ayzyPVmeatZNoCt6cnMdtCHo51M/RsH+Am8lMPlxS3dk8Ln6+eE6VNgIgu1T" +
            "C6M2FXK1f+jYHTiJuaQwvY3WSEncOgGzBmi2LwRssNbQ8HlMCemJfICSCZelgqThHT3mW" +
            "tZ4Fwh/qSnfSvqNTMNlSoVo448Hs2PpiWAnyFhQ0rhfGibo514AzNNsF4jlXUriGlaREJ" +
            "7V2jqP4gAbKyJ7Xy81KPmldIUU94r8H";

    /**
     * Request code passed to both purchase flows; handleResult forwards activity results to the
     * helper, which matches them against it.
     */
    private static final int RESPONSE_CODE = 10101;

    /**
     * Created eagerly, so getInstance never returns null, but the helper inside stays null until
     * init runs.
     */
    private static final PurchaseManager sInstance = new PurchaseManager();

    private final Gson GSON = new GsonBuilder().create();

    /**
     * Price details keyed by product id, written only by the fillPrices callback and never
     * cleared, so entries from an earlier load survive a failed reload.
     */
    private final HashMap<String, SkuDetails> mPrices = new HashMap<>();

    /**
     * Replaced by every init call; mPurchasesAvailable stays false until that helper's setup
     * succeeds.
     */
    private IabHelper mIabHelper;
    private boolean mPurchasesAvailable;

    private PurchaseManager() {

    }

    public static PurchaseManager getInstance() {
        return sInstance;
    }

    public void init(final Context context) {
        // Reset first so availability checks fail while the new helper sets up asynchronously.
        mPurchasesAvailable = false;
        mIabHelper = new IabHelper(context, PUBLIC_API_KEY);
        mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                // Response 3 keeps the flag false; only a successful setup sets it and starts
                // loading prices with the same context.
                if (3 == result.getResponse()) {
                    mPurchasesAvailable = false;
                }
                if (result.isSuccess()) {
                    mPurchasesAvailable = true;
                    fillPrices(context);
                }
            }
        });
    }

    public boolean subscription(final Activity activity, final PurchaseEvent event) {
        if (checkServiceAvailable()) {
            // Example: user id "42", product "vip_week" and 90000 ms of uptime give the payload
            // "42vip_week90000"; the uptime part keeps payloads of repeated purchases apart.
            String developerPayload = event.getUserId() + event.getProductId() + SystemClock.elapsedRealtime();
            try {
                mIabHelper.launchSubscriptionPurchaseFlow(
                        activity, event.getProductId(), RESPONSE_CODE,
                        new IabHelper.OnIabPurchaseFinishedListener() {
                            public void onIabPurchaseFinished(IabResult result, Purchase info) {
                                // The event is posted only on success, with a purchase whose SKU
                                // matches the requested product, and only when the event carries a
                                // nonzero event id; failures post nothing.
                                if (!result.isFailure() && info != null && info.getSku().equals(event.getProductId())) {
                                    if (event.getEventName() != 0) {
                                        event.setPurchaseResult(info.getOriginalJson());
                                        Events.create(event.getEventName())
                                                .data(event)
                                                .post();
                                    }
                                }
                            }
                        }, developerPayload);
            } catch (IabHelper.IabAsyncInProgressException e) {
                // another billing operation is running; the request is dropped
            }
            // True means the flow was requested, even if the helper threw because it was busy and
            // nothing launched.
            return true;
        } else {
            // While billing is unavailable, setup restarts and false tells the caller the purchase
            // did not start.
            init(activity);
            return false;
        }
    }

    /**
     * consumeAndPurchase first consumes any owned copy of the gift product, and only then is the
     * purchase flow launched.
     */
    public boolean purchaseGift(final Activity activity, final PurchaseEvent event) {
        if (checkServiceAvailable()) {
            final String developerPayload = event.getUserId() + event.getProductId() + SystemClock.elapsedRealtime();
            consumeAndPurchase(event, new OnPurchaseContinueListener() {
                public void onContinue() {
                    try {
                        mIabHelper.launchPurchaseFlow(
                                activity, event.getProductId(), RESPONSE_CODE,
                                new IabHelper.OnIabPurchaseFinishedListener() {
                                    public void onIabPurchaseFinished(IabResult result, Purchase info) {
                                        if (!result.isFailure() && info != null && info.getSku().equals(event.getProductId())) {
                                            if (event.getEventName() != 0) {
                                                event.setPurchaseResult(info.getOriginalJson());
                                                Events.create(event.getEventName())
                                                        .data(event)
                                                        .post();
                                                // The gift just bought is consumed again, with no
                                                // follow-up, after its event is posted.
                                                consumeAndPurchase(event, null);
                                            }
                                        }
                                    }
                                }, developerPayload);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        // another billing operation is running; the request is dropped
                    }
                }
            });
            return true;
        } else {
            init(activity);
            return false;
        }
    }

    /**
     * Queries the inventory; when the product is owned it is consumed and the listener runs only
     * if consumption succeeds, otherwise the listener runs at once. A failed query or a busy
     * helper stops the chain silently, and a null listener means consume only.
     */
    private void consumeAndPurchase(final PurchaseEvent event, final OnPurchaseContinueListener listener) {
        try {
            mIabHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                    if (!result.isFailure()) {
                        if (inv.hasPurchase(event.getProductId())) {
                            try {
                                mIabHelper.consumeAsync(inv.getPurchase(event.getProductId()),
                                        new IabHelper.OnConsumeFinishedListener() {
                                            @Override
                                            public void onConsumeFinished(Purchase purchase, IabResult result) {
                                                if (!result.isFailure() && listener != null) {
                                                    listener.onContinue();
                                                }
                                            }
                                        });
                            } catch (IabHelper.IabAsyncInProgressException e1) {
                                // another billing operation is running; the request is dropped
                            }
                        } else if (listener != null) {
                            listener.onContinue();
                        }
                    }
                }
            });
        } catch (IabHelper.IabAsyncInProgressException e) {
            // another billing operation is running; the request is dropped
        }
    }

    public void monitorSubscriptions(final Context context) {
        if (checkServiceAvailable()) {
            // Four VIP ids plus the ads id; getVipProductIds builds a fresh list on each call, so
            // appending here changes nothing shared.
            final ArrayList<String> products = getVipProductIds(context);
            final String ads = context.getString(R.string.purchase_subscription_ad);
            products.add(ads);
            // Clears the helper's in-progress mark so an earlier unfinished operation does not
            // make this query throw busy.
            mIabHelper.flagEndAsync();
            try {
                // Queries owned purchases without price details, passing the five ids as
                // subscription SKUs.
                mIabHelper.queryInventoryAsync(false, null, products, new IabHelper.QueryInventoryFinishedListener() {
                    public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                        if (result.isFailure()) {
                            Events.create(R.id.event_monitoring_subscriptions_error).post();
                        } else {
                            String adsPurchase = null;
                            String vipPurchase = null;
                            // If several VIP subscriptions are owned, the last in list order wins:
                            // owning both the week and the year subscription reports the year
                            // purchase JSON.
                            for (String productId : products) {
                                if (inv.hasPurchase(productId)) {
                                    if (productId.equals(ads)) {
                                        adsPurchase = inv.getPurchase(productId).getOriginalJson();
                                    } else {
                                        vipPurchase = inv.getPurchase(productId).getOriginalJson();
                                    }
                                    Log.d("interactor", "purchase = " + productId);
                                }
                            }
                            // The constructor takes the VIP JSON first and then the ads JSON;
                            // either may be null.
                            Events.create(R.id.event_monitoring_subscriptions_result)
                                    .data(new MonitoringSubscriptionsResult(vipPurchase, adsPurchase))
                                    .post();
                        }
                    }
                });
            } catch (IabHelper.IabAsyncInProgressException e) {
                // another billing operation is running; the request is dropped
            }
        } else {
            // The error is posted before reinitializing, so receivers are not left waiting for a
            // result.
            Events.create(R.id.event_monitoring_subscriptions_error).post();
            init(context);
        }
    }

    public void fillPrices(final Context context) {
        if (checkServiceAvailable()) {
            // Twelve ids: seven gifts, four VIP subscriptions and the ads subscription; only these
            // are copied into the price map.
            final ArrayList<String> products = getProductIds(context);
            mIabHelper.flagEndAsync();
            try {
                // Unlike monitoring, this query asks for SKU details, with gift ids as in-app
                // products and the subscription ids as subscriptions.
                mIabHelper.queryInventoryAsync(true, getGiftProductIds(context), getSubscriptions(context), new IabHelper.QueryInventoryFinishedListener() {
                    public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                        // A failed or null result leaves existing prices untouched.
                        if (!result.isFailure() && inv != null) {
                            for (String productId : products) {
                                if (inv.hasDetails(productId)) {
                                    mPrices.put(productId, inv.getSkuDetails(productId));
                                }
                            }
                        }
                    }
                });
            } catch (IabHelper.IabAsyncInProgressException e) {
                // another billing operation is running; the request is dropped
            }
        } else {
            init(context);
        }
    }

    /**
     * Stays true until a price query succeeds with details for at least one known product.
     */
    public boolean isEmptyPricesMap() {
        return mPrices.isEmpty();
    }

    /**
     * Returns an empty string, not null, for products whose details have not been loaded.
     */
    public String getAmount(String productId) {
        SkuDetails skuDetails = mPrices.get(productId);
        return skuDetails == null ? "" : skuDetails.getPrice();
    }

    /**
     * Returns null for products whose details have not been loaded.
     */
    public SkuDetails getDetails(String productId) {
        return mPrices.get(productId);
    }

    /**
     * Returns the helper's answer on whether it handled this activity result; purchase flows
     * complete only once their result is forwarded here.
     */
    public boolean handleResult(int requestCode, int resultCode, Intent data) {
        return mIabHelper.handleActivityResult(requestCode, resultCode, data);
    }

    private ArrayList<String> getVipProductIds(final Context context) {
        final ArrayList<String> products = new ArrayList<>();
        products.add(context.getString(R.string.purchase_subscription_vip_week));
        products.add(context.getString(R.string.purchase_subscription_vip_month));
        products.add(context.getString(R.string.purchase_subscription_vip_three_months));
        products.add(context.getString(R.string.purchase_subscription_vip_year));
        return products;
    }

    private ArrayList<String> getSubscriptions(final Context context) {
        final ArrayList<String> products = new ArrayList<>();
        products.addAll(getVipProductIds(context));
        products.add(context.getString(R.string.purchase_subscription_ad));
        return products;
    }

    private ArrayList<String> getGiftProductIds(final Context context) {
        final ArrayList<String> products = new ArrayList<>();
        products.add(context.getString(R.string.purchase_purchase_gift_1));
        products.add(context.getString(R.string.purchase_purchase_gift_2));
        products.add(context.getString(R.string.purchase_purchase_gift_3));
        products.add(context.getString(R.string.purchase_purchase_gift_4));
        products.add(context.getString(R.string.purchase_purchase_gift_5));
        products.add(context.getString(R.string.purchase_purchase_gift_6));
        products.add(context.getString(R.string.purchase_purchase_gift_7));
        return products;
    }

    private ArrayList<String> getProductIds(final Context context) {
        final ArrayList<String> productIds = getGiftProductIds(context);
        productIds.addAll(getVipProductIds(context));
        productIds.add(context.getString(R.string.purchase_subscription_ad));
        return productIds;
    }

    public GiftPurchaseRequest createGiftPurchaseRequest(String result) {
        return GSON.fromJson(result, GiftPurchaseRequest.class);
    }

    /**
     * Gson builds a SubscriptionRequest from the purchase JSON and throws on malformed JSON.
     */
    public SubscriptionRequest createSubsRequest(String json) {
        return GSON.fromJson(json, SubscriptionRequest.class);
    }

    private boolean checkServiceAvailable() {
        // Requires both the setup flag and a bound service on the helper.
        return mPurchasesAvailable && mIabHelper.mService != null;
    }

    /**
     * Fills a null or empty order id with the developer payload followed by the purchase time; for
     * example, payload "42vip_week90000" and time 1700 give "42vip_week900001700". An existing id
     * is kept.
     */
    public void handleOrderIdField(SubscriptionRequest purchaseRequest) {
        if (purchaseRequest.getOrderId() == null || purchaseRequest.getOrderId().isEmpty()) {
            purchaseRequest.setOrderId(purchaseRequest.getDeveloperPayload() + purchaseRequest.getPurchaseTime());
        }
    }

    /**
     * Continuation that runs once any owned copy has been consumed; purchaseGift uses it to start
     * the purchase flow.
     */
    private interface OnPurchaseContinueListener {
        void onContinue();
    }
}
