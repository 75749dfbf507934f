/*
 * Renders details for another user's lunch that the viewer has not joined: owner avatar, lunch
 * info and a connect button. The button is added only when the lunch grants join permission and
 * the builder is in forward mode. Tapping the button while enabled posts
 * EVENT_REQUEST_CONNECT_CLICKED to the fragment. The fragment toggles the button through
 * setConnectButtonEnable, whose stored flag is reapplied each time onContentChanged runs.
 */
package com.azoft.freeforlunch.ui.components;

import android.view.View;

import com.azoft.events.Events;
import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.data.LunchDetailsResult;
import com.azoft.freeforlunch.ui.fragments.LunchDetailsFragment;

public final class OtherLunchDetailsBuilder extends LunchDetailsBuilder {

    public static final String EVENT_REQUEST_CONNECT_CLICKED = "OtherLunchDetailsBuilder.EVENT_REQUEST_CONNECT_CLICKED";

    private final View.OnClickListener mConnectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A disabled button posts nothing, even if a click reaches this listener.
            if (v.isEnabled()) {
                Events.create(EVENT_REQUEST_CONNECT_CLICKED).postTo(mLunchDetailsFragment);
            }
        }
    };
    /**
     * Starts true; kept as a field so the state can be applied whenever onContentChanged looks the
     * button up again.
     */
    private boolean mConnectEnable = true;


    public OtherLunchDetailsBuilder(View loadView, final LunchDetailsFragment lunchDetailsFragment, long lunchId, boolean isForward) {
        super(loadView, lunchDetailsFragment, lunchId, isForward);
    }

    @Override
    public void buildInner(final LunchDetailsResult lunchDetails) {
        buildAvatarData(lunchDetails.getLunch().getOwnerUser());
        buildLunchInfoView(lunchDetails);
        buildConnectButton(lunchDetails);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // The lookup returns null when the button was never added (no join permission or not
        // forward), so the null check is needed.
        final View v = mDetailsContainerView.findViewById(R.id.b_connect);
        if (v != null) {
            v.setEnabled(mConnectEnable);
        }
    }

    private void buildConnectButton(final LunchDetailsResult result) {
        final View resultView = mLayoutInflater.inflate(R.layout.item_lunch_other_connect_button, mDetailsContainerView, false);
        // When either condition fails, the inflated view is marked GONE and never added to the
        // container.
        if (result.getLunch().isJoinPermission() && mLunchForward) {
            resultView.setVisibility(View.VISIBLE);
            final View btn = resultView.findViewById(R.id.b_connect);
            btn.setOnClickListener(mConnectClickListener);
            mDetailsContainerView.addView(resultView);
        } else {
            resultView.setVisibility(View.GONE);
        }
    }

    public void setConnectButtonEnable(final boolean enable) {
        mConnectEnable = enable;
        onContentChanged();
    }
}
