/*
 * Renders details for another user's lunch where the viewer's join request is still pending: lunch
 * info followed by an owner section. Unlike the accepted variant, the owner row gets no click
 * listener, message badge or like controls. It only shows the pending-request label.
 */
package com.azoft.freeforlunch.ui.components;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alexvasilkov.android.commons.texts.Fonts;
import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.data.LunchDetailsResult;
import com.azoft.freeforlunch.data.User;
import com.azoft.freeforlunch.ui.fragments.LunchDetailsFragment;

public final class OtherLunchWaitingDetailsBuilder extends LunchDetailsBuilder {

    public OtherLunchWaitingDetailsBuilder(View loadView, final LunchDetailsFragment lunchDetailsFragment, long lunchId, boolean isForward) {
        super(loadView, lunchDetailsFragment, lunchId, isForward);
    }

    @Override
    public void buildInner(final LunchDetailsResult lunchDetails) {
        buildLunchInfoView(lunchDetails);
        buildAuthorInfoView(lunchDetails.getLunch().getOwnerUser());
    }

    private void buildAuthorInfoView(final User ownerUser) {
        final View resultView = mLayoutInflater.inflate(R.layout.item_lunch_details_participants, mDetailsContainerView, false);
        // Added before being filled; because buildInner adds lunch info first, this section lands
        // below it.
        mDetailsContainerView.addView(resultView);

        final TextView titleTextView = (TextView) resultView.findViewById(R.id.tv_participants_title);
        titleTextView.setText(R.string.text_lunch_owner_user);

        final ViewGroup participantsContainer = (ViewGroup) resultView.findViewById(R.id.c_participants);
        final View participantView = buildUserDetailsView(R.layout.item_lunch_participant_request, participantsContainer, ownerUser);

        // Only the pending label is switched on; the row layout's other optional parts stay at
        // their defaults.
        participantView.findViewById(R.id.tv_pending_request).setVisibility(View.VISIBLE);

        participantsContainer.addView(participantView);

        // Runs after the row is added so its text is covered too.
        Fonts.apply(resultView);
    }
}
