/*
 * Renders details of a personal lunch invitation: owner avatar, lunch info and, only in forward
 * mode, accept and decline buttons. A tap on an enabled button posts
 * EVENT_REQUEST_ACCEPT_PERSONAL_LUNCH or EVENT_REQUEST_REJECT_PERSONAL_LUNCH to the fragment. The
 * fragment enables or disables both buttons together through setConnectButtonEnable. That flag is
 * stored and applied in onContentChanged.
 */
package com.azoft.freeforlunch.ui.components;

import android.view.View;

import com.azoft.events.Events;
import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.data.LunchDetailsResult;
import com.azoft.freeforlunch.ui.fragments.LunchDetailsFragment;

public class PersonalLunchDetailsBuilder extends LunchDetailsBuilder {

    public static final String EVENT_REQUEST_ACCEPT_PERSONAL_LUNCH = "PersonalLunchDetailsBuilder.EVENT_REQUEST_ACCEPT_PERSONAL_LUNCH";
    public static final String EVENT_REQUEST_REJECT_PERSONAL_LUNCH = "PersonalLunchDetailsBuilder.EVENT_REQUEST_REJECT_PERSONAL_LUNCH";

    private final View.OnClickListener mAcceptClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.isEnabled()) {
                Events.create(EVENT_REQUEST_ACCEPT_PERSONAL_LUNCH).postTo(mLunchDetailsFragment);
            }
        }
    };
    private final View.OnClickListener mDeclineClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.isEnabled()) {
                Events.create(EVENT_REQUEST_REJECT_PERSONAL_LUNCH).postTo(mLunchDetailsFragment);
            }
        }
    };

    /**
     * A single flag covers both buttons; it starts true.
     */
    private boolean mConnectEnable = true;


    public PersonalLunchDetailsBuilder(View loadView, final LunchDetailsFragment lunchDetailsFragment, long lunchId, boolean isForward) {
        super(loadView, lunchDetailsFragment, lunchId, isForward);
    }

    @Override
    protected void buildInner(final LunchDetailsResult lunchDetails) {
        buildAvatarData(lunchDetails.getLunch().getOwnerUser());
        buildLunchInfoView(lunchDetails);
        buildConnectButton();
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        final View acceptView = mDetailsContainerView.findViewById(R.id.b_accept_personal);
        final View declinetView = mDetailsContainerView.findViewById(R.id.b_decline_personal);

        // Both buttons come from one inflated layout, so they are present together or not at all;
        // outside forward mode neither is found and nothing changes.
        if (acceptView != null && declinetView != null) {
            acceptView.setEnabled(mConnectEnable);
            declinetView.setEnabled(mConnectEnable);
        }
    }

    private void buildConnectButton() {
        // Outside forward mode nothing is inflated, so the invitation cannot be answered from this
        // screen.
        if (mLunchForward) {
            final View resultView = mLayoutInflater.inflate(R.layout.item_lunch_personal_connect_buttons, mDetailsContainerView, false);

            final View acceptBtn = resultView.findViewById(R.id.b_accept_personal);
            final View declineBtn = resultView.findViewById(R.id.b_decline_personal);
            acceptBtn.setOnClickListener(mAcceptClickListener);
            declineBtn.setOnClickListener(mDeclineClickListener);

            mDetailsContainerView.addView(resultView);
        }
    }

    /**
     * The flag is stored before onContentChanged runs, so the same path that runs after content
     * changes applies it now.
     */
    public void setConnectButtonEnable(final boolean enable) {
        mConnectEnable = enable;
        onContentChanged();
    }
}
