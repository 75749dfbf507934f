/*
 * Shows the available gifts as horizontal rows and runs the flow that buys a gift and sends it to
 * the user whose id comes in the intent. On create it asks PurchaseManager to load prices if its
 * map is empty, then either posts event_get_gifts_list with the user token or redraws the saved
 * groups. A gift click opens GiftDialogFragment, whose event_gift_info_filled event stores
 * mGiftInfo and starts the purchase. The purchase-success event builds mRequest and posts
 * event_verify_gift_and_send_it, whose callback finishes with RESULT_OK on success or shows a
 * retry dialog on error. Each step reads fields set by the previous one, and those fields are kept
 * in saved state.
 */
package com.azoft.freeforlunch.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.azoft.events.Event;
import com.azoft.events.EventCallback;
import com.azoft.events.Events;
import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.data.Gift;
import com.azoft.freeforlunch.data.GiftInfo;
import com.azoft.freeforlunch.data.GiftsGroup;
import com.azoft.freeforlunch.data.UserProfile;
import com.azoft.freeforlunch.events.PurchaseEvent;
import com.azoft.freeforlunch.events.SendGiftEvent;
import com.azoft.freeforlunch.purchases.PurchaseManager;
import com.azoft.freeforlunch.server.requests.GiftPurchaseRequest;
import com.azoft.freeforlunch.ui.ServerErrorHandler;
import com.azoft.freeforlunch.ui.adapters.GiftsRecyclerViewAdapter;
import com.azoft.freeforlunch.ui.decoration.GiftsDecorator;
import com.azoft.freeforlunch.ui.dialogs.ErrorDialogFragment;
import com.azoft.freeforlunch.ui.dialogs.GiftDialogFragment;
import com.azoft.freeforlunch.utils.AnalyticsHelper;
import com.azoft.freeforlunch.utils.UserPreferences;
import com.mig35.injectorlib.utils.inject.InjectSavedState;
import com.mig35.injectorlib.utils.inject.InjectView;

import java.util.ArrayList;

public class GiftsListActivity extends BaseAuthActivity implements ErrorDialogFragment.OnClickListener {

    /**
     * Intent extra key for the id that is later passed to setToUser as the gift's recipient.
     */
    private static final String EXTRA_USER_ID = "GiftsListActivity.EXTRA_USER_ID";

    private static final String TAG_FRAGMENT_DIALOG = "GiftsListActivity.TAG_FRAGMENT_DIALOG";

    /**
     * Defaults to 0 when the extra is absent, and is read from the intent only when
     * savedInstanceState is null. Being saved state, it survives recreation without reading the
     * intent again.
     */
    @InjectSavedState
    private long mSenderId;

    /**
     * Cleared while server verification runs and set again when it finishes, so gift clicks open
     * no dialog during that time.
     */
    @InjectSavedState
    private boolean mClickEnabled = true;

    /**
     * Null until the list arrives from the server. Once set, recreation redraws from it instead of
     * requesting it again.
     */
    @InjectSavedState
    private ArrayList<GiftsGroup> mGiftsGroups;

    @InjectView(R.id.c_content)
    private LinearLayout mContentView;

    /**
     * Set when the dialog reports filled info. The purchase-success and verification handlers read
     * its gift id and comment afterwards, so they rely on it being set first.
     */
    @InjectSavedState
    private GiftInfo mGiftInfo;

