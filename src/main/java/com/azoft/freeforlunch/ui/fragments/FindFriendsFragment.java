/*
 * Shows the app users found among the device's contacts and lets the user send or withdraw friend
 * requests to them. When the view is created with no saved list, the permissions dispatcher checks
 * READ_CONTACTS and calls getContacts, whose callback posts a find-friends event with the contacts
 * and user token; that callback fills the list or shows the not-found panel. Row actions arrive as
 * UI events carrying a row position and become request events, whose callbacks update the matching
 * User's status and clear its id from mDisableList. Saved-state fields let a recreated view redraw
 * without loading again.
 */
package com.azoft.freeforlunch.ui.fragments;

import android.Manifest;
import android.os.Bundle;
import android.support.annotation.NonNull;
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
import com.azoft.freeforlunch.data.User;
import com.azoft.freeforlunch.events.FindFriendsEvent;
import com.azoft.freeforlunch.events.FriendRequestEvent;
import com.azoft.freeforlunch.events.UpdateUIEvent;
import com.azoft.freeforlunch.ui.ServerErrorHandler;
import com.azoft.freeforlunch.ui.activities.FriendProfileActivity;
import com.azoft.freeforlunch.ui.adapters.FindFriendAdapter;
import com.azoft.freeforlunch.ui.views.CustomSearchView;
import com.azoft.freeforlunch.utils.GeneralUtils;
import com.azoft.freeforlunch.utils.ShareUtils;
import com.mig35.injectorlib.utils.inject.InjectSavedState;
import com.mig35.injectorlib.utils.inject.InjectView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * The permission annotations pair with FindFriendsFragmentPermissionsDispatcher, which calls the
 * annotated methods directly, so those methods must stay reachable from that class in the same
 * package.
 */
@RuntimePermissions
public class FindFriendsFragment extends BaseAuthFragment {
    /**
     * One key shared by showProgress and hideProgress so both calls address the same indicator.
     */
    private static final String PROGRESS_FIND_FRIENDS = "PROGRESS_FIND_FRIENDS";

    /**
     * Null means no non-empty result has been shown yet, and onViewCreated uses that to decide
     * whether to start loading; an empty result leaves it null, so a recreated view loads again.
     */
    @InjectSavedState
    private List<User> mFriendList;
    /**
     * Restored with the saved state so a recreated view shows the progress again while a lookup is
     * still running.
     */
    @InjectSavedState
    private boolean mLoading;
    /**
     * Contacts from the last lookup, or an empty list after the contacts step failed.
     */
    @InjectSavedState
    private List<String> mContacts;

    /**
     * Created anew each time initListFriend gets a non-empty list and null before that; the search
     * listener and all request callbacks go through it.
     */
    private FindFriendAdapter mFindFriendAdapter;

    /**
     * Ids of users with a create or delete request in flight, shared with the adapter; an id is
     * added before the request is posted and removed when its callback finishes.
     */
    @InjectSavedState
    private List<Long> mDisableList = new ArrayList<>();

    @InjectView(R.id.b_invite_id)
    private Button mInviteButton;
    @InjectView(R.id.lv_fiends_id)
    private ListView mListView;
    @InjectView(R.id.c_friends)
    private View mFriendsContainer;
    @InjectView(R.id.c_not_found_friends)
    private View mNotFoundFriendsContainerView;

