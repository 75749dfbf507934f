/*
 * Shows the details of one lunch. It requests the details by id through an event, then picks a
 * view builder by the user's relation to the lunch and builds the screen from the result. Clicks
 * from the builders and dialogs arrive as keyed events and start server events. Their callbacks
 * drive the progress indicator, edit the loaded details in place and rebuild the screen through
 * setLunchDetails. The lunch id, the details and the upcoming flag are kept in saved state, so a
 * re-created view is rebuilt without a new request. A local broadcast receiver, registered only
 * while resumed, lets push messages reload or close the screen.
 */
package com.azoft.freeforlunch.ui.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.azoft.events.Event;
import com.azoft.events.EventCallback;
import com.azoft.events.Events;
import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.data.DrawerItem;
import com.azoft.freeforlunch.data.Lunch;
import com.azoft.freeforlunch.data.LunchAcceptStatus;
import com.azoft.freeforlunch.data.LunchDetailsResult;
import com.azoft.freeforlunch.data.ParticipantUser;
import com.azoft.freeforlunch.data.UserProfile;
import com.azoft.freeforlunch.events.ChangePendingParticipantAcceptStatusEvent;
import com.azoft.freeforlunch.events.CreateLunchJoinRequestEvent;
import com.azoft.freeforlunch.events.GetCounterEvent;
import com.azoft.freeforlunch.events.LunchDetailsEvent;
import com.azoft.freeforlunch.events.MyLunchesEvent;
import com.azoft.freeforlunch.events.SendStatusForPersonalLunchEvent;
import com.azoft.freeforlunch.events.SetLikeEvent;
import com.azoft.freeforlunch.server.exceptions.InternalServerException;
import com.azoft.freeforlunch.ui.ServerErrorHandler;
import com.azoft.freeforlunch.ui.activities.MainActivity;
import com.azoft.freeforlunch.ui.components.LunchDetailsBuilder;
import com.azoft.freeforlunch.ui.components.MyLunchDetailsBuilder;
import com.azoft.freeforlunch.ui.components.OtherLunchAcceptedDetailsBuilder;
import com.azoft.freeforlunch.ui.components.OtherLunchDetailsBuilder;
import com.azoft.freeforlunch.ui.components.OtherLunchWaitingDetailsBuilder;
import com.azoft.freeforlunch.ui.components.PersonalLunchDetailsBuilder;
import com.azoft.freeforlunch.ui.dialogs.AcceptMoreParticipantsAskDialogFragment;
import com.azoft.freeforlunch.ui.dialogs.CanceledLunchDialogFragment;
import com.azoft.freeforlunch.ui.dialogs.InfoRequestsDialogFragment;
import com.azoft.freeforlunch.ui.dialogs.RemovingLunchDialogFragment;
import com.azoft.freeforlunch.utils.GeneralUtils;
import com.azoft.freeforlunch.utils.RatingHelper;
import com.azoft.freeforlunch.utils.UserPreferences;
import com.mig35.injectorlib.utils.inject.InjectSavedState;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.time4j.PlainTimestamp;

/**
 * Create instances through createInstance so that mLunchId is set before onViewCreated sends its
 * first request; a fragment built with the bare constructor would request id 0.
 */
public class LunchDetailsFragment extends BaseAuthFragment {


    //parcelable state
    @InjectSavedState
    private long mLunchId;
    /**
     * Null until the first details result arrives. When it is non-null on view re-creation, the
     * screen is rebuilt from it with no server call. Several handlers edit this object in place
     * and then call setLunchDetails to redraw.
     */
    @InjectSavedState
    private LunchDetailsResult mLunchDetails;
    /**
     * Computed once from the first loaded start time and kept across rebuilds and saved state, so
     * the upcoming flag passed to every builder does not change while the screen is open, even
     * after the start time passes.
     */
    @InjectSavedState
    private ForwardLunch mForwardLunch;