    /**
     * Built after a successful store purchase and kept so that onRepeatClick can post exactly the
     * same verification again. It is also passed to saveNotSentGift with a flag that depends on
     * the outcome.
     */
    @InjectSavedState
    private GiftPurchaseRequest mRequest;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_gifts_list;
    }

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState, final UserProfile userProfile) {
        //Monitor prices for gifts
        monitorPricesForGifts();

        //On first start track events
        if (null == savedInstanceState) {
            //get sender id
            mSenderId = getIntent().getLongExtra(EXTRA_USER_ID, 0);

            //track event
            AnalyticsHelper.trackEvent(this, "tap_on_send_gift_button");
        }

        // Saved groups mean the list was already fetched before recreation, so only the views are
        // rebuilt.
        if (null == mGiftsGroups) {
            //start retrieving of gifts
            Events.create(R.id.event_get_gifts_list).data(getUserToken()).postTo(this);
        } else {
            //set retrieved gifts
            updateGiftsGroups(mGiftsGroups);
        }
    }

    /**
     * Requests prices for gifts if they are not loaded yet
     */
    private void monitorPricesForGifts() {
        // Prices are requested only while PurchaseManager holds none, so repeated starts do not
        // refetch them.
        if (PurchaseManager.getInstance().isEmptyPricesMap()) {
            PurchaseManager.getInstance().fillPrices(this);
        }
    }

    /**
     * Re adds gifts to content
     *
     * @param giftsGroups - groups of gifts
     */
    private void updateGiftsGroups(final ArrayList<GiftsGroup> giftsGroups) {
        //remove all views from content view
        mContentView.removeAllViews();

        // Each group becomes one inflated row appended to mContentView. The removeAllViews call
        // above keeps a redraw from duplicating rows.
        for (final GiftsGroup giftsGroup : giftsGroups) {
            createGroup(giftsGroup.getGifts());
        }
    }

    /**
     * Builds one row: a horizontal RecyclerView of the group's gifts plus a button that opens the
     * whole category.
     */
    private void createGroup(final ArrayList<Gift> gifts) {
        //create content
        final View content = getLayoutInflater().inflate(R.layout.item_gift_row, mContentView, false);

        //get recycler view
        final RecyclerView rv = (RecyclerView) content.findViewById(R.id.rv_id);

        //create optimization for performance
        rv.setHasFixedSize(true);

        //create horizontal scrolling for rows
        rv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        //add decorator for more comfortable displaying
        rv.addItemDecoration(new GiftsDecorator(this));

        //set adapter
        rv.setAdapter(new GiftsRecyclerViewAdapter(gifts));

        // The listener captures this group's gift list, so each row's button opens
        // ShowGiftsCategoryActivity with only its own gifts.
        content.findViewById(R.id.tv_show).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                startActivity(ShowGiftsCategoryActivity.getIntent(GiftsListActivity.this, gifts));
            }
        });

        //add content view
        mContentView.addView(content);
    }

    /**
     * Callback to handle result or error of gifts list receiving
     */
    @Events.Callback(R.id.event_get_gifts_list)
    private void onCallbackGetGiftsList(final EventCallback callback) {
        //handle result
        if (callback.isError()) {
            ServerErrorHandler.handleServerException(callback.getError(), this);
        } else if (callback.isResult()) {
            // The result is cast to a list of groups and stored before drawing, so a later
            // recreation can skip the request.
            mGiftsGroups = (ArrayList<GiftsGroup>) callback.getResult();
            //draw UI for gifts
            updateGiftsGroups(mGiftsGroups);
        }

        //display progress
        if (callback.isStarted()) {
            // Progress is keyed by the callback id as a string, so the matching hideProgress call
            // removes the same indicator.
            showProgress(String.valueOf(callback.getId()));
        } else if (callback.isFinished()) {
            hideProgress(String.valueOf(callback.getId()));
        }
    }

    /**
     * Receiver for adapter events
     */
    @Events.Receiver(keys = "GiftsRecyclerViewAdapter.EVENT_ON_GIFT_CLICKED")
    private void onReceiverGiftClicked(final Event event) {
        // Ignored while verification is in progress. Otherwise a GiftInfo wrapping the clicked
        // gift seeds the dialog.
        if (mClickEnabled) {
            //create first step info
            final GiftInfo giftInfo = new GiftInfo((Gift) event.getData());

            //track event
            AnalyticsHelper.trackSelectGiftEvent(this, giftInfo.getGift().getId());

            //show dialog
            showDialog(GiftDialogFragment.getInstance(giftInfo), TAG_FRAGMENT_DIALOG);
        }
    }

    /**
     * Receiver for gift info filled
     */
    @Events.Receiver(R.id.event_gift_info_filled)
    private void onGiftInfoFilled(final Event event) {
        // Stored because the purchase-success event carries only the purchase result. The gift and
        // comment needed for the server request come from here.
        mGiftInfo = (GiftInfo) event.getData();

        //track gift selection
        AnalyticsHelper.trackEvent(this, "select_gift");

        //start purchase process
        PurchaseManager.getInstance().purchaseGift(this, new PurchaseEvent(getUserProfile().getId(), mGiftInfo.getGift().getProductId(), R.id.event_gift_purchase_successful));
    }

    /**
     * Runs when PurchaseManager posts the success id given in the PurchaseEvent. It turns the
     * purchase result into a server request addressed to mSenderId.
     */
    @Events.Receiver(R.id.event_gift_purchase_successful)
    private void onSubscriptionSuccessful(final Event event) {
        final PurchaseEvent purchaseEvent = (PurchaseEvent) event.getData();
        //create request object for network verification purposes
        mRequest = PurchaseManager.getInstance().createGiftPurchaseRequest(purchaseEvent.getPurchaseResult());
        // Recipient, gift type and message complete the request built from the purchase result
        // before it is sent for verification.
        mRequest.setToUser(mSenderId);
        mRequest.setGiftType(mGiftInfo.getGift().getId());
        mRequest.setGiftMessage(mGiftInfo.getComment());

        //start verification on the server
        Events.create(R.id.event_verify_gift_and_send_it).data(new SendGiftEvent(getUserToken(), mRequest)).postTo(this);
    }

    @Events.Callback(R.id.event_verify_gift_and_send_it)
    private void onPurchaseVerificationStatus(final EventCallback callback) {
        //display error dialog
        if (callback.isError()) {
            // On error the request is stored with flag true, and on success with false. The error
            // dialog's repeat action resends the same request.
            UserPreferences.saveNotSentGift(mRequest, true);
            showDialog(ErrorDialogFragment.getInstance(ServerErrorHandler.getMessageFromException(callback.getError(), this)), TAG_FRAGMENT_DIALOG);
        } else if (callback.isResult()) {
            UserPreferences.saveNotSentGift(mRequest, false);

            //update friend profile
            Events.create(R.id.event_should_update_friend_profile).post();
            AnalyticsHelper.trackPurchase(this, mRequest.getProductId());

            //track gift sent
            AnalyticsHelper.trackGiftBoughtEvent(this, mGiftInfo.getGift().getId());

            //finish activity if purchase successful
            setResult(Activity.RESULT_OK);
            // RESULT_OK tells the caller the gift was verified and sent, after analytics and the
            // friend-profile refresh event.
            finish();
        }

        //display progress
        if (callback.isStarted()) {
            showProgress(String.valueOf(callback.getId()));
            // Clicks are blocked from start to finish of the verification, whatever its outcome.
            mClickEnabled = false;
        } else if (callback.isFinished()) {
            hideProgress(String.valueOf(callback.getId()));
            mClickEnabled = true;
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        //check if the result is for purchase flow
        if (!PurchaseManager.getInstance().handleResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRepeatClick() {
        // Reposts verification for the stored mRequest with the current user token, without a new
        // purchase.
        Events.create(R.id.event_verify_gift_and_send_it).data(new SendGiftEvent(getUserToken(), mRequest)).postTo(this);
    }

    /**
     * Builds the intent whose extra becomes mSenderId, the recipient of the gift.
     */
    public static Intent getActivityIntent(final Context context, final long userId) {
        return new Intent(context, GiftsListActivity.class).putExtra(EXTRA_USER_ID, userId);
    }
}
