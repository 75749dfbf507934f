/*
 * Renders the details screen for a lunch owned by someone else in which the viewer has been
 * accepted. After the shared lunch info, it appends an owner section and then the participant
 * list. The owner row shows a new-message badge and opens the lunch chat for the owner's id when
 * tapped. For lunches that started before the thanks cutoff, and only outside forward mode, the
 * row also shows either an already-liked marker or a like control wired to the inherited
 * mUserLikeListener. Both listeners find the User they act on through the R.id.holder view tag.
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
import com.azoft.freeforlunch.utils.GeneralUtils;

import net.time4j.PlainTimestamp;

public final class OtherLunchAcceptedDetailsBuilder extends LunchDetailsBuilder {

    /**
     * Reads the User stored under the R.id.holder tag of the tapped view, so any other tag value,
     * or no tag, makes the tap do nothing.
     */
    private final View.OnClickListener mLunchOwnerChatListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            final Object tag = v.getTag(R.id.holder);
            if (tag instanceof User) {
                openLunchChatActivity(((User) tag).getId());
            }
        }
    };

    public OtherLunchAcceptedDetailsBuilder(final View loadView, final LunchDetailsFragment lunchDetailsFragment, final long lunchId, final boolean isForward) {
        super(loadView, lunchDetailsFragment, lunchId, isForward);
    }

    @Override
    protected void buildInner(final LunchDetailsResult lunchDetails) {
        // Each step appends to mDetailsContainerView, so this call order is the on-screen order:
        // lunch info above the owner section and participants.
        buildLunchInfoView(lunchDetails);
        buildParticipants(lunchDetails);
    }

    private void buildAuthorInfoView(final User ownerUser, final int newMessagesCount, boolean mOpportunitySetLike) {
        // Inflated without attaching, then added right away, so the section is placed at the end
        // of the container before its contents are filled.
        final View resultView = mLayoutInflater.inflate(R.layout.item_lunch_details_participants, mDetailsContainerView, false);
        mDetailsContainerView.addView(resultView);

        final TextView titleTextView = (TextView) resultView.findViewById(R.id.tv_participants_title);
        titleTextView.setText(R.string.text_lunch_owner_user);

        final ViewGroup participantsContainer = (ViewGroup) resultView.findViewById(R.id.c_participants);
        final View participantView = buildUserDetailsView(R.layout.item_lunch_participant_request, participantsContainer, ownerUser);
        participantView.setOnClickListener(mLunchOwnerChatListener);

        final TextView requestsCountTextView = (TextView) participantView.findViewById(R.id.tv_request_count_id);
        // A zero count leaves the badge at its layout default; any other count, for example 3,
        // makes it visible with the text "3".
        if (0 != newMessagesCount) {
            requestsCountTextView.setVisibility(View.VISIBLE);
            requestsCountTextView.setText(String.valueOf(newMessagesCount));
        }
        if (mOpportunitySetLike) {
            final View lintContainer = participantView.findViewById(R.id.ll_like_container);
            lintContainer.setVisibility(View.VISIBLE);

            // An owner already liked gets a read-only marker; otherwise the like control carries
            // the owner under R.id.holder so mUserLikeListener knows whom to like.
            if (ownerUser.isLiked()) {
                final View wasLikeTV = lintContainer.findViewById(R.id.ll_was_like);
                wasLikeTV.setVisibility(View.VISIBLE);
            } else {
                final View setLikeContainer = participantView.findViewById(R.id.ll_set_like);
                setLikeContainer.setVisibility(View.VISIBLE);
                setLikeContainer.setTag(R.id.holder, ownerUser);
                setLikeContainer.setOnClickListener(mUserLikeListener);
            }

        }
        participantsContainer.addView(participantView);

        // Fonts are applied after the row is added, so the whole section, including the
        // participant row, is covered.
        Fonts.apply(resultView);
    }

    private void buildParticipants(final LunchDetailsResult lunchDetails) {
        boolean opportunityToLike = false;
        // Liking is offered only when not in forward mode and the start is strictly before the
        // cutoff, because isBefore is strict; with a 13:00 cutoff, a 12:00 start qualifies and a
        // 13:00 start does not.
        if (!mLunchForward) {
            final PlainTimestamp before = GeneralUtils.getDateForSayThanks();
            if (lunchDetails.getLunch().getStartDate().isBefore(before)) {
                opportunityToLike = true;
            }
        }
        buildAuthorInfoView(
                lunchDetails.getLunch().getOwnerUser(),
                lunchDetails.getNewMessagesCount(),
                opportunityToLike
        );
        // The participant list is built after the owner section, so it appears below it.
        buildParticipantsInfoView(lunchDetails.getParticipants(), null, false);
    }
}