    //consts
    public static final int REQUEST_CODE_LUNCH_CHAT = 124;

    //data
    private final List<ParticipantUser> mProcessedPendingParticipants = new ArrayList<ParticipantUser>();
    //ui
    private LunchDetailsBuilder mLunchDetailsBuilder;

    /**
     * The options menu is enabled here so onCreateOptionsMenu runs; its items depend on the lunch
     * type, which is only known after loading.
     */
    public LunchDetailsFragment() {
        setHasOptionsMenu(true);
        setMenuVisibility(true);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_lunch_details;
    }

    @Override
    public void onViewCreated(final View layoutView, final Bundle savedState) {
        super.onViewCreated(layoutView, savedState);
        // On first show there is no data, so a request is sent; after re-creation the restored
        // details are drawn directly.
        if (null == mLunchDetails) {
            requestLunchDetails();
        } else {
            setLunchDetails(mLunchDetails);
        }
    }

    private void requestLunchDetails() {
        // Posted to this fragment, so the started, result, error and finished stages all arrive at
        // onLunchDetailCallback.
        Events.create(R.id.event_lunch_details)
                .data(new LunchDetailsEvent(getUserToken(), mLunchId))
                .single()
                .postTo(this);
    }

    /**
     * Every refresh, from the server or after a local edit, passes through here. It stores the
     * details, builds a new builder for the current type and builds the whole view, so no builder
     * state carries over between refreshes.
     */
    private void setLunchDetails(final LunchDetailsResult lunchDetails) {
        mLunchDetails = lunchDetails;
        // remove old
        mLunchDetailsBuilder = null;
        // generate new forward status
        if (null == mForwardLunch) {
            // Only the first call sets the flag; later calls keep the existing one even if the
            // start date in the new details differs.
            mForwardLunch = new ForwardLunch(lunchDetails.getLunch().getStartDate());
        }
        // select ui builder
        switch (lunchDetails.getLunch().getType()) {
            // Only the owner's builder gets mProcessedPendingParticipants, the shared list of
            // pending participants whose status change is in flight.
            case OWNER:
                mLunchDetailsBuilder = new MyLunchDetailsBuilder(getView(), mProcessedPendingParticipants, this, mLunchId, mForwardLunch.isForward());
                break;
            case PARTICIPANT:
                mLunchDetailsBuilder = new OtherLunchAcceptedDetailsBuilder(getView(), this, mLunchId, mForwardLunch.isForward());
                break;
            case PENDING:
                mLunchDetailsBuilder = new OtherLunchWaitingDetailsBuilder(getView(), this, mLunchId, mForwardLunch.isForward());
                break;
            default:
                // Any other type is split by the invitation flag: a private invitation gets the
                // builder with accept and reject buttons, otherwise the builder with the join
                // request button.
                if (lunchDetails.getLunch().isPrivateInvitation()) {
                    mLunchDetailsBuilder = new PersonalLunchDetailsBuilder(getView(), this, mLunchId, mForwardLunch.isForward());
                } else {
                    mLunchDetailsBuilder = new OtherLunchDetailsBuilder(getView(), this, mLunchId, mForwardLunch.isForward());
                }
                break;
        }
        // build ui
        mLunchDetailsBuilder.build(lunchDetails);
        // update balance
        updateBalance();
        // refresh menu
        getActivity().invalidateOptionsMenu();
    }

    /**
     * Runs on every rebuild and saves the current user profile to preferences.
     */
    private void updateBalance() {
        final UserProfile profile = getUserProfile();
        // save profile locally
        UserPreferences.saveUserProfile(profile);
    }

