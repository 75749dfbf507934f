/*
 * Shows the signed-in user's friends and pending friend requests in one list, and lets the user
 * remove friends, accept or reject requests, open a friend's profile or go to the friend search
 * screen. Each server call is posted as an event, and its matching callback gets started, result,
 * error and finished states that update the shared FriendsResult, the adapter and the progress
 * indicator. The list is reloaded on every resume and whenever a friends-tab push arrives through
 * the local broadcast receiver, which is only registered between onResume and onPause.
 * mDisableList holds the ids of rows whose buttons are disabled; each success, error or cancel
 * removes the id again.
 */
package com.azoft.freeforlunch.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.text.Editable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.azoft.events.Event;
import com.azoft.events.EventCallback;
import com.azoft.events.Events;
import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.data.FriendsResult;
import com.azoft.freeforlunch.data.User;
import com.azoft.freeforlunch.events.GetCounterEvent;
import com.azoft.freeforlunch.events.RemovingFriendEvent;
import com.azoft.freeforlunch.events.StatusChangeEvent;
import com.azoft.freeforlunch.events.UserAuthEvent;
import com.azoft.freeforlunch.ui.ServerErrorHandler;
import com.azoft.freeforlunch.ui.activities.FindFriendsActivity;
import com.azoft.freeforlunch.ui.activities.FriendProfileActivity;
import com.azoft.freeforlunch.ui.adapters.MyFriendsAdapter;
import com.azoft.freeforlunch.ui.dialogs.RemovingFriendDialogFragment;
import com.azoft.freeforlunch.ui.views.CustomSearchView;
import com.azoft.freeforlunch.utils.RatingHelper;
import com.mig35.injectorlib.utils.inject.InjectSavedState;
import com.mig35.injectorlib.utils.inject.InjectView;

import java.util.ArrayList;
import java.util.List;

public class MyFriendsFragment extends BaseAuthFragment implements RemovingFriendDialogFragment.OnRemovingFriendListener {

    /**
     * Key for showProgress and hideProgress. Every request in this fragment uses this one key, so
     * they all share a single progress indicator.
     */
    private static final String PROGRESS_GET_FRIEND = "PROGRESS_GET_FRIEND";

    @InjectSavedState
    private FriendsResult mFriendsResult;

    @InjectSavedState
    private boolean mLoading;

    @InjectSavedState
    private List<Long> mDisableList = new ArrayList<>(); // Show progress and make button disable

    @InjectView(R.id.lv_fiends_id)
    private ListView mListView; // Display friend list

    @InjectView(R.id.ll_empty_container_id)
    private View mNotFoundFriendsContainer; // Container with message and button

    @InjectView(R.id.b_search_id)
    private Button mSearchButton; // Go to activity to find friends

    /**
     * Created anew in initListFriend on each non-empty load. The later update methods dereference
     * it, so they expect a list to have been loaded first.
     */
    private MyFriendsAdapter mMyFriendsAdapter; // Adapter for friend list

    /**
     * The menu has to be enabled here, before the host asks for it, or onCreateOptionsMenu is
     * never called.
     */
    public MyFriendsFragment() {
        // enable menu
        setHasOptionsMenu(true);
        setMenuVisibility(true);
    }

    public static MyFriendsFragment newInstance() {
        return new MyFriendsFragment();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_friends;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Init main view and subscribe in listeners
        initViews();
        // Show or hide loading ( on the fly use progress )
        processLoading(mLoading);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Get friends
        getFriends();
        // Register receiver for push
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(mNewMessagesBroadcastReceiver, new IntentFilter("PushHandler.INTENT_FILTER_FRIENDS_TAB"));
    }

    @Override
    public void onPause() {
        // Unregister receiver
        LocalBroadcastManager
                .getInstance(getActivity())
                .unregisterReceiver(mNewMessagesBroadcastReceiver);
        super.onPause();
    }

