/*
 * Shows the VIP offer and runs the subscription purchase flow. The screen state comes from an
 * intent extra (DEFAULT when absent) and decides the close icon, the result code set on back, and
 * whether the profile screen is reopened afterwards. The VIP button opens the plan chooser, and
 * PurchaseManager handles billing activity results. A successful-purchase event triggers server
 * verification, then a profile refetch, then endOfPurchase. The purchase JSON is kept in saved
 * state so the error dialog's repeat action can resend verification.
 */
package com.azoft.freeforlunch.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;

import com.azoft.events.Event;
import com.azoft.events.EventCallback;
import com.azoft.events.Events;
import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.data.UserProfile;
import com.azoft.freeforlunch.events.PurchaseEvent;
import com.azoft.freeforlunch.events.VerifySubscriptionEvent;
import com.azoft.freeforlunch.purchases.PurchaseManager;
import com.azoft.freeforlunch.server.requests.SubscriptionRequest;
import com.azoft.freeforlunch.server.responses.PurchaseVerificationResponse;
import com.azoft.freeforlunch.ui.ServerErrorHandler;
import com.azoft.freeforlunch.ui.dialogs.ErrorDialogFragment;
import com.azoft.freeforlunch.ui.dialogs.SelectVipTypeDialogFragment;
import com.azoft.freeforlunch.utils.AnalyticsHelper;
import com.azoft.freeforlunch.utils.UserPreferences;
import com.mig35.injectorlib.utils.inject.InjectSavedState;
import com.mig35.injectorlib.utils.inject.InjectView;

public class VipPreviewActivity extends BaseAuthActivity implements ErrorDialogFragment.OnClickListener {
    /**
     * Used as the tag of the verification error dialog.
     */
    private static final String TAG = VipPreviewActivity.class.getSimpleName();
    private static final String VIP_CHOOSER_TAG = "VipPreviewActivity.VIP_CHOOSER_TAG";
    public static final String EXTRA_SCREEN_STATE = "VipPreviewActivity.EXTRA_SCREEN_STATE";

    @InjectView(R.id.b_vip)
    private Button mVipView;

    /**
     * Holds the purchase result from the last successful purchase event so onRepeatClick can
     * rebuild the request.
     */
    @InjectSavedState
    private String mPurchaseOriginalJson;
    @InjectSavedState
    private ScreenState mScreenState;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_vip_preview;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState, UserProfile userProfile) {

        // Read from the intent only on first creation; after recreation the injected saved state
        // restores it.
        if (savedInstanceState == null) {
            mScreenState = (ScreenState) getIntent().getSerializableExtra(EXTRA_SCREEN_STATE);
            if (mScreenState == null) {
                mScreenState = ScreenState.DEFAULT;
            }
        }

        setTransparentToolbar();
        // Prices are requested only when PurchaseManager's price map is empty.
        checkPrices();

        if (mScreenState == ScreenState.MARKETING) {
            // MARKETING shows a close icon; in both states the navigation click sets RESULT_OK and
            // finishes.
            mToolbar.setNavigationIcon(R.drawable.ic_close);
        }

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackCloseScreen();
                setResult(RESULT_OK);
                finish();
            }
        });

        mVipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v1) {
                AnalyticsHelper.trackEvent(VipPreviewActivity.this, "tap_on_get_vip_button");
                // The first argument is true when the week VIP has not been bought yet; the second
                // marks the marketing state.
                showDialog(SelectVipTypeDialogFragment.newInstance(!getUserProfile().isWeekVipBought(),
                                mScreenState == ScreenState.MARKETING),
                        VIP_CHOOSER_TAG);
            }
        });
    }

    private void trackCloseScreen() {
        AnalyticsHelper.trackEvent(this, "close_vip_screen");
    }

    private void checkPrices() {
        if (PurchaseManager.getInstance().isEmptyPricesMap()) {
            PurchaseManager.getInstance().fillPrices(this);
        }
    }

    @Events.Receiver(R.id.event_vip_subscription_successful)
    private void onSubscriptionSuccessful(Event event) {
        PurchaseEvent purchaseData = event.<PurchaseEvent>getData();
        // Stored before the request is posted so a retry can recreate the same verification.
        mPurchaseOriginalJson = purchaseData.getPurchaseResult();
        Events.create(R.id.event_verify_vip_subscription)
                .data(new VerifySubscriptionEvent(
                        getUserToken(), PurchaseManager.getInstance().createSubsRequest(purchaseData.getPurchaseResult())))
                .postTo(this);
    }

    @Events.Callback(R.id.event_verify_vip_subscription)
    private void onPurchaseVerificationStatus(EventCallback eventCallback) {

        if (eventCallback.isError()) {
            // On error, progress is hidden and the error dialog offers a retry through
            // onRepeatClick.
            showDialog(ErrorDialogFragment.getInstance(ServerErrorHandler.getMessageFromException(eventCallback.getError(), this)), TAG);
            hideProgress(String.valueOf(eventCallback.getId()));
        } else if (eventCallback.isResult()) {
            VerifySubscriptionEvent verifySubscriptionEvent = eventCallback.<VerifySubscriptionEvent>getEvent().getData();
            SubscriptionRequest request = verifySubscriptionEvent.getRequest();
            // Analytics and the stored order id both use the request that was verified, taken from
            // the original event's data.
            AnalyticsHelper.handleVerification(this, eventCallback.<PurchaseVerificationResponse>getResult(), request.getProductId());
            UserPreferences.setVipOrderId(request.getOrderId());
            Events.create(R.id.event_get_profile).data(getUserToken()).postTo(this);
        }

        if (eventCallback.isStarted()) {
            showProgress(String.valueOf(eventCallback.getId()));
        }
    }

    @Events.Callback(R.id.event_get_profile)
    private void onCallbackGetProfile(final EventCallback callback) {
        if (callback.isError()) {
            // If the profile fetch fails after verification succeeded, the local profile is marked
            // VIP and saved anyway.
            getUserProfile().setVip(true);
            UserPreferences.saveUserProfile(getUserProfile());
        } else if (callback.isResult()) {
            final UserProfile profile = callback.getResult();
            UserPreferences.saveUserProfile(profile);
            Events.create(R.id.event_update_prefs_profile).data(profile).post();
        } else if (callback.isFinished()) {
            hideProgress(String.valueOf(callback.getId()));
            endOfPurchase();
        }
    }

    private void endOfPurchase() {
        // DEFAULT reopens the profile screen with CLEAR_TOP before finishing; MARKETING only
        // finishes.
        if (mScreenState == ScreenState.DEFAULT) {
            startActivity(new Intent(this, UserProfileActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // PurchaseManager handles billing results first; only results it does not consume reach
        // the base class.
        if (!PurchaseManager.getInstance().handleResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        trackCloseScreen();
        // Only MARKETING sets RESULT_OK on back; DEFAULT leaves the result unchanged.
        if (mScreenState == ScreenState.MARKETING) {
            setResult(RESULT_OK);
        }

        super.onBackPressed();
    }

    @Override
    public void onRepeatClick() {
        // Resends verification built from the saved purchase JSON, not from a new purchase.
        Events.create(R.id.event_verify_vip_subscription)
                .data(new VerifySubscriptionEvent(getUserToken(), PurchaseManager.getInstance().createSubsRequest(mPurchaseOriginalJson)))
                .postTo(this);
    }

    public enum ScreenState {
        DEFAULT, MARKETING
    }
}
