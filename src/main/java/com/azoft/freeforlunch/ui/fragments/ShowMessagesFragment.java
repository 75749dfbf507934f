/*
 * Shows a chat thread for one event and recipient user, backed by a HistoryMessageResult kept in
 * saved state. Page loads, refreshes, sends and deletes are posted as events to this fragment and
 * come back through the annotated callbacks, which merge results into that shared history and
 * redraw the adapter through initListMessages. The flags mLoading, mLoadingMore and
 * mDeletingProcess block repeated requests and stacked dialogs. While resumed, a local broadcast
 * receiver turns push notifications into refresh or removal events. Photo attachments go through a
 * picker fragment and then a preview activity whose result is sent as a message.
 */
package com.azoft.freeforlunch.ui.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.azoft.events.Event;
import com.azoft.events.EventCallback;
import com.azoft.events.Events;
import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.data.HistoryMessageResult;
import com.azoft.freeforlunch.data.Message;
import com.azoft.freeforlunch.data.User;
import com.azoft.freeforlunch.events.CreateMessageEvent;
import com.azoft.freeforlunch.events.DeleteMessageEvent;
import com.azoft.freeforlunch.events.GetCounterEvent;
import com.azoft.freeforlunch.events.HistoryMessageEvent;
import com.azoft.freeforlunch.ui.ServerErrorHandler;
import com.azoft.freeforlunch.ui.activities.LunchChatActivity;
import com.azoft.freeforlunch.ui.activities.ShowPreviewAttachedPhotoActivity;
import com.azoft.freeforlunch.ui.adapters.MessageAdapter;
import com.azoft.freeforlunch.ui.dialogs.ShowDeleteMessageDialogFragment;
import com.mig35.injectorlib.utils.inject.InjectSavedState;
import com.mig35.injectorlib.utils.inject.InjectView;

import java.util.Iterator;

public class ShowMessagesFragment extends BaseAuthFragment implements ShowDeleteMessageDialogFragment.OnDialogClickListener, PhoneResourcesFragment.OnPhoneResourceSelected {

    /**
     * Page size of each history request, paired with an offset taken from
     * mHistoryMessageResult.getTotalCount().
     */
    public static final int MESSAGES_COUNT_PER_REQUEST = 20;

    /**
     * Ties the preview activity's result back to onActivityResult.
     */
    private static final int REQUEST_CODE_PREVIEW_PHOTO = 2266;
    /**
     * Progress key shared by every request that goes through processLoading, distinct from the
     * per-event keys used in onEventDelete.
     */
    private static final String PROGRESS_MESSAGE = "PROGRESS_MESSAGE";
    private static final String FRAGMENT_TAG = "ShowMessagesFragment.FRAGMENT_TAG";

    /**
     * Null only before the first load, which is how onViewCreated chooses between requesting the
     * first page and redrawing restored messages, and what hasData reports.
     */
    @InjectSavedState
    private HistoryMessageResult mHistoryMessageResult;
    /**
     * True while a tracked request is running; findMessage posts no page request while it is set.
     */
    @InjectSavedState
    private boolean mLoading;
    @InjectSavedState
    private long mEventId;
    @InjectSavedState
    private long mToUserId;
    /**
     * Set when the adapter asks for another page, and cleared when the find callback delivers a
     * result or an error.
     */
    @InjectSavedState
    private boolean mLoadingMore;
    /**
     * Stops repeated long clicks from opening more than one delete dialog; only onDismiss clears
     * it.
     */
    @InjectSavedState
    private boolean mDeletingProcess;
    /**
     * Set in onPause so that onResume fetches messages that may have arrived while the receiver
     * was unregistered.
     */
    @InjectSavedState
    private boolean mShouldUpdateFromBackground;

    /**
     * Rebuilt with every view in initViews, so it is not part of saved state.
     */
    private MessageAdapter mMessageAdapter;

    @InjectView(R.id.rv_messages_id)
    private RecyclerView mRecyclerView;
    @InjectView(R.id.et_message_id)
    private EditText mMessageEditText;
    @InjectView(R.id.iv_send_id)
    private View mSendView;
    @InjectView(R.id.v_message_id)
    private View mMessageContainer;
    @InjectView(R.id.iv_attach_id)
    private View mAttachView;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_lunch_chat;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews();