    private void initViews() {
        // Go to search activity button listener
        mSearchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                startSearch();
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        // Display search btn if we have not empty friend list
        if (mListView.getCount() != 0) {
            inflater.inflate(R.menu.menu_find, menu);
            // Find item in menu
            final MenuItem searchMenu = menu.findItem(R.id.menu_find_id);
            // Get view item
            final CustomSearchView customSearchView = (CustomSearchView)MenuItemCompat.getActionView(searchMenu);
            // Add listen for visibility
            MenuItemCompat.setOnActionExpandListener(searchMenu, new MenuItemCompat.OnActionExpandListener() {

                @Override
                public boolean onMenuItemActionExpand(final MenuItem item) {
                    // Open view
                    customSearchView.updateViewsVisibility(true, false);
                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(final MenuItem item) {
                    // Close view
                    customSearchView.updateViewsVisibility(false, true);
                    return true;
                }
            });
            customSearchView.setOnChangeQueryListener(new CustomSearchView.OnChangeQueryListener() {

                @Override
                public void onChangeQuery(final Editable editable) {
                    // Filters the adapter rows as the query text changes. mMyFriendsAdapter is
                    // non-null here because the item only exists when the list has rows.
                    mMyFriendsAdapter.getFilter().filter(editable);
                }
            });
        }
        // Display friends button
        inflater.inflate(R.menu.menu_search, menu);
        // Send to parent menu

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (R.id.menu_search_id == item.getItemId()) {
            startSearch();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Init main list with friend
     *
     * @param friendsResult
     *         - data with result friend list
     */
    private void initListFriend(FriendsResult friendsResult) {
        // When it comes to empty list ( friends and pending )
        if (friendsResult == null || friendsResult.isEmptyFriend() && friendsResult.isEmptyPending()) {
            // Display container with button to find friends
            mListView.setVisibility(View.GONE);
            mNotFoundFriendsContainer.setVisibility(View.VISIBLE);
        } else {
            // Display list with friend
            mNotFoundFriendsContainer.setVisibility(View.GONE);
            // The field is only replaced by a non-empty result, so after an empty load it keeps
            // the previous data.
            mFriendsResult = friendsResult;
            // Reset adapter
            mMyFriendsAdapter = new MyFriendsAdapter(getActivity(), mFriendsResult.getFriendFull(), mDisableList, mFriendsResult
                    .getPendingUser().size(), this);
            // Set adapter
            mListView.setAdapter(mMyFriendsAdapter);
            // Show list with friend
            mListView.setVisibility(View.VISIBLE);
            // Redraw menu
            getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * Show or hide loading on the fly
     *
     * @param show
     *         - show or hide loading
     */
    private void processLoading(boolean show) {
        // The flag is stored before the indicator changes, so the saved state always matches what
        // is on screen.
        mLoading = show;
        if (show) {
            showProgress(PROGRESS_GET_FRIEND);
        } else {
            hideProgress(PROGRESS_GET_FRIEND);
        }
    }

    /**
     * Start activity to find users
     */
    private void startSearch() {
        startActivity(new Intent(getActivity(), FindFriendsActivity.class));
    }

    /**
     * Removing friend user from list friend or pending
     *
     * @param listUser
     *         - List to remove
     * @param id
     *         - removing user id
     */
    private void removingFriend(List<User> listUser, long id) {
        // Stops right after the remove. Going on with the for-each after changing the list would
        // make the iterator throw ConcurrentModificationException.
        for (User user : listUser) {
            if (id == user.getId()) {
                listUser.remove(user);
                break;
            }
        }
        // Runs even when no user matched, so the row is always enabled again.
        setData(id);
    }

    /**
     * Accept pending user
     *
     * @param id
     *         - accepting user id
     */
    private void acceptFriend(long id) {
        List<User> mainList = mFriendsResult.getUser();
        List<User> pendingList = mFriendsResult.getPendingUser();
        for (User user : pendingList) {
            if (id == user.getId()) {
                // The same User object moves from the pending list to the main list, with its
                // pending flag cleared, so it is shown as a friend on the next redraw.
                pendingList.remove(user);
                user.setPending(false);
                mainList.add(user);
                break;
            }
        }
        setData(id);
    }

    private void setData(long id) {
        // Update all
        mDisableList.remove(id);
        // Passes the rebuilt combined list and the new pending count. After one request is
        // accepted from 3 pending, the count passed is 2.
        mMyFriendsAdapter.setData(mFriendsResult.getFriendFull(), mFriendsResult.getPendingUser().size());
    }

    /**
     * After error make all button enable
     *
     * @param id
     *         - on which an error
     */
    private void updateError(long id) {
        mDisableList.remove(id);
        // The data itself is unchanged, so a redraw is enough to enable the row's buttons again.
        mMyFriendsAdapter.notifyDataSetChanged();
    }

    private void sendEvent(int eventId, UserAuthEvent userAuthEvent) {
        // Posts the request to this fragment, so the matching @Events.Callback method below gets
        // its progress and result.
        Events.create(eventId).data(userAuthEvent).postTo(this);
    }

    /**
     * Get all friends
     */
    private void getFriends() {
        // Sends the user token. The result comes back in onCallbackGetFriends.
        Events.create(R.id.event_get_friends).data(getUserToken()).single().postTo(this);
    }

    /**
     * Dialog callback on cancel click
     *
     * @param id
     *         - cancel friend id
     */
    @Override
    public void onCancelClick(long id) {
        // The user dismissed the removal dialog, so no request is sent and the row is just enabled
        // again.
        mDisableList.remove(id);
        mMyFriendsAdapter.notifyDataSetChanged();
    }

    /**
     * Dialog callback on remove click, intent to remove friend
     *
     * @param id
     *         - remove friend id
     */
    @Override
    public void onRemoveClick(long id) {
        // The callback gets back the removed friend's id as its result.
        sendEvent(R.id.event_delete_fiend, new RemovingFriendEvent(getUserToken(), id));
    }

    @Events.UiMethod(R.id.event_show_dialog_delete)
    private void runTaskShowDialogDelete(Event event) throws Exception {
        User user = (User)event.getData();
        // Removal is the only action here that asks for confirmation. The dialog later calls
        // onRemoveClick or onCancelClick with this id.
        showDialog(RemovingFriendDialogFragment.newInstance(user.getName(), user.getAvatarFileUrl(), user.getId(), user.isVip()));
    }

    @Events.UiMethod(R.id.event_show_dialog_reject)
    private void runTaskShowDialogReject(Event event) throws Exception {
        // Unlike removal, rejecting shows no dialog. The request goes out at once with the friend
        // id and the request id.
        sendEvent(R.id.event_reject_request,
                new StatusChangeEvent(getUserToken(), ((User)event.getData()).getId(), ((User)event.getData()).getRequestId()));
    }

    @Events.UiMethod(R.id.event_show_dialog_accept)
    private void runTaskShowDialogAccept(Event event) throws Exception {
        // Activate rating dialog
        RatingHelper.activateEstimatedDialog(this);

        // The rating prompt is triggered before the accept request is sent, whatever the request's
        // outcome.
        sendEvent(R.id.event_accept_request,
                new StatusChangeEvent(getUserToken(), ((User)event.getData()).getId(), ((User)event.getData()).getRequestId()));
    }

    @Events.UiMethod(R.id.event_go_to_profile_friend)
    private void runTaskGoToProfile(Event event) throws Exception {
        userAvaClicked((User)event.getData());
    }

    @Events.Receiver(R.id.event_update_friends_from_push)
    private void onReceiverUpdateFriends(Event event) {
        // A push asks for a full reload instead of a local edit of the lists.
        getFriends();
        // Update main tab counter
        Events.create(R.id.event_get_counter).data(new GetCounterEvent(getUserToken())).post();
    }

    private void userAvaClicked(User userMain) {
        // Only ACTIVE users open a profile. Blocked and deleted users get a toast, and any other
        // status does nothing.
        switch (userMain.getStatus()) {
        case ACTIVE:
            FriendProfileActivity.startFriendsActivity(getActivity(), userMain.getId(), userMain.isVip());
            break;
        case BLOCKED:
            showToast(R.string.error_user_blocked);
            break;
        case DELETED:
            showToast(R.string.error_user_deleted);
            break;
        default:
            break;
        }
    }

    @Events.Callback(R.id.event_delete_fiend)
    private void onCallBackRemovingFriend(EventCallback eventCallback) {
        // Error and result are checked separately from started and finished, so a single callback
        // can both update the data and switch the progress indicator.
        if (eventCallback.isError()) {
            ServerErrorHandler.handleServerException(eventCallback.getError(), getActivity());
            // The failed request's own event data holds the friend id, which is needed to enable
            // that row again.
            RemovingFriendEvent removingFriendEvent = (RemovingFriendEvent)eventCallback.getEvent().getData();
            updateError(removingFriendEvent.getFriendId());
        } else if (eventCallback.isResult()) {
            long id = (long)eventCallback.getResult();
            // Only the main friends list is searched, since removal applies to accepted friends.
            removingFriend(mFriendsResult.getUser(), id);
        }
        if (eventCallback.isStarted()) {
            processLoading(true);
        } else if (eventCallback.isFinished()) {
            processLoading(false);
        }
    }

    @Events.Callback(R.id.event_reject_request)
    private void onCallBackRejectRequest(EventCallback eventCallback) {
        if (eventCallback.isError()) {
            ServerErrorHandler.handleServerException(eventCallback.getError(), getActivity());
            StatusChangeEvent statusChangeEvent = (StatusChangeEvent)eventCallback.getEvent().getData();
            updateError(statusChangeEvent.getFriendId());
        } else if (eventCallback.isResult()) {
            long id = (long)eventCallback.getResult();
            // A rejected request is removed from the pending list, not from the friends list.
            removingFriend(mFriendsResult.getPendingUser(), id);
        }
        if (eventCallback.isStarted()) {
            processLoading(true);
        } else if (eventCallback.isFinished()) {
            processLoading(false);
            // Update main tab counter
            Events.create(R.id.event_get_counter).data(new GetCounterEvent(getUserToken())).post();
        }
    }

    @Events.Callback(R.id.event_accept_request)
    private void onCallBackAcceptRequest(EventCallback eventCallback) {
        if (eventCallback.isError()) {
            ServerErrorHandler.handleServerException(eventCallback.getError(), getActivity());
            StatusChangeEvent statusChangeEvent = (StatusChangeEvent)eventCallback.getEvent().getData();
            updateError(statusChangeEvent.getFriendId());
        } else if (eventCallback.isResult()) {
            long id = (long)eventCallback.getResult();
            acceptFriend(id);
        }
        if (eventCallback.isStarted()) {
            processLoading(true);
        } else if (eventCallback.isFinished()) {
            processLoading(false);
            // Update main tab counter
            Events.create(R.id.event_get_counter).data(new GetCounterEvent(getUserToken())).post();
        }
    }

    @Events.Callback(R.id.event_get_friends)
    private void onCallbackGetFriends(EventCallback eventCallback) {
        if (eventCallback.isError()) {
            // On error close friends list
            mListView.setVisibility(View.GONE);
            ServerErrorHandler.handleServerException(eventCallback.getError(), getActivity());
        } else if (eventCallback.isResult()) {
            FriendsResult friendsResult = (FriendsResult)eventCallback.getResult();
            // A null result falls into the empty-state branch of initListFriend.
            initListFriend(friendsResult);
        }
        if (eventCallback.isStarted()) {
            processLoading(true);
        } else if (eventCallback.isFinished()) {
            processLoading(false);
        }
    }

    /**
     * Receives friends tab pushes
     */
    private final BroadcastReceiver mNewMessagesBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            // update friends list
            Events.create(R.id.event_update_friends_from_push).post();
            // update tabs
            LocalBroadcastManager.getInstance(context).sendBroadcastSync(new Intent("PushHandler.INTENT_FILTER_FRIENDS_TAB_CALLBACK"));
        }
    };
}