    @Events.Callback(R.id.event_lunch_details)
    private void onLunchDetailCallback(final EventCallback eventCallback) {
        // Each callback here has the same shape: started shows a progress keyed by the event id,
        // finished hides the same key, and result and error are handled between them.
        if (eventCallback.isStarted()) {
            showProgress(String.valueOf(eventCallback.getId()));
        } else if (eventCallback.isResult()) {
            setLunchDetails((LunchDetailsResult) eventCallback.getResult());
        } else if (eventCallback.isError()) {
            // A deleted lunch cannot be shown, so the server message is shown as a toast, the main
            // activity is opened on the my lunches item and this activity is closed.
            if (eventCallback.getError() instanceof InternalServerException
                    && ((InternalServerException) eventCallback.getError()).isObjectDeleted()) {
                showToast(((InternalServerException) eventCallback.getError()).getMessage());

                final Intent startMain = new Intent(getActivity(), MainActivity.class);
                startMain.putExtra("com.azoft.freeforlunch.ui.PushHandler.EXTRA_DATA_MENU_TYPE_KEY", DrawerItem.MY_LUNCHES);
                // CLEAR_TOP with SINGLE_TOP hands the intent to an existing MainActivity instead
                // of stacking a new one above it.
                startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_FROM_BACKGROUND);
                startActivity(startMain);
                getActivity().finish();
            } else {
                ServerErrorHandler.handleServerException(eventCallback.getError(), getActivity());
            }
        } else if (eventCallback.isFinished()) {
            hideProgress(String.valueOf(eventCallback.getId()));
        }
    }

    /**
     * Redraws the current builder after mProcessedPendingParticipants changes; before the first
     * result there is no builder and nothing happens.
     */
    private void onDataUpdated() {
        if (null != mLunchDetailsBuilder) {
            mLunchDetailsBuilder.onContentChanged();
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The menu stays empty until details load. OWNER gets the remove item, PARTICIPANT gets
        // the cancel item, and other types get none. invalidateOptionsMenu in setLunchDetails
        // rebuilds it after each refresh.
        if (null != mLunchDetails) {
            if (Lunch.LunchType.OWNER == mLunchDetails.getLunch().getType()) {
                inflater.inflate(R.menu.menu_remove_lunch, menu);
            }
            if (Lunch.LunchType.PARTICIPANT == mLunchDetails.getLunch().getType()) {
                inflater.inflate(R.menu.menu_cancel_lunch, menu);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // True for the two items handled here; any other item is passed to the superclass.
        boolean result = true;
        if (R.id.menu_remove_id == item.getItemId()) {
            showDialog(RemovingLunchDialogFragment.newInstance(mLunchId, getUserToken()));
        } else if (R.id.menu_cancel_id == item.getItemId()) {
            showDialog(CanceledLunchDialogFragment.newInstance(mLunchId, getUserToken()));
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Events.Callback(R.id.event_delete_lunch)
    private void onEventDelete(final EventCallback eventCallback) {
        if (eventCallback.isStarted()) {
            showProgress(String.valueOf(eventCallback.getId()));
        } else if (eventCallback.isResult()) {
            // After a successful delete, a map update event is posted with the lunch id, and
            // RESULT_OK tells the caller that the lunch changed before this screen closes.
            Events.create(R.id.event_remove_lunch_on_map)
                    .data(mLunchId)
                    .post();
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        } else if (eventCallback.isError()) {
            ServerErrorHandler.handleServerException(eventCallback.getError(), getActivity());
        } else if (eventCallback.isFinished()) {
            hideProgress(String.valueOf(eventCallback.getId()));
        }
    }

    @Events.Callback(R.id.event_cancel_lunch)
    private void onEventCancel(final EventCallback eventCallback) {
        if (eventCallback.isStarted()) {
            showProgress(String.valueOf(eventCallback.getId()));
        } else if (eventCallback.isResult()) {
            // A successful cancel also returns RESULT_OK and closes the screen.
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        } else if (eventCallback.isError()) {
            ServerErrorHandler.handleServerException(eventCallback.getError(), getActivity());
        } else if (eventCallback.isFinished()) {
            hideProgress(String.valueOf(eventCallback.getId()));
        }
    }

    /**
     * Runs in three stages. Started marks the participants as processed: all pending ones for
     * ACCEPTED_BLOCK_OTHERS, otherwise just the one. Result moves the participant and redraws.
     * Finished removes the marks made at started. Example: pending A, B, C and accepting A with
     * block others. Started marks A, B and C, result adds A to the participants and empties the
     * pending list, and finished clears the marks.
     */
    @Events.Callback(R.id.event_lunch_pending_participant_status_change)
    private void onPendingParticipantStatusChanged(final EventCallback eventCallback) {
        if (eventCallback.isStarted()) {
            showProgress(String.valueOf(eventCallback.getId()));
            final ChangePendingParticipantAcceptStatusEvent data = (ChangePendingParticipantAcceptStatusEvent) eventCallback.getEvent().getData();
            if (LunchAcceptStatus.ACCEPTED_BLOCK_OTHERS == data.getLunchAcceptStatus()) {
                // Needs mLunchDetails to be loaded; the accept and reject buttons come from a
                // builder that exists only after a result.
                mProcessedPendingParticipants.addAll(mLunchDetails.getPendingParticipants());
            } else {
                mProcessedPendingParticipants.add(data.getPendingParticipant());
            }
            onDataUpdated();
        } else if (eventCallback.isResult()) {
            final ChangePendingParticipantAcceptStatusEvent data = (ChangePendingParticipantAcceptStatusEvent) eventCallback.getEvent().getData();
            if (LunchAcceptStatus.ACCEPTED == data.getLunchAcceptStatus()
                    || LunchAcceptStatus.ACCEPTED_BLOCK_OTHERS == data.getLunchAcceptStatus()) {
                // Both accept variants add the participant to the accepted list; REJECTED only
                // removes it from pending.
                mLunchDetails.getParticipants().add(data.getPendingParticipant());
            }
            if (LunchAcceptStatus.ACCEPTED_BLOCK_OTHERS == data.getLunchAcceptStatus()) {
                mLunchDetails.getPendingParticipants().clear();
            } else {
                mLunchDetails.getPendingParticipants().remove(data.getPendingParticipant());
            }
            // refresh counter
            Events.create(R.id.event_get_counter)
                    .data(new GetCounterEvent(getUserToken()))
                    .post();
            // refresh ui
            setLunchDetails(mLunchDetails);
        } else if (eventCallback.isError()) {
            ServerErrorHandler.handleServerException(eventCallback.getError(), getActivity());
        } else if (eventCallback.isFinished()) {
            hideProgress(String.valueOf(eventCallback.getId()));
            final ChangePendingParticipantAcceptStatusEvent data = (ChangePendingParticipantAcceptStatusEvent) eventCallback.getEvent().getData();
            if (LunchAcceptStatus.ACCEPTED_BLOCK_OTHERS == data.getLunchAcceptStatus()) {
                mProcessedPendingParticipants.clear();
            } else {
                mProcessedPendingParticipants.remove(data.getPendingParticipant());
            }
            onDataUpdated();
        }
    }

    /**
     * Sends the new status for one pending participant; the stages are handled by
     * onPendingParticipantStatusChanged.
     */
    private void changePendingParticipantStatus(final ParticipantUser participant, final LunchAcceptStatus lunchAcceptStatus) {
        Events.create(R.id.event_lunch_pending_participant_status_change)
                .data(new ChangePendingParticipantAcceptStatusEvent(getUserToken(), participant, lunchAcceptStatus))
                .postTo(this);
    }

    @Events.Receiver(keys = "MyLunchDetailsBuilder.EVENT_REQUEST_ACCEPT_CLICKED")
    private void onParticipantAcceptClicked(final Event event) {
        // Accepting opens a dialog first; its answer decides between a plain accept and accepting
        // while blocking the other pending requests.
        showDialog(AcceptMoreParticipantsAskDialogFragment.create((ParticipantUser) event.getData()));
    }

    @Events.Receiver(keys = "AcceptMoreParticipantsAskDialogFragment.EVENT_REQUEST_ACCEPT_CLICKED")
    private void onParticipantAcceptFromDialogClicked(final Event event) {
        final AcceptMoreParticipantsAskDialogFragment.Data data = (AcceptMoreParticipantsAskDialogFragment.Data) event.getData();
        // isBlockOthers picks ACCEPTED_BLOCK_OTHERS, which makes the result stage clear the whole
        // pending list.
        changePendingParticipantStatus(data.getParticipantUser(), data.isBlockOthers() ? LunchAcceptStatus.ACCEPTED_BLOCK_OTHERS : LunchAcceptStatus.ACCEPTED);
        RatingHelper.activateEstimatedDialog(this);
    }

    @Events.Receiver(keys = "MyLunchDetailsBuilder.EVENT_REQUEST_REJECT_CLICKED")
    private void onParticipantRejectClicked(final Event event) {
        // Rejecting needs no dialog and sends REJECTED at once.
        changePendingParticipantStatus((ParticipantUser) event.getData(), LunchAcceptStatus.REJECTED);
    }

    @Events.Receiver(keys = "OtherLunchDetailsBuilder.EVENT_REQUEST_CONNECT_CLICKED")
    private void onLunchJoinRequestClicked(final Event event) {
        // A join request starts with an info dialog; only its positive button sends the request.
        showDialog(InfoRequestsDialogFragment.create());
    }

    private int getBalance() {
        // Sum of the two request balance counts in the lunch's user balance.
        return mLunchDetails.getLunch().getUserBalance().getBalanceReq() + mLunchDetails.getLunch().getUserBalance().getBalanceFreeReq();
    }

    @Events.Receiver(keys = "InfoRequestsDialogFragment.EVENT_REQUEST_POSITIVE_CLICKED")
    private void onInfoDialogPositiveClicked(final Event event) {
        // Posted to this fragment, so its stages arrive at onLunchJoinRequestCallback.
        Events.create(R.id.event_lunch_join_request)
                .data(new CreateLunchJoinRequestEvent(mLunchId, getUserToken()))
                .postTo(this);
    }

    @Events.Callback(R.id.event_lunch_join_request)
    private void onLunchJoinRequestCallback(final EventCallback eventCallback) {
        if (eventCallback.isStarted()) {
            showProgress(String.valueOf(eventCallback.getId()));
            // The connect button is disabled while the request runs and enabled again only on
            // error; on success the reload creates a new builder anyway.
            if (mLunchDetailsBuilder instanceof OtherLunchDetailsBuilder) {
                ((OtherLunchDetailsBuilder) mLunchDetailsBuilder).setConnectButtonEnable(false);
            }
        } else if (eventCallback.isResult()) {
            // refresh ui
            requestLunchDetails();
        } else if (eventCallback.isError()) {
            ServerErrorHandler.handleServerException(eventCallback.getError(), getActivity());
            if (mLunchDetailsBuilder instanceof OtherLunchDetailsBuilder) {
                ((OtherLunchDetailsBuilder) mLunchDetailsBuilder).setConnectButtonEnable(true);
            }
        } else if (eventCallback.isFinished()) {
            hideProgress(String.valueOf(eventCallback.getId()));
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_LUNCH_CHAT:
                // A result code of 325 from the chat closes this screen with RESULT_OK as well.
                if (325 == resultCode) {
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                } else {
                    // reset the private message count for the chat partner
                    if (null != data && null != mLunchDetails) {
                        // 0 is the default when the extra is missing, so only a positive id counts
                        // as a real chat partner.
                        final long userId = data.getLongExtra("com.azoft.freeforlunch.ui.activities.LunchChatActivity.DATA_TO_USER_ID", 0);// 0 - for null result
                        if (0 < userId) {
                            // The unread count is cleared locally and redrawn at once, before the
                            // full reload below returns.
                            resetToUserMessagesCount(mLunchDetails, userId);
                            // refresh ui
                            setLunchDetails(mLunchDetails);
                        }
                    }
                    // refresh all lunch detail
                    requestLunchDetails();
                }
                break;
        }
        // The superclass is called for every request code, including the chat one handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * If the id is the owner's, the lunch-level unread count is set to zero. Otherwise the first
     * participant with that id is set to zero. A null participant list or no match leaves
     * everything unchanged.
     */
    private void resetToUserMessagesCount(final LunchDetailsResult lunchDetails, final long userId) {
        if (userId == lunchDetails.getLunch().getOwnerUser().getId()) {
            lunchDetails.setNewMessagesCount(0);
        } else {
            if (null != lunchDetails.getParticipants()) {
                for (final ParticipantUser user : lunchDetails.getParticipants()) {
                    if (userId == user.getId()) {
                        user.setNewMessagesCount(0);
                        break;
                    }
                }
            }
        }
    }

    @Events.Receiver(keys = "PersonalLunchDetailsBuilder.EVENT_REQUEST_ACCEPT_PERSONAL_LUNCH")
    private void onAcceptPersonalLunchClicked(final Event event) {
        // Accepts the private invitation for this lunch; the stages come back to
        // onCallbackSetStatusForPersonalLunch.
        Events.create(R.id.event_set_status_for_personal_lunch)
                .data(new SendStatusForPersonalLunchEvent(getUserToken(), LunchAcceptStatus.ACCEPTED, mLunchId))
                .postTo(this);
        // Also called after a participant is accepted from the dialog, so both accept paths go
        // through the same rating helper.
        RatingHelper.activateEstimatedDialog(this);
    }

    @Events.Receiver(keys = "PersonalLunchDetailsBuilder.EVENT_REQUEST_REJECT_PERSONAL_LUNCH")
    private void onRejectPersonalLunchClicked(final Event event) {
        // Rejecting sends the same event with REJECTED; the callback closes the screen on success.
        Events.create(R.id.event_set_status_for_personal_lunch)
                .data(new SendStatusForPersonalLunchEvent(getUserToken(), LunchAcceptStatus.REJECTED, mLunchId))
                .postTo(this);
    }

    @Events.Callback(R.id.event_set_status_for_personal_lunch)
    private void onCallbackSetStatusForPersonalLunch(final EventCallback callback) {
        // The buttons of the personal builder are disabled at started and enabled at finished.
        // This assumes the current builder is the personal one, which setLunchDetails picks only
        // for private invitations.
        if (callback.isStarted()) {
            ((PersonalLunchDetailsBuilder) mLunchDetailsBuilder).setConnectButtonEnable(false);
            showProgress(String.valueOf(callback.getId()));
        } else if (callback.isError()) {
            ServerErrorHandler.handleServerException(callback.getError(), getActivity());
        } else if (callback.isFinished()) {
            ((PersonalLunchDetailsBuilder) mLunchDetailsBuilder).setConnectButtonEnable(true);
            hideProgress(String.valueOf(callback.getId()));
        } else if (callback.isResult()) {
            final SendStatusForPersonalLunchEvent data = (SendStatusForPersonalLunchEvent) callback.getResult();
            // After a rejection the lunch no longer belongs on this screen, so the my lunches list
            // is reloaded and the activity closes; after an accept the details are fetched again.
            if (data.getLunchAcceptStatus() == LunchAcceptStatus.REJECTED) {
                Events.create(R.id.event_my_lunches)
                        .single()
                        .data(new MyLunchesEvent(getUserToken()))
                        .post();
                getActivity().finish();
            } else {
                requestLunchDetails();
            }
        }
    }

    @Events.Receiver(keys = "LunchDetailsBuilder.EVENT_REQUEST_SET_LIKE")
    private void onLikeClicked(final Event event) {
        // The event data is the id of the liked user as a Long; the result is the new thanks-for
        // id.
        Events.create(R.id.event_set_like)
                .data(new SetLikeEvent(getUserToken(), (Long) event.getData(), mLunchId))
                .single()
                .postTo(this);
    }

    @Events.Callback(R.id.event_set_like)
    private void onSetLikeRequestCallback(final EventCallback eventCallback) {
        if (eventCallback.isStarted()) {
            // Before the redraw, the returned id replaces the stored thanks-for id, so the builder
            // shows the new like without a reload.
            showProgress(String.valueOf(eventCallback.getId()));
        } else if (eventCallback.isResult()) {
            // set new thanksFor
            mLunchDetails.setThanksForId((Long) eventCallback.getResult());
            // refresh ui
            setLunchDetails(mLunchDetails);
        } else if (eventCallback.isError()) {
            ServerErrorHandler.handleServerException(eventCallback.getError(), getActivity());
        } else if (eventCallback.isFinished()) {
            hideProgress(String.valueOf(eventCallback.getId()));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed and removed in onPause, so pushes that arrive while the
        // screen is hidden do not reach this receiver.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mLunchUpdateBroadcastReceiver, new IntentFilter("PushHandler.INTENT_FILTER_LUNCH_DETAILS"));
    }

    @Override
    public void onPause() {
        // Unregistered before super.onPause so the receiver cannot run after the fragment starts
        // pausing.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mLunchUpdateBroadcastReceiver);
        super.onPause();
    }

    /**
     * Acts only when details are loaded and the pushed id matches this lunch; otherwise no
     * callback broadcast is sent, which tells the sender that this screen did not take the push.
     */
    private final BroadcastReceiver mLunchUpdateBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final long eventId = intent.getLongExtra("LunchDetailsActivity.DATA_EVENT_ID", 0);

            if (null != mLunchDetails && eventId == mLunchDetails.getLunch().getId()) {
                // update event from push only if requested
                if (intent.hasExtra("LunchDetailsActivity.DATA_NEED_EVENT_UPDATE")) {
                    // The reload goes through an event handled by onReceiverUpdateLunch instead of
                    // calling requestLunchDetails here directly.
                    Events.create(R.id.event_update_lunch_from_push)
                            .post();
                }
                // return result
                LocalBroadcastManager.getInstance(context).sendBroadcastSync(new Intent("PushHandler.INTENT_FILTER_LUNCH_DETAILS_CALLBACK"));
                if (intent.hasExtra("LunchDetailsActivity.DATA_NEED_CLOSE_ACTIVITY")) {
                    getActivity().finish();
                }
            }
        }
    };

    @Events.Receiver(R.id.event_update_lunch_from_push)
    private void onReceiverUpdateLunch(Event event) {
        // Reloads the details after a push asked for an update; the result is drawn by
        // onLunchDetailCallback.
        requestLunchDetails();
    }

    /**
     * Serializable so it can sit in saved state next to the details.
     */
    private static final class ForwardLunch implements Serializable {

        private static final long serialVersionUID = 4882745541199610475L;

        private final boolean mForward;

        private ForwardLunch(final PlainTimestamp lunchTime) {
            // True only when the current time from GeneralUtils is strictly before the start; a
            // lunch starting exactly now counts as not upcoming.
            final PlainTimestamp now = GeneralUtils.getDateForStartedLunches();
            mForward = now.isBefore(lunchTime);
        }

        public boolean isForward() {
            return mForward;
        }
    }

    //getters/setters/statics
    public Lunch getLunch() {
        // Valid only after the details have loaded; mLunchDetails is null before the first result.
        return mLunchDetails.getLunch();
    }

    public static LunchDetailsFragment createInstance(final long id) {
        // The id is set before the fragment is attached; @InjectSavedState then keeps it across
        // re-creation.
        final LunchDetailsFragment fragment = new LunchDetailsFragment();
        fragment.mLunchId = id;
        return fragment;
    }
}
