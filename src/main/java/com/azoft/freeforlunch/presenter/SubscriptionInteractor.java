/*
 * Coordinates how the main screen checks ads and VIP subscriptions, prepares ads and resends
 * stored gifts, using event-bus messages. start shows progress and asks PurchaseManager to query
 * owned subscriptions. The result or error event that comes back either sends each purchase JSON
 * that was found to server verification or, when nothing is owned, prepares ads. Two completion
 * flags, one for the ads path and one for the VIP path, must both be set before progress is
 * hidden. onCreate must run before start, because it stores the model and registers the receivers;
 * the model is cast to Context throughout, so it must be one.
 */
package com.azoft.freeforlunch.presenter;

import android.content.Context;

import com.azoft.events.Event;
import com.azoft.events.EventCallback;
import com.azoft.events.Events;
import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.data.NotSendGiftsList;
import com.azoft.freeforlunch.events.MonitoringSubscriptionsResult;
import com.azoft.freeforlunch.events.PurchaseEvent;
import com.azoft.freeforlunch.events.SendGiftEvent;
import com.azoft.freeforlunch.events.VerifySubscriptionEvent;
import com.azoft.freeforlunch.purchases.PurchaseManager;
import com.azoft.freeforlunch.server.requests.GiftPurchaseRequest;
import com.azoft.freeforlunch.server.requests.SubscriptionRequest;
import com.azoft.freeforlunch.server.responses.PurchaseVerificationResponse;
import com.azoft.freeforlunch.ui.ServerErrorHandler;
import com.azoft.freeforlunch.utils.AnalyticsHelper;
import com.azoft.freeforlunch.utils.UserPreferences;

public class SubscriptionInteractor {

    /**
     * Set by onCreate and cleared by onDestroy.
     */
    private MainScreenViewModel mModel;

    /**
     * True when the last inventory result held a VIP purchase; after an ads verification error
     * outside settings, it decides between preparing ads and just finishing the ads path.
     */
    private boolean mHasVipSubs;
    /**
     * Completion flags of the ads and VIP paths; checkAllActions hides progress only when both are
     * true.
     */
    private boolean mAdsLoadingCompleted;
    private boolean mVipLoadingCompleted;
    /**
     * When true, a missing or failed ads purchase never leads to prepareAds, and ads verification
     * errors may show a dialog; start sets it and onPurchaseSuccessful forces it true.
     */
    private boolean mFromSettings;

    /**
     * JSON of an ads purchase made in this session that is not yet verified; repeatRequest resends
     * it, errors show a dialog only while it is set, and successful verification clears it.
     */
    private String mAdsOriginalJson;
    /**
     * Same role for a VIP purchase, set by onVipSubscriptionBought.
     */
    private String mVipOriginalJson;

    public SubscriptionInteractor() {
    }

    public void onCreate(MainScreenViewModel model) {
        mModel = model;
        Events.register(this);
    }

    /**
     * Both flags are reset so the progress shown here stays until the ads and VIP paths each
     * report completion again.
     */
    public void start(boolean fromSettings) {
        mAdsLoadingCompleted = false;
        mVipLoadingCompleted = false;
        mFromSettings = fromSettings;
        mModel.showProgress();
        // The answer arrives later as a monitoring result or error event, handled by the receivers
        // below.
        PurchaseManager.getInstance().monitorSubscriptions((Context) mModel);
    }

    @Events.Receiver(R.id.event_monitoring_subscriptions_result)
    private void onMonitoringResult(Event event) {
        MonitoringSubscriptionsResult result = event.getData();

        mHasVipSubs = (result.getVipOriginalJson() != null);

        // The second argument is true only when neither an ads nor a VIP purchase was found; the
        // ads, VIP and gift checks then run independently.
        verifyAds(result.getAdsOriginalJson(), (result.getAdsOriginalJson() == null) && (result.getVipOriginalJson() == null));
        verifyVip(result.getVipOriginalJson());
        verifyGifts();
    }

    private void verifyAds(String adsOriginalJson, boolean hasGifts) {
        if (adsOriginalJson != null) {
            updatePurchase(R.id.event_verify_ads_subscription, adsOriginalJson);
        } else if (!mFromSettings && hasGifts && !mModel.getProfile().isVip()) {
            prepareAds();
        } else {
            setAdsPreparedAndCheck();
        }
    }