    /**
     * Enabling the options menu here is what makes onCreateOptionsMenu run, where the search item
     * is added.
     */
    public FindFriendsFragment() {
        setMenuVisibility(true);
        setHasOptionsMenu(true);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_find_friend;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The invite button inside the not-found panel and the main invite button both share the
        // same invite text.
        mNotFoundFriendsContainerView.findViewById(R.id.b_invite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onInviteClicked();
            }
        });

        mInviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onInviteClicked();
            }
        });

        // Without a saved list the load starts through the permission check; otherwise the saved
        // loading flag and list are redrawn as they were.
        if (mFriendList == null) {
            FindFriendsFragmentPermissionsDispatcher.getContactsWithCheck(this);
        } else {
            processLoading(mLoading);
            initListFriend(mFriendList);
        }
    }

    /**
     * Called by the dispatcher only once READ_CONTACTS is held; the result arrives in
     * onCallBackGetContacts, which posts the next step.
     */
    @NeedsPermission({Manifest.permission.READ_CONTACTS})
    protected void getContacts() {
        processLoading(true);
        Events.create(R.id.event_get_contacts).single().postTo(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passing the result on lets the dispatcher choose between getContacts and the denied or
        // never-ask handlers.
        FindFriendsFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @OnShowRationale({Manifest.permission.READ_CONTACTS})
    protected void showRationaleForLocation(PermissionRequest request) {
        // The dialog is given the request so the user's choice can call its proceed or cancel.
        GeneralUtils.showPermissionRationaleDialog(getActivity(), request, R.string.permission_contacts_rationale);
    }

    /**
     * Both denial handlers are empty, so on denial no loading starts and the screen stays as laid
     * out.
     */
    @OnPermissionDenied({Manifest.permission.READ_CONTACTS})
    protected void showDeniedForLocation() {
    }

    @OnNeverAskAgain({Manifest.permission.READ_CONTACTS})
    protected void showNeverAskForLocation() {
    }

    private void onInviteClicked() {
        ShareUtils.shareText(getActivity(), getString(R.string.text_invite_friends));
    }

    /**
     * An empty or null result shows only the not-found panel and keeps the earlier mFriendList; a
     * non-empty one stores the list, builds a new adapter with it and mDisableList, and rebuilds
     * the menu so the search item can appear.
     */
    private void initListFriend(List<User> friendsResult) {
        if (friendsResult == null || friendsResult.isEmpty()) {
            mNotFoundFriendsContainerView.setVisibility(View.VISIBLE);
            mFriendsContainer.setVisibility(View.GONE);
        } else {
            mNotFoundFriendsContainerView.setVisibility(View.GONE);
            mInviteButton.setVisibility(View.VISIBLE);
            mFriendsContainer.setVisibility(View.VISIBLE);
            mFriendList = friendsResult;
            mFindFriendAdapter = new FindFriendAdapter(getActivity(), mFriendList, mDisableList, this);
            mListView.setAdapter(mFindFriendAdapter);

            getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * The flag is stored as well as shown so saved state can restore the progress indicator.
     */
    private void processLoading(boolean enable) {
        mLoading = enable;
        if (enable) {
            showProgress(PROGRESS_FIND_FRIENDS);
        } else {
            hideProgress(PROGRESS_FIND_FRIENDS);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The search item is added only when the list has rows; on the first pass there are none,
        // and the invalidateOptionsMenu call in initListFriend runs this again once rows exist.
        if (mListView != null && mListView.getCount() != 0) {
            inflater.inflate(R.menu.menu_find, menu);

            MenuItem searchMenu = menu.findItem(R.id.menu_find_id);
            final CustomSearchView customSearchView = (CustomSearchView) MenuItemCompat.getActionView(searchMenu);

            MenuItemCompat.setOnActionExpandListener(searchMenu, new MenuItemCompat.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    customSearchView.updateViewsVisibility(true, false);
                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    customSearchView.updateViewsVisibility(false, true);
                    return true;
                }
            });

            customSearchView.setOnChangeQueryListener(new CustomSearchView.OnChangeQueryListener() {
                @Override
                public void onChangeQuery(Editable editable) {
                    // Each change to the query text is run through the adapter's filter, which
                    // changes which rows the positions in later row events refer to.
                    mFindFriendAdapter.getFilter().filter(editable);
                }
            });
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Events.Receiver(R.id.event_create_friend_request_ui)
    private void runTaskRequestToFriend(Event event) throws Exception {
        // Event data is the row position in the adapter's shown, possibly filtered, list. The
        // friend id goes into mDisableList before the request is posted and stays there until the
        // request callback finishes.
        int position = (int) event.getData();
        User friend = mFindFriendAdapter.getItem(position);
        mDisableList.add(friend.getId());
        Events.create(R.id.event_create_friend_request).data(new FriendRequestEvent(getUserToken(), friend.getId(), position)).postTo(this);
    }

    @Events.Receiver(R.id.event_delete_friend_request_ui)
    private void runTaskDeleteRequestToFriend(Event event) throws Exception {
        // Mirrors runTaskRequestToFriend but posts a delete event, whose callback sets the status
        // back to NONE.
        int position = (int) event.getData();
        User friend = mFindFriendAdapter.getItem(position);
        mDisableList.add(friend.getId());
        Events.create(R.id.event_delete_friend_request).data(new FriendRequestEvent(getUserToken(), friend.getId(), position)).postTo(this);
    }

    @Events.Receiver(R.id.event_go_to_profile_friend_find)
    private void runTaskGoToProfile(Event event) throws Exception {
        // The event carries the User itself rather than a row position.
        User user = (User) event.getData();

        userAvaClicked(user);
    }

    private void userAvaClicked(User user) {
        // Only an ACTIVE user opens the profile; BLOCKED and DELETED show a toast and any other
        // status does nothing.
        switch (user.getStatus()) {
            case ACTIVE:
                FriendProfileActivity.startFriendsActivity(getActivity(), user.getId(), user.isVip());
                break;
            case BLOCKED:
                showToast(R.string.error_user_blocked);
                break;
            case DELETED:
                showToast(R.string.error_user_deleted);
                break;
        }
    }

    @Events.Callback(R.id.event_get_contacts)
    private void onCallBackGetContacts(EventCallback callback) {
        // On error, contacts become an empty list, no search is posted and the not-found panel
        // shows. On success, the contacts are sent with the user token to find matching users.
        if (callback.isError()) {
            mContacts = Collections.emptyList();
            processLoading(false);
            initListFriend(null);
        } else if (callback.isResult()) {
            mContacts = (List<String>) callback.getResult();
            Events.create(R.id.event_find_friend).data(new FindFriendsEvent(getUserToken(), mContacts)).postTo(this);
        }
    }

    @Events.Callback(R.id.event_find_friend)
    private void onCallBackFindFriends(EventCallback callback) {
        // On error the list is left as it was; whether the call failed or succeeded, the progress
        // is hidden once the callback reports it is finished.
        if (callback.isError()) {
            ServerErrorHandler.handleServerException(callback.getError(), getActivity());
        } else if (callback.isResult()) {
            initListFriend((List<User>) callback.getResult());
        }

        if (callback.isFinished()) {
            processLoading(false);
        }
    }

    @Events.Callback(R.id.event_create_friend_request)
    private void onCallBackCreateFriendRequest(EventCallback callback) {
        // On error the adapter is refreshed so the row shows its unchanged status again. On
        // success the friend whose id was passed in FriendRequestEvent is marked PENDING locally.
        if (callback.isError()) {
            ServerErrorHandler.handleServerException(callback.getError(), getActivity());
            mFindFriendAdapter.notifyDataSetChanged();
        } else if (callback.isResult()) {
            FriendRequestEvent requestEvent = (FriendRequestEvent) callback.getEvent().getData();
            // The friend is found by the id stored in the event, not by its position, since the
            // shown rows may have changed while the request ran.
            User friend = findFriendById(requestEvent.getFriendId());
            if (friend != null) {
                friend.setFriendStatus(User.FriendStatus.PENDING);
            }

            mFindFriendAdapter.notifyDataSetChanged();
        }

        // Only here does the id leave mDisableList, so the row stays disabled for the whole
        // request whether it failed or succeeded.
        if (callback.isFinished()) {
            processLoading(false);
            FriendRequestEvent friendRequestEvent = (FriendRequestEvent) callback.getEvent().getData();
            mDisableList.remove(friendRequestEvent.getFriendId());
        }
    }

    @Events.Callback(R.id.event_delete_friend_request)
    private void onCallBackDeleteFriendRequest(EventCallback callback) {
        // Mirrors onCallBackCreateFriendRequest, except that success sets the status to NONE.
        if (callback.isError()) {
            ServerErrorHandler.handleServerException(callback.getError(), getActivity());
            mFindFriendAdapter.notifyDataSetChanged();
        } else if (callback.isResult()) {
            FriendRequestEvent requestEvent = (FriendRequestEvent) callback.getEvent().getData();
            User friend = findFriendById(requestEvent.getFriendId());
            if (friend != null) {
                friend.setFriendStatus(User.FriendStatus.NONE);
            }

            mFindFriendAdapter.notifyDataSetChanged();
        }

        if (callback.isFinished()) {
            FriendRequestEvent friendRequestEvent = (FriendRequestEvent) callback.getEvent().getData();
            mDisableList.remove(friendRequestEvent.getFriendId());
            processLoading(false);
        }
    }

    @Events.Receiver(R.id.event_update_find_friend_ui)
    private void runTaskUpdateUI(Event event) {
        // Updates the status of the first user whose id matches and refreshes the rows; with no
        // match nothing changes.
        UpdateUIEvent updateUIEvent = (UpdateUIEvent) event.getData();

        for (User user : mFriendList) {
            if (updateUIEvent.getUserId() == user.getId()) {

                user.setFriendStatus(updateUIEvent.getFriendStatus());
                mFindFriendAdapter.notifyDataSetChanged();

                return;
            }
        }
    }

    /**
     * Linear search over mFriendList; returns null when no user has the id, which the callers
     * check before use.
     */
    private User findFriendById(long friendId) {
        for (User user : mFriendList) {
            if (user.getId() == friendId) {
                return user;
            }
        }
        return null;
    }

    /**
     * Factory that returns a fragment with the options menu already enabled by the constructor.
     */
    public static FindFriendsFragment newInstance() {
        return new FindFriendsFragment();
    }
}
