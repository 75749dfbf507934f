/*
 * Builds the details of a lunch for the screen that manages its participants: first the info
 * section, then the confirmed participants, and for a forward lunch also the pending join
 * requests. Confirmed rows always open a chat on tap, and allow likes only for a lunch that is not
 * forward and started before getDateForSayThanks. Each pending row has accept and reject buttons
 * that post the ParticipantUser to the fragment and disable both buttons of the row at once. The
 * caller's mProcessedPendingParticipants list decides which pending rows start disabled, both when
 * built and when onContentChanged refreshes them.
 */
package com.azoft.freeforlunch.ui.components;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alexvasilkov.android.commons.texts.Fonts;
import com.azoft.events.Events;
import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.data.LunchDetailsResult;
import com.azoft.freeforlunch.data.ParticipantUser;
import com.azoft.freeforlunch.ui.fragments.LunchDetailsFragment;
import com.azoft.freeforlunch.utils.GeneralUtils;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import net.time4j.PlainTimestamp;

public final class MyLunchDetailsBuilder extends LunchDetailsBuilder {

    /**
     * Both request events carry the ParticipantUser itself as data, not its id.
     */
    public static final String EVENT_REQUEST_REJECT_CLICKED = "MyLunchDetailsBuilder.EVENT_REQUEST_REJECT_CLICKED";
    public static final String EVENT_REQUEST_ACCEPT_CLICKED = "MyLunchDetailsBuilder.EVENT_REQUEST_ACCEPT_CLICKED";

    /**
     * Ignores a tap on a disabled button. Otherwise it disables the row's buttons before posting,
     * so the request goes out at most once while the row stays disabled. The button's direct
     * parent must contain both iv_accept and iv_reject.
     */
    private final View.OnClickListener mAcceptParticipantClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.isEnabled()) {
                final Object holder = v.getTag(R.id.holder);
                if (holder instanceof ParticipantUser) {
                    updatePendingParticipantState((View) v.getParent(), false);
                    Events.create(EVENT_REQUEST_ACCEPT_CLICKED).data(holder).postTo(mLunchDetailsFragment);
                }
            }
        }
    };
    private final View.OnClickListener mRejectParticipantClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.isEnabled()) {
                final Object holder = v.getTag(R.id.holder);
                if (holder instanceof ParticipantUser) {
                    updatePendingParticipantState((View) v.getParent(), false);
                    Events.create(EVENT_REQUEST_REJECT_CLICKED).data(holder).postTo(mLunchDetailsFragment);
                }
            }
        }
    };

    /**
     * Opens the chat for this lunch with the tapped participant, using the row's tag.
     */
    private final View.OnClickListener mParticipantChatListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Object holder = v.getTag(R.id.holder);
            if (holder instanceof ParticipantUser) {
                openLunchChatActivity(((ParticipantUser) holder).getId());
            }
        }
    };

    /**
     * Held by reference and only read with contains, which relies on ParticipantUser.equals.
     * Entries the caller adds later take effect on the next build or onContentChanged.
     */
    private final List<ParticipantUser> mProcessedPendingParticipants;

    public MyLunchDetailsBuilder(final View rootView, final List<ParticipantUser> processedPendingParticipants,
                                 final LunchDetailsFragment lunchDetailsFragment, final long lunchId, final boolean lunchForward) {
        super(rootView, lunchDetailsFragment, lunchId, lunchForward);

        mProcessedPendingParticipants = processedPendingParticipants;
    }

    @Override
    public void buildInner(final LunchDetailsResult lunchResult) {
        buildLunchInfoView(lunchResult);
        buildParticipants(lunchResult);
    }

    /**
     * After the base refresh, enables each pending row whose participant is not in the processed
     * list and disables the rest. Separator children have no tag and are skipped.
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        final ViewGroup pendingContainer = (ViewGroup) mDetailsContainerView.findViewById(R.id.c_pending_participants_container);
        if (null != pendingContainer) {
            for (int index = 0; index < pendingContainer.getChildCount(); ++index) {
                final View childView = pendingContainer.getChildAt(index);
                final Object holder = childView.getTag(R.id.holder);
                if (holder instanceof ParticipantUser) {
                    updatePendingParticipantState(childView, !mProcessedPendingParticipants.contains(holder));
                }
            }
        }
    }

    private void buildPendingParticipantsInfoView(final Collection<ParticipantUser> pendingParticipants) {
        if ((null != pendingParticipants) && !pendingParticipants.isEmpty()) {
            final View resultView = mLayoutInflater.inflate(R.layout.item_lunch_details_participants, mDetailsContainerView, false);
            mDetailsContainerView.addView(resultView);

            final TextView titleView = (TextView) resultView.findViewById(R.id.tv_participants_title);
            titleView.setText((1 < pendingParticipants.size()) ? R.string.text_lunch_join_requests : R.string.text_lunch_join_request);

            final ViewGroup participantsContainer = (ViewGroup) resultView.findViewById(R.id.c_participants);
            // The new id lets onContentChanged find this container apart from the confirmed
            // section, which also uses c_participants.
            participantsContainer.setId(R.id.c_pending_participants_container);

            for (final Iterator<ParticipantUser> iterator = pendingParticipants.iterator(); iterator.hasNext(); ) {
                final ParticipantUser participant = iterator.next();
                final View userDetailsView = buildUserDetailsView(R.layout.item_lunch_participant_request, participantsContainer, participant);

                final View acceptView = userDetailsView.findViewById(R.id.iv_accept);
                acceptView.setTag(R.id.holder, participant);
                acceptView.setOnClickListener(mAcceptParticipantClickListener);
                acceptView.setVisibility(View.VISIBLE);

                final View rejectView = userDetailsView.findViewById(R.id.iv_reject);
                rejectView.setTag(R.id.holder, participant);
                rejectView.setOnClickListener(mRejectParticipantClickListener);
                rejectView.setVisibility(View.VISIBLE);

                // Rows for participants already in the processed list start with both buttons
                // disabled.
                updatePendingParticipantState(userDetailsView, !mProcessedPendingParticipants.contains(participant));

                participantsContainer.addView(userDetailsView);
                if (iterator.hasNext()) {
                    // we have next item
                    mLayoutInflater.inflate(R.layout.item_lunch_participant_separator, participantsContainer, true);
                }
            }

            Fonts.apply(resultView);
        }
    }

    private void updatePendingParticipantState(final View parent, final boolean enabled) {
        parent.findViewById(R.id.iv_accept).setEnabled(enabled);
        parent.findViewById(R.id.iv_reject).setEnabled(enabled);
    }

    /**
     * A forward lunch never allows likes and adds the pending section after the confirmed
     * participants. Any other lunch allows likes only if it started before getDateForSayThanks.
     */
    private void buildParticipants(final LunchDetailsResult lunchResult) {
        final boolean opportunitySetLike;
        if (mLunchForward) {
            opportunitySetLike = false;
        } else {
            final PlainTimestamp dateForSayThanks = GeneralUtils.getDateForSayThanks();
            opportunitySetLike = lunchResult.getLunch().getStartDate().isBefore(dateForSayThanks);
        }

        buildParticipantsInfoView(lunchResult.getParticipants(), mParticipantChatListener, opportunitySetLike);
        if (mLunchForward) {
            buildPendingParticipantsInfoView(lunchResult.getPendingParticipants());
        }
    }
}