    /**
     * When ads are disabled in the stored parameters, this acts as if ads had finished preparing,
     * which also activates the VIP preview; otherwise the ads flag stays unset until adsPrepared
     * is called.
     */
    private void prepareAds() {
        if (UserPreferences.getParameters().isAdsEnabling()) {
            mModel.prepareAds();
        } else {
            adsPrepared();
        }
    }

    private void verifyVip(String vipOriginalJson) {
        if (vipOriginalJson == null) {
            // With no VIP purchase, the stored VIP order id is cleared and the VIP path completes
            // at once.
            UserPreferences.setVipOrderId(null);
            setVipVerificationCompletedAndCheck();
        } else {
            updatePurchase(R.id.event_verify_vip_subscription, vipOriginalJson);
        }
    }

    /**
     * Parses the purchase JSON into a SubscriptionRequest, pairs it with the profile token and
     * posts it to this object, so the Callback method registered for the given id receives its
     * status.
     */
    private void updatePurchase(int event, String json) {
        Events.create(event)
                .data(new VerifySubscriptionEvent(
                        mModel.getProfile().getToken(),
                        PurchaseManager.getInstance().createSubsRequest(json)))
                .postTo(this);
    }


    /**
     * Resends every stored unsent gift, if there are any; this touches neither completion flag, so
     * progress does not wait for gifts.
     */
    private void verifyGifts() {
        NotSendGiftsList list = UserPreferences.getNotSendGiftsList();
        if (list != null && !list.isListEmpty()) {
            for (GiftPurchaseRequest gift : list.getGifts()) {
                sendGift(gift);
            }
        }
    }

    private void sendGift(GiftPurchaseRequest gift) {
        Events.create(R.id.event_verify_gift_and_send_it)
                .data(new SendGiftEvent(mModel.getProfile().getToken(), gift))
                .postTo(this);
    }

    /**
     * On success, the gift returned by the callback is passed to saveNotSentGift with false and
     * tracked in analytics; other states are ignored.
     */
    @Events.Callback(R.id.event_verify_gift_and_send_it)
    private void onPurchaseVerificationStatus(EventCallback callback) {
        if (callback.isResult()) {
            GiftPurchaseRequest gift = callback.getResult();
            UserPreferences.saveNotSentGift(gift, false);
            AnalyticsHelper.trackPurchase((Context) mModel, gift.getProductId());
            AnalyticsHelper.trackGiftBoughtEvent((Context) mModel, gift.getGiftType());
        }
    }

    /**
     * Handles a newly bought VIP subscription: the ads path is marked complete, and the JSON is
     * kept for repeatRequest and sent for VIP verification, whose finished state completes the VIP
     * path.
     */
    @Events.Receiver(2131820690)
    private void onVipSubscriptionBought(Event event) {
        mAdsLoadingCompleted = true;
        PurchaseEvent purchaseEvent = event.getData();
        mVipOriginalJson = purchaseEvent.getPurchaseResult();
        updatePurchase(R.id.event_verify_vip_subscription, purchaseEvent.getPurchaseResult());
    }

    /**
     * Without inventory, the VIP path counts as complete and ads are handled as if nothing were
     * owned: they are prepared unless the flow started from settings or the profile is already
     * VIP.
     */
    @Events.Receiver(R.id.event_monitoring_subscriptions_error)
    private void onMonitoringError(Event event) {
        mVipLoadingCompleted = true;
        if (mFromSettings || mModel.getProfile().isVip()) {
            setAdsPreparedAndCheck();
        } else {
            prepareAds();
        }
    }

    /**
     * Handles a newly bought ads subscription: setting mFromSettings makes a verification error
     * end the ads path with a dialog instead of preparing ads, and the VIP path counts as done.
     */
    @Events.Receiver(2131820667)
    private void onPurchaseSuccessful(Event event) {
        PurchaseEvent purchaseEvent = event.getData();
        mFromSettings = true;
        mVipLoadingCompleted = true;
        mAdsOriginalJson = purchaseEvent.getPurchaseResult();
        updatePurchase(R.id.event_verify_ads_subscription, purchaseEvent.getPurchaseResult());
    }

