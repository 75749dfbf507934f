/*
 * Lists the user's chats and lets a swipe either black-list the other user or delete the chat
 * after a confirmation dialog. The list is fetched through the event bus on each resume, except
 * the one right after a swipe dialog opened, and again when a local push broadcast arrives while
 * resumed. onSwiped records the holder, direction and position; the dialog's answer then posts the
 * matching server event or restores the row, and a successful result removes the row at the
 * recorded position. A tapped chat opens the chat screen, and further taps are ignored until that
 * screen returns a result.
 */
package com.azoft.freeforlunch.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.support.v7.widget.helper.SwipeRemoveItemTouchHelper;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.azoft.events.Event;
import com.azoft.events.EventCallback;
import com.azoft.events.Events;
import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.data.Chat;
import com.azoft.freeforlunch.events.GetCounterEvent;
import com.azoft.freeforlunch.events.OneParameterEvent;
import com.azoft.freeforlunch.ui.ServerErrorHandler;
import com.azoft.freeforlunch.ui.activities.BlackListActivity;
import com.azoft.freeforlunch.ui.activities.LunchChatActivity;
import com.azoft.freeforlunch.ui.adapters.ChatTabAdapter;
import com.azoft.freeforlunch.ui.dialogs.WithCancelInterfaceDialogFragment;
import com.azoft.freeforlunch.ui.helper.ExtendedItemTouchHelperCallback;
import com.azoft.freeforlunch.ui.helper.OnItemSwipe;
import com.azoft.freeforlunch.ui.views.SwipedForChatTextView;
import com.mig35.injectorlib.utils.inject.InjectSavedState;
import com.mig35.injectorlib.utils.inject.InjectView;

import java.util.ArrayList;

public class ChatsTabFragment extends BaseAuthFragment implements WithCancelInterfaceDialogFragment.OnDialogClickListener, OnItemSwipe {

    /**
     * Identifies the chat screen's result in onActivityResult.
     */
    private static final int REQUEST_CODE_CHAT_SCREEN = 4533;

    /**
     * Set when a swipe dialog opens so the next onResume skips refetching; either dialog answer
     * clears it.
     */
    @InjectSavedState
    private boolean mShouldNotUpdate;
    /**
     * Blocks opening a second chat screen until onActivityResult sees REQUEST_CODE_CHAT_SCREEN.
     */
    @InjectSavedState
    private boolean mOnChatClicked;
    @InjectView(R.id.tv_swiped)
    private SwipedForChatTextView mSwipedBackgroundView;
    /**
     * ItemTouchHelper.START selects black-listing in onPositiveSelected; any other stored
     * direction selects chat removal.
     */
    @InjectSavedState
    private int mSwipeDirection;
    @InjectView(R.id.rv_chats)
    private RecyclerView mChatsRecyclerView;
    @InjectView(R.id.c_empty_list)
    private View mEmptyListContainer;
    @InjectSavedState
    private ArrayList<Chat> mChats;
    /**
     * Adapter position of the swiped row, used as an index into both mChats and the adapter.
     */
    @InjectSavedState
    private int mPositionIdForDeleting;
    /**
     * Not saved with the state, so after recreation it is null and cancelSwipedItem falls back to
     * redrawing the list.
     */
    private RecyclerView.ViewHolder mViewHolder;
    private SwipeRemoveItemTouchHelper mItemTouchHelper;

    public ChatsTabFragment() {
        // Lets this fragment add the black-list menu item.
        setHasOptionsMenu(true);
        setMenuVisibility(true);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_chats_tab;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mChatsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mChatsRecyclerView.setAdapter(new ChatTabAdapter(getActivity()));

        // The callback receives this fragment as its OnItemSwipe listener along with the swipe
        // background view.
        mItemTouchHelper = new SwipeRemoveItemTouchHelper(new ExtendedItemTouchHelperCallback(this, mSwipedBackgroundView));
        mItemTouchHelper.attachToRecyclerView(mChatsRecyclerView);
        // A restored list is shown at once; onResume still refreshes it unless a swipe dialog was
        // pending.
        if (mChats != null) {
            initChats(mChats);
        }
    }

