/*
 * Asks a yes/no question about other join requests while a participant is being accepted. It
 * reports the answer as EVENT_REQUEST_ACCEPT_CLICKED, carrying a Data with that participant and a
 * block-others flag. The negative button posts blockOthers true. The positive button and
 * cancelling the dialog both go through sendYes, which posts false. Events go to the target
 * fragment if set, otherwise to the host activity.
 */
package com.azoft.freeforlunch.ui.dialogs;

import android.content.DialogInterface;
import android.view.View;

import com.azoft.events.Events;
import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.data.ParticipantUser;
import com.mig35.injectorlib.utils.inject.InjectSavedState;

public class AcceptMoreParticipantsAskDialogFragment extends ColorfulBaseDialog {

    public static final String EVENT_REQUEST_ACCEPT_CLICKED = "AcceptMoreParticipantsAskDialogFragment.EVENT_REQUEST_ACCEPT_CLICKED";

    @InjectSavedState
    private ParticipantUser mParticipantUser;

    @Override
    protected String getMessage() {
        return getString(R.string.dialog_text_do_you_want_other_join_requests);
    }

    @Override
    protected View.OnClickListener onPositiveClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendYes();
            }
        };
    }

    @Override
    protected View.OnClickListener onNegativeClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target fragment wins when set; the activity is the fallback.
                final Object target = getTargetFragment() != null ? getTargetFragment() : getActivity();
                Events.create(EVENT_REQUEST_ACCEPT_CLICKED).data(new Data(true, mParticipantUser)).postTo(target);
            }
        };
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Cancelling is treated like the positive answer, so a cancelled dialog still posts an
        // event with blockOthers false.
        sendYes();
    }

    private void sendYes() {
        final Object target = getTargetFragment() != null ? getTargetFragment() : getActivity();
        Events.create(EVENT_REQUEST_ACCEPT_CLICKED).data(new Data(false, mParticipantUser)).postTo(target);
    }

    /**
     * The participant is set only here; a dialog built with the plain constructor carries a null
     * participant in every event.
     */
    public static AcceptMoreParticipantsAskDialogFragment create(ParticipantUser participantUser) {
        final AcceptMoreParticipantsAskDialogFragment result = new AcceptMoreParticipantsAskDialogFragment();
        result.mParticipantUser = participantUser;
        return result;
    }

    /**
     * Event payload built once per answer: the participant plus whether other requests are to be
     * blocked.
     */
    public static class Data {

        private final boolean mBlockOthers;
        private final ParticipantUser mParticipantUser;

        public Data(boolean blockOthers, ParticipantUser participantUser) {
            mBlockOthers = blockOthers;
            mParticipantUser = participantUser;
        }

        public ParticipantUser getParticipantUser() {
            return mParticipantUser;
        }

        public boolean isBlockOthers() {
            return mBlockOthers;
        }
    }
}