    @Events.Callback(R.id.event_verify_ads_subscription)
    private void onPurchaseAdsVerificationStatus(EventCallback callback) {
        if (callback.isResult()) {
            // Clearing the JSON keeps repeatRequest from resending a purchase that is already
            // verified.
            mAdsOriginalJson = null;
            setAdsPreparedAndCheck();
            mModel.hideAdsNavigationItem();
            SubscriptionRequest response = ((VerifySubscriptionEvent) callback.getEvent().getData()).getRequest();
            // The order id is taken from the request that was sent, read back from the callback's
            // event data.
            UserPreferences.setAdsOrderId(response.getOrderId());
            if (mModel != null) {
                AnalyticsHelper.handleVerification((Context) mModel,
                        (PurchaseVerificationResponse) callback.getResult(),
                        ((VerifySubscriptionEvent) callback.getEvent().getData()).getRequest().getProductId());
            }
        } else if (callback.isError()) {
            // From settings, the ads path ends and a dialog appears only for a purchase made this
            // session; otherwise ads are prepared unless a VIP subscription was found, in which
            // case the path just ends.
            if (mFromSettings) {
                setAdsPreparedAndCheck();
                if (mAdsOriginalJson != null) {
                    mModel.showErrorDialog(ServerErrorHandler.getMessageFromException(callback.getError(), (Context) mModel));
                }
            } else if (!mHasVipSubs) {
                prepareAds();
            } else {
                setAdsPreparedAndCheck();
            }
        } else if (callback.isStarted()) {
            // Each verification start, including ones sent by repeatRequest, shows progress again.
            mModel.showProgress();
        }
    }

    @Events.Callback(R.id.event_verify_vip_subscription)
    private void onPurchaseVipVerificationStatus(EventCallback callback) {
        // Only the finished state sets the VIP completion flag; error and result leave that to it.
        if (callback.isError()) {
            if (mVipOriginalJson != null) {
                mModel.showErrorDialog(ServerErrorHandler.getMessageFromException(callback.getError(), (Context) mModel));
            }
        } else if (callback.isResult()) {
            SubscriptionRequest response = ((VerifySubscriptionEvent) callback.getEvent().getData()).getRequest();
            mVipOriginalJson = null;
            // After a successful VIP verification, these two events carrying the profile token go
            // to the whole bus, not to this object.
            Events.create(R.id.event_get_user_profile_info).data(mModel.getProfile().getToken()).post();
            Events.create(R.id.event_get_profile).data(mModel.getProfile().getToken()).post();
            AnalyticsHelper.handleVerification((Context) mModel,
                    (PurchaseVerificationResponse) callback.getResult(),
                    ((VerifySubscriptionEvent) callback.getEvent().getData()).getRequest().getProductId());
        } else if (callback.isFinished()) {
            setVipVerificationCompletedAndCheck();
        } else if (callback.isStarted()) {
            mModel.showProgress();
        }
    }

    public void repeatRequest() {
        // The ads purchase takes priority; at most one request is resent per call, and nothing
        // happens when neither JSON is pending.
        if (mAdsOriginalJson != null) {
            updatePurchase(R.id.event_verify_ads_subscription, mAdsOriginalJson);
        } else if (mVipOriginalJson != null) {
            updatePurchase(R.id.event_verify_vip_subscription, mVipOriginalJson);
        }
    }

    /**
     * Completes the ads path and activates the VIP preview; prepareAds also calls this when ads
     * are disabled.
     */
    public void adsPrepared() {
        setAdsPreparedAndCheck();
        mModel.activateVipPreview();
    }

    private void setAdsPreparedAndCheck() {
        mAdsLoadingCompleted = true;
        checkAllActions();
    }

    private void setVipVerificationCompletedAndCheck() {
        mVipLoadingCompleted = true;
        checkAllActions();
    }

    /**
     * Example: ads done with VIP pending leaves progress visible, and progress is hidden once the
     * VIP finished state sets its flag. The null check covers calls that arrive after onDestroy.
     */
    private void checkAllActions() {
        if (mAdsLoadingCompleted && mVipLoadingCompleted) {
            if (mModel != null) {
                mModel.hideProgress();
            }
        }
    }

    public void onDestroy() {
        // Unregistering comes before clearing the model, so no receiver or callback runs against a
        // null model afterwards.
        Events.unregister(this);
        mModel = null;
    }


}