        if (mHistoryMessageResult == null) {
            mHistoryMessageResult = new HistoryMessageResult();
            // The empty history exists before the request is built, because the request reads its
            // offset from it and the callback merges into it.
            findMessage();
        } else {
            initListMessages(mHistoryMessageResult);
        }
    }

    private void initViews() {
        setActionBarTitle(null);

        // Reverse layout fills from the bottom, so item 0 sits just above the input field and
        // later items stack upward.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mRecyclerView.getContext(), LinearLayoutManager.VERTICAL, true));
        mMessageAdapter = new MessageAdapter(getActivity(), getUserProfile());
        // Restores the no-more-pages flag after the view is rebuilt; on first creation the history
        // is still null here, because onViewCreated creates it only after this method returns.
        if ((null != mHistoryMessageResult) && mHistoryMessageResult.mLoadingMoreNotExist) {
            mMessageAdapter.setNextPageNotExist(true);
        }
        mRecyclerView.setAdapter(mMessageAdapter);

        mSendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage(null);
            }
        });
        mMessageEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (EditorInfo.IME_ACTION_DONE == actionId) {
                    sendMessage(null);
                }

                // Returning false leaves the editor's default handling of the action in place.
                return false;
            }
        });

        mAttachView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                showFragment(new PhoneResourcesFragment(), FRAGMENT_TAG);
            }
        });
    }

    /**
     * Blank or whitespace-only input only shows a toast, and the field is left untouched.
     */
    private void sendMessage(final String imagePath) {
        final String text = mMessageEditText.getText().toString().trim();

        if (TextUtils.isEmpty(text)) {
            showToast(R.string.text_please_input_text);
        } else {
            sendMessage(imagePath, text);
        }
    }

    /**
     * The input is cleared before the request is posted, so the typed text is lost if the request
     * fails.
     */
    private void sendMessage(final String imagePath, final String text) {
        mMessageEditText.setText(null);
        final CreateMessageEvent createMessageEvent = new CreateMessageEvent(getUserToken(), mEventId, mToUserId, text, imagePath);
        Events.create(R.id.event_create_message).data(createMessageEvent).postTo(this);
    }

    /**
     * Used for photo messages whose text comes from the preview screen, so whatever is typed in
     * this fragment's field stays there.
     */
    private void sendMessageWithoutClear(final String imagePath, final String text) {
        final CreateMessageEvent createMessageEvent = new CreateMessageEvent(getUserToken(), mEventId, mToUserId, text, imagePath);
        Events.create(R.id.event_create_message).data(createMessageEvent).postTo(this);
    }

    /**
     * Shows progress to match mLoading, and posts a page request only when no request is running.
     */
    private void findMessage() {
        processLoading(mLoading);
        if (!mLoading) {
            uploadMessagesFromServer(false);
        }
    }

    /**
     * With onlyUpdate the request starts at offset 0 with Integer.MAX_VALUE as its count;
     * otherwise it asks for the next MESSAGES_COUNT_PER_REQUEST messages after getTotalCount().
     */
    private void uploadMessagesFromServer(final boolean onlyUpdate) {
        final HistoryMessageEvent historyMessageEvent;
        if (onlyUpdate) {
            historyMessageEvent = new HistoryMessageEvent(getUserToken(), mEventId, mToUserId, Integer.MAX_VALUE, 0, true);
        } else {
            historyMessageEvent = new HistoryMessageEvent(getUserToken(), mEventId, mToUserId, MESSAGES_COUNT_PER_REQUEST, mHistoryMessageResult.getTotalCount(), false);
        }
        Events.create(R.id.event_find_messages).data(historyMessageEvent).postTo(this);
    }

    /**
     * Result or error and started or finished are checked in two separate chains, so one callback
     * can both deliver data and change the progress state.
     */
    @Events.Callback(R.id.event_find_messages)
    private void onCallbackFindMessage(final EventCallback callback) {
        if (callback.isError()) {
            ServerErrorHandler.handleServerException(callback.getError(), getActivity());
            mLoadingMore = false;
        } else if (callback.isResult()) {
            updateMessages((HistoryMessageResult) callback.getResult());
            mLoadingMore = false;
        }

        if (callback.isStarted()) {
            processLoading(true);
        } else if (callback.isFinished()) {
            processLoading(false);
        }
    }

    /**
     * Merges the page into the held history. This path can only switch the no-more-pages flag on
     * and never switches it off.
     */
    private void updateMessages(final HistoryMessageResult result) {
        mHistoryMessageResult.updateMessages(result.getMessages());
        if (result.mLoadingMoreNotExist) {
            mHistoryMessageResult.mLoadingMoreNotExist = true;
            mMessageAdapter.setNextPageNotExist(true);
        }

        mHistoryMessageResult.setUser(result.getUser());
        initListMessages(mHistoryMessageResult);
    }

    /**
     * Every change to the list ends here: the title is set from the history's user when one is
     * present, the whole list is given to the adapter, and a counter request is broadcast rather
     * than posted to this fragment.
     */
    private void initListMessages(final HistoryMessageResult historyMessageResult) {
        final User user = historyMessageResult.getUser();
        if (null != user) {
            setActionBarTitle(user.getName());
        }

        mMessageAdapter.setItems(historyMessageResult.getListMessages(), user);

        final GetCounterEvent getCounterEvent = new GetCounterEvent(getUserToken());
        Events.create(R.id.event_get_counter).data(getCounterEvent).post();
    }

    /**
     * Removes only the first message with a matching id and redraws only if one was found, so an
     * id that is already gone changes nothing.
     */
    private void deleteMessage(final long messageId) {
        boolean mDeleted = false;
        final Iterator<Message> iterator = mHistoryMessageResult.getMessages().iterator();
        while (iterator.hasNext()) {
            final Message message = iterator.next();
            if (message.getId() == messageId) {
                iterator.remove();
                mDeleted = true;
                break;
            }
        }

        if (mDeleted) {
            initListMessages(mHistoryMessageResult);
        }
    }

    /**
     * Keeps mLoading and the shared progress indicator in step; the request callbacks send their
     * started and finished states here.
     */
    private void processLoading(final boolean progress) {
        mLoading = progress;
        if (progress) {
            showProgress(PROGRESS_MESSAGE);
        } else {
            hideProgress(PROGRESS_MESSAGE);
        }
    }

    /**
     * Uses the event's own id as the progress key, keeping this progress separate from
     * PROGRESS_MESSAGE. On success it requires the host activity to be a LunchChatActivity.
     */
    @Events.Callback(R.id.event_delete_lunch)
    private void onEventDelete(final EventCallback eventCallback) {
        if (eventCallback.isStarted()) {
            showProgress(String.valueOf(eventCallback.getId()));
        } else if (eventCallback.isResult()) {

            ((LunchChatActivity) getActivity()).onLunchDelete();

        } else if (eventCallback.isError()) {
            ServerErrorHandler.handleServerException(eventCallback.getError(), getActivity());
        } else if (eventCallback.isFinished()) {
            hideProgress(String.valueOf(eventCallback.getId()));
        }
    }

    /**
     * Unlike the other callbacks, all four states share one chain here, so a callback that reports
     * a result or error is not also handled as started or finished.
     */
    @Events.Callback(R.id.event_create_message)
    private void onCallbackCreateMessage(final EventCallback callback) {
        if (callback.isError()) {
            ServerErrorHandler.handleServerException(callback.getError(), getActivity());
        } else if (callback.isResult()) {
            final Message result = (Message) callback.getResult();
            // The created message is merged into the local history instead of refetching the
            // thread.
            mHistoryMessageResult.updateMessages(result);
            initListMessages(mHistoryMessageResult);
        } else if (callback.isStarted()) {
            processLoading(true);
        } else if (callback.isFinished()) {
            processLoading(false);
        }
    }

    @Events.Callback(R.id.event_delete_message)
    private void onCallbackDeleteMessage(final EventCallback callback) {
        if (callback.isError()) {
            ServerErrorHandler.handleServerException(callback.getError(), getActivity());
        } else if (callback.isResult()) {
            // The result carries the deleted id as a Long, and it is removed locally.
            final long messageId = (Long) callback.getResult();
            deleteMessage(messageId);
        }

        if (callback.isStarted()) {
            processLoading(true);
        } else if (callback.isFinished()) {
            processLoading(false);
        }
    }

    public boolean hasData() {
        return mHistoryMessageResult != null;
    }

    /**
     * Opens a delete dialog for the long-clicked message id unless one is already pending.
     */
    @Events.Receiver(keys = "MessageAdapter.EVENT_MESSAGE_LONG_CLICKED")
    private void onReceiverMessageLongClicked(final Event event) {
        if (!mDeletingProcess) {
            mDeletingProcess = true;
            final long messageId = (Long) event.getData();
            showDialog(ShowDeleteMessageDialogFragment.getInstance(messageId));
        }
    }

    @Events.Receiver(keys = "MessageAdapter.EVENT_LOAD_MORE")
    private void onReceiverLoadMoreMessages(final Event event) {
        // Ignores further load-more signals while a page request or any other request is still
        // running.
        if (!mLoadingMore && !mLoading) {
            mLoadingMore = true;
            findMessage();
        }
    }

    @Events.Receiver(R.id.event_update_chat_messages)
    private void onReceiveUpdateMessages(final Event event) {
        uploadMessagesFromServer(true);
    }

    /**
     * Handles deletions reported by push: the message is dropped locally without a server call.
     */
    @Events.Receiver(R.id.event_update_chat_messages_after_delete)
    private void onReceiveUodateAfterDelete(final Event event) {
        final long messageId = ((Long) event.getData());
        deleteMessage(messageId);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes only once per return from a pause, and the flag is reset before the request is
        // posted.
        if (mShouldUpdateFromBackground) {
            mShouldUpdateFromBackground = false;
            uploadMessagesFromServer(true);
        }
        // Registered only between onResume and onPause; pushes that arrive while paused are
        // covered by mShouldUpdateFromBackground.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mNewMessagesBroadcastReceiver, new IntentFilter("PushHandler.INTENT_FILTER_LUNCH_CHAT"));
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mNewMessagesBroadcastReceiver);
        mShouldUpdateFromBackground = true;
        super.onPause();
    }

    /**
     * A push for this exact event and user triggers a refresh, and any other push carrying a
     * nonzero message id is treated as a deletion. Both cases answer with a synchronous callback
     * broadcast. Missing extras read as 0.
     */
    private final BroadcastReceiver mNewMessagesBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final long eventId = intent.getLongExtra("com.azoft.freeforlunch.ui.activities.LunchChatActivity.DATA_EVENT_ID", 0);
            final long userId = intent.getLongExtra("com.azoft.freeforlunch.ui.activities.LunchChatActivity.DATA_TO_USER_ID", 0);
            final long messageId = intent.getLongExtra("com.azoft.freeforlunch.ui.activities.LunchChatActivity.DATA_MESSAGE_ID", 0);
            // For example, with mEventId 5 and mToUserId 7, a push for event 5 and user 7
            // refreshes the thread, while a push for event 9 with message id 42 removes message 42
            // if it is held here.
            if ((eventId == mEventId) && (userId == mToUserId)) {
                Events.create(R.id.event_update_chat_messages).post();
                LocalBroadcastManager.getInstance(context).sendBroadcastSync(new Intent("PushHandler.INTENT_FILTER_LUNCH_CHAT_CALLBACK"));
            } else if (0 != messageId) {
                Events.create(R.id.event_update_chat_messages_after_delete).data(messageId).post();
                LocalBroadcastManager.getInstance(context).sendBroadcastSync(new Intent("PushHandler.INTENT_FILTER_LUNCH_CHAT_CALLBACK"));
            }
        }
    };

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Sends only a successful preview result that has data. An empty caption becomes null, so
        // the message is posted with the photo path and null text.
        if ((REQUEST_CODE_PREVIEW_PHOTO == requestCode) && (Activity.RESULT_OK == resultCode) && (null != data)) {

            final String photoUrl = data.getStringExtra("ShowPreviewAttachedPhotoActivity.EXTRA_PHOTO_URL");
            String mes = data.getStringExtra("ShowPreviewAttachedPhotoActivity.EXTRA_TEXT");
            if (TextUtils.isEmpty(mes)) {
                mes = null;
            }
            sendMessageWithoutClear(photoUrl, mes);
        }
    }

    /**
     * Writes the ids straight into the saved-state fields rather than into fragment arguments.
     */
    public static ShowMessagesFragment newInstance(final long eventId, final long toUserId) {
        final ShowMessagesFragment fragment = new ShowMessagesFragment();
        fragment.mEventId = eventId;
        fragment.mToUserId = toUserId;
        return fragment;
    }

    /**
     * Confirming the dialog only posts the delete request; the list changes when the callback
     * returns the id.
     */
    @Override
    public void onPositiveClicked(final long messageId) {
        final DeleteMessageEvent deleteMessageEvent = new DeleteMessageEvent(getUserToken(), messageId);
        Events.create(R.id.event_delete_message).data(deleteMessageEvent).postTo(this);
    }

    @Override
    public void onDismiss() {
        // Allows the next long click to open a delete dialog again.
        mDeletingProcess = false;
    }

    @Override
    public void onSuccess(final String path) {
        // The picked path goes to the preview activity first, and sending happens in
        // onActivityResult.
        startActivityForResult(new Intent(getActivity(), ShowPreviewAttachedPhotoActivity.class).putExtra("ShowPreviewAttachedPhotoActivity.EXTRA_PHOTO_URL", path), REQUEST_CODE_PREVIEW_PHOTO);
    }

    @Override
    public void onFailed(final String message) {
        // A null or empty failure message produces no toast.
        if ((null != message) && !TextUtils.isEmpty(message)) {
            showToast(message);
        }
    }
}
