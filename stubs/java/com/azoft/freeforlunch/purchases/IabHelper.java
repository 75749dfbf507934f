/*
 * Stand-in for Google Play in-app billing (the IabHelper helper classes over the Play Store
 * service), which this host lacks. The store answers unpaid: nothing is owned and every purchase
 * flow ends without a purchase, which the store tells the user as Play's own purchase screen would.
 * Only a test's own call to IabHelper.ownForTest(...) makes a product owned and pays one purchase
 * flow for it.
 */
package com.azoft.freeforlunch.purchases;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class IabHelper {

    static final int BILLING_RESPONSE_RESULT_OK = 0;
    static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    private static final Map<String, Purchase> OWNED = new LinkedHashMap<>();
    private static final Map<String, Purchase> PAID = new LinkedHashMap<>();

    /** The billing service; set once setup has connected to the (stand-in) store. */
    Object mService;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mAsyncInProgress;

    /**
     * The context and key are ignored in this stub, whereas Google's IabHelper keeps the key to
     * verify each purchase's signature.
     */
    public IabHelper(final Context context, final String base64PublicKey) {
    }

    /**
     * For tests only: the store reports this purchase as owned until it is consumed, and the next
     * purchase flow for its product is paid and hands it over.
     */
    public static synchronized void ownForTest(final Purchase purchase) {
        OWNED.put(purchase.getSku(), purchase);
        PAID.put(purchase.getSku(), purchase);
    }

    /**
     * Setup always reports OK here without binding to any service, while IabHelper binds to the
     * Play billing service and can report billing as unavailable.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        mService = OWNED;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK));
            }
        });
    }

    public void launchPurchaseFlow(final Activity activity, final String sku, final int requestCode,
                                   final OnIabPurchaseFinishedListener listener, final String payload)
            throws IabAsyncInProgressException {
        launch(activity, sku, listener);
    }

    public void launchSubscriptionPurchaseFlow(final Activity activity, final String sku, final int requestCode,
                                               final OnIabPurchaseFinishedListener listener, final String payload)
            throws IabAsyncInProgressException {
        launch(activity, sku, listener);
    }

    /**
     * In this stub no purchase screen starts and the setup check is skipped, unlike IabHelper,
     * which launches Play's buy intent and finishes in handleActivityResult.
     */
    private void launch(final Activity activity, final String sku, final OnIabPurchaseFinishedListener listener)
            throws IabAsyncInProgressException {
        start();
        final Purchase purchase;
        synchronized (IabHelper.class) {
            purchase = PAID.remove(sku);
            if (purchase != null) {
                OWNED.put(sku, purchase);
            }
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                flagEndAsync();
                if (purchase == null) {
                    Toast.makeText(activity, "Not paid: this store sells nothing", Toast.LENGTH_LONG).show();
                    listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED), null);
                } else {
                    listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK), purchase);
                }
            }
        });
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        queryInventoryAsync(false, null, null, listener);
    }

    /**
     * The SKU-details flag and extra SKU lists are ignored here, so the inventory holds only owned
     * purchases and no SKU details.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus,
                                    final List<String> moreSubsSkus, final QueryInventoryFinishedListener listener)
            throws IabAsyncInProgressException {
        start();
        final Inventory inventory = new Inventory();
        synchronized (IabHelper.class) {
            for (final Purchase purchase : OWNED.values()) {
                inventory.addPurchase(purchase);
            }
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                flagEndAsync();
                listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK), inventory);
            }
        });
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
            throws IabAsyncInProgressException {
        start();
        final boolean owned;
        synchronized (IabHelper.class) {
            owned = OWNED.remove(purchase.getSku()) != null;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                flagEndAsync();
                listener.onConsumeFinished(purchase,
                        new IabResult(owned ? BILLING_RESPONSE_RESULT_OK : BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED));
            }
        });
    }

    private synchronized void start() throws IabAsyncInProgressException {
        if (mAsyncInProgress) {
            throw new IabAsyncInProgressException("Another async operation is in progress.");
        }
        mAsyncInProgress = true;
    }

    public synchronized void flagEndAsync() {
        mAsyncInProgress = false;
    }

    /**
     * In this stub this always returns false, whereas IabHelper handles its own purchase request
     * code and returns true.
     */
    public boolean handleActivityResult(final int requestCode, final int resultCode, final Intent data) {
        return false;
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(final String message) {
            super(message);
        }
    }
}