    private void getNewChatsFromServer() {
        Events.create(R.id.event_get_chats).data(getUserToken()).postTo(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mShouldNotUpdate) {
            mShouldNotUpdate = false;
        } else {
            getNewChatsFromServer();
        }
        // Registered only while resumed and unregistered in onPause, so pushes arriving in the
        // background are not handled here.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mNewMessagesBroadcastReceiver,
                new IntentFilter("PushHandler.INTENT_FILTER_CHATS_TAB"));
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mNewMessagesBroadcastReceiver);
        super.onPause();
    }

    private void initChats(ArrayList<Chat> chats) {
        // Null or empty shows the empty-list container in place of the recycler view.
        if (chats == null || chats.isEmpty()) {
            mEmptyListContainer.setVisibility(View.VISIBLE);
            mChatsRecyclerView.setVisibility(View.GONE);
        } else {
            mEmptyListContainer.setVisibility(View.GONE);
            mChatsRecyclerView.setVisibility(View.VISIBLE);
            ((ChatTabAdapter) mChatsRecyclerView.getAdapter()).setChats(mChats);
        }
    }

    @Events.Callback(R.id.event_add_to_black_list)
    private void onCallBackAddToBlackList(EventCallback callback) {
        // Each state takes its own branch: started shows progress, error reports it and restores
        // the swiped row, finished hides progress, and result removes the confirmed row.
        if (callback.isStarted()) {
            showProgress(String.valueOf(callback.getId()));
        } else {
            if (callback.isError()) {
                ServerErrorHandler.handleServerException(callback.getError(), getActivity());
                cancelSwipedItem();
                return;
            }
            if (callback.isFinished()) {
                hideProgress(String.valueOf(callback.getId()));
            } else {
                // Removes by the position recorded in onSwiped, not by chat id, so it relies on
                // the list not changing while the request runs.
                if (callback.isResult()) {
                    ((ChatTabAdapter) mChatsRecyclerView.getAdapter()).removeItem(mPositionIdForDeleting);
                    mSwipedBackgroundView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Events.Callback(R.id.event_get_chats)
    private void onCallBackGetChats(EventCallback callback) {
        if (callback.isStarted()) {
            showProgress(String.valueOf(callback.getId()));
        }
        if (callback.isError()) {
            ServerErrorHandler.handleServerException(callback.getError(), getActivity());
        } else if (callback.isResult()) {
            // Replacing mChats keeps it in step with the adapter, which onPositiveSelected indexes
            // by position.
            mChats = (ArrayList<Chat>) callback.getResult();
            initChats(mChats);
        }
        if (callback.isFinished()) {
            hideProgress(String.valueOf(callback.getId()));
        }
    }

    @Events.Callback(R.id.event_remove_chat)
    private void onCallBackRemoveChat(EventCallback callback) {
        // Same state handling as the black-list callback, applied to deleting the chat.
        if (callback.isStarted()) {
            showProgress(String.valueOf(callback.getId()));
        } else {
            if (callback.isError()) {
                ServerErrorHandler.handleServerException(callback.getError(), getActivity());
                cancelSwipedItem();
                return;
            }
            if (callback.isFinished()) {
                hideProgress(String.valueOf(callback.getId()));
            } else {
                if (callback.isResult()) {
                    ((ChatTabAdapter) mChatsRecyclerView.getAdapter()).removeItem(mPositionIdForDeleting);
                    mSwipedBackgroundView.setVisibility(View.GONE);
                }
            }
        }
    }

    private final BroadcastReceiver mNewMessagesBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Posts to the bus instead of refreshing directly; onReceiveChatsUpdated does the
            // fetch.
            Events.create(R.id.event_update_chat_from_push).post();
            // Replies synchronously on the callback action, so its receivers run before
            // sendBroadcastSync returns.
            LocalBroadcastManager.getInstance(context).sendBroadcastSync(new Intent("PushHandler.INTENT_FILTER_CHATS_TAB_CALLBACK"));
        }
    };

    @Events.Receiver(R.id.event_update_chat_from_push)
    private void onReceiveChatsUpdated(final Event aEvent) {
        // Refreshes the chat list and asks for the counter again with the current token.
        getNewChatsFromServer();
        Events.create(R.id.event_get_counter).data(new GetCounterEvent(getUserToken())).post();
    }

    @Events.Receiver(keys = "ChatTabAdapter.EVENT_ON_CHAT_CLICKED")
    private void onReceiverChatClicked(Event event) {
        if (!mOnChatClicked) {
            // Set before starting the activity so a second tap during the transition is ignored.
            mOnChatClicked = true;
            Chat chat = (Chat) event.getData();
            // Opens the chat by its id, with 0L as the other identifier.
            startActivityForResult(LunchChatActivity.getLunchActivityIntent(getActivity(), 0L, chat.getId()), REQUEST_CODE_CHAT_SCREEN);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_black_list, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean isItemSelected;
        // Only the black-list item is handled here; other items go to the default handling.
        if (R.id.menu_black_list == item.getItemId()) {
            startActivity(new Intent(getActivity(), BlackListActivity.class));
            isItemSelected = true;
        } else {
            isItemSelected = super.onOptionsItemSelected(item);
        }
        return isItemSelected;
    }


    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (REQUEST_CODE_CHAT_SCREEN == requestCode) {
            // Any result for this request, including a cancel, re-enables chat taps.
            mOnChatClicked = false;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPositiveSelected() {
        mShouldNotUpdate = false;
        // mPositionIdForDeleting picks the chat: after a START swipe at position 2, the black-list
        // event is posted with the token and the id of mChats.get(2).
        Chat chat = mChats.get(mPositionIdForDeleting);
        final int eventId = mSwipeDirection == ItemTouchHelper.START ? R.id.event_add_to_black_list : R.id.event_remove_chat;
        Events.create(eventId).data(new OneParameterEvent<>(getUserToken(), chat.getId())).postTo(this);
    }

    @Override
    public void onCancelSelected() {
        // Clearing the flag lets the next onResume refresh again.
        mShouldNotUpdate = false;
        cancelSwipedItem();
    }

    private void cancelSwipedItem() {
        // With the swiped holder at hand, only its swipe is undone; otherwise every row is
        // rebound.
        if (mViewHolder != null) {
            mItemTouchHelper.cancelSwipe(mViewHolder, null, 1);
        } else {
            mChatsRecyclerView.getAdapter().notifyDataSetChanged();
        }
        mSwipedBackgroundView.setVisibility(View.GONE);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, final int pDirection) {
        mViewHolder = viewHolder;
        mSwipeDirection = pDirection;
        mPositionIdForDeleting = viewHolder.getAdapterPosition();
        // Only horizontal swipes open the confirmation dialog; other directions are recorded but
        // ask nothing.
        if (pDirection == ItemTouchHelper.START || pDirection == ItemTouchHelper.END) {
            mShouldNotUpdate = true;
            int stringId = pDirection == ItemTouchHelper.START ? R.string.text_add_user_to_black_list : R.string.text_remove_chat_dialog;
            showDialog(WithCancelInterfaceDialogFragment.getInstance(getString(stringId)));
        }
    }
}
