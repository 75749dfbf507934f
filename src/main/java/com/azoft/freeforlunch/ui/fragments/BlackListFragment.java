/*
 * Shows the signed-in user's black list and lets them remove entries after confirming in a dialog.
 * The list is fetched once through the event bus and kept in saved state, so recreation reuses it
 * instead of refetching. A reject click pushes the user id to the front of mRemovingIds and opens
 * the dialog; a positive answer posts the removal for the id at index 0, and a negative one drops
 * it. A successful result deletes that user from the list and from the pending ids; an error only
 * drops the pending id.
 */
package com.azoft.freeforlunch.ui.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.azoft.events.Event;
import com.azoft.events.EventCallback;
import com.azoft.events.Events;
import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.data.BlackListUser;
import com.azoft.freeforlunch.events.OneParameterEvent;
import com.azoft.freeforlunch.ui.ServerErrorHandler;
import com.azoft.freeforlunch.ui.adapters.BlackListAdapter;
import com.azoft.freeforlunch.ui.dialogs.SimpleMessageDialogFragment;
import com.mig35.injectorlib.utils.inject.InjectSavedState;
import com.mig35.injectorlib.utils.inject.InjectView;

import java.util.ArrayList;
import java.util.Iterator;

public class BlackListFragment extends BaseAuthFragment implements SimpleMessageDialogFragment.OnDialogClickListener {

    @InjectView(R.id.rv_black_list)
    private RecyclerView mBlackListView;

    /**
     * Null until the first successful fetch; onViewCreated uses that to decide whether to request
     * the list.
     */
    @InjectSavedState
    private ArrayList<BlackListUser> mBlackListUsers;
    /**
     * Ids awaiting confirmation or a server answer, most recent first.
     */
    @InjectSavedState
    private ArrayList<Long> mRemovingIds = new ArrayList<>();

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_black_list;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mBlackListView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mBlackListView.setAdapter(new BlackListAdapter(getActivity()));

        if (mBlackListUsers == null) {
            Events.create(R.id.event_get_black_list).data(getUserToken()).postTo(this);
        } else {
            initList(mBlackListUsers);
        }
    }

    private void initList(ArrayList<BlackListUser> users) {
        // An empty or missing list only shows a toast; the adapter is left untouched.
        if (users == null || users.isEmpty()) {
            showToast(R.string.text_empty_black_list);
        } else {
            BlackListAdapter adapter = ((BlackListAdapter) mBlackListView.getAdapter());
            if (adapter != null) {
                adapter.setItems(users);
            }
        }
    }

    @Events.Callback(R.id.event_get_black_list)
    private void onCallBackGetBlackList(EventCallback callback) {
        if (callback.isStarted()) {
            showProgress(String.valueOf(callback.getId()));
        }
        if (callback.isError()) {
            ServerErrorHandler.handleServerException(callback.getError(), getActivity());
        } else if (callback.isResult()) {
            // Stored before display so onSaveInstanceState keeps the fetched list.
            mBlackListUsers = (ArrayList<BlackListUser>) callback.getResult();
            initList(mBlackListUsers);
        }
        if (callback.isFinished()) {
            hideProgress(String.valueOf(callback.getId()));
        }
    }

    @Events.Callback(R.id.event_remove_from_black_list)
    private void onCallBackRemoveFromBlackList(EventCallback callback) {
        if (callback.isStarted()) {
            showProgress(String.valueOf(callback.getId()));
        }
        if (callback.isError()) {
            // The id is no longer pending, so the user may ask for the removal again.
            final OneParameterEvent<Long> params = callback.getEvent().getData();
            mRemovingIds.remove(params.getParameterId());
            ServerErrorHandler.handleServerException(callback.getError(), getActivity());
        } else if (callback.isResult()) {
            updateList((Long) callback.getResult());
        }
        if (callback.isFinished()) {
            hideProgress(String.valueOf(callback.getId()));
        }
    }

    /**
     * Scans for the first user with this id, removes it through the iterator to avoid a
     * concurrent-modification error, and refreshes the adapter only if something was removed.
     */
    private void updateList(long userId) {
        BlackListUser user;
        boolean isDeleted = false;
        boolean found = false;
        Iterator<BlackListUser> iterator = mBlackListUsers.iterator();
        while (iterator.hasNext() && !found) {
            user = iterator.next();
            if (userId == user.getId()) {
                found = true;
                iterator.remove();
                isDeleted = true;
            }
        }
        if (isDeleted) {
            mBlackListView.getAdapter().notifyDataSetChanged();
        }
        // userId boxes to Long, so this removes the id by value, not by index; it runs even if the
        // user was not in the list.
        mRemovingIds.remove(userId);
    }

    @Events.Receiver(keys = "BlackListAdapter.EVENT_ON_REJECT_CLICKED")
    private void onReceiverChatClicked(Event event) {
        long userId = (long) event.getData();
        // Ignores ids already pending, so repeated taps on one row open at most one dialog for it.
        if (!mRemovingIds.contains(userId)) {
            mRemovingIds.add(0, userId);
            showDialog(SimpleMessageDialogFragment.getInstance(getString(R.string.text_remove_user_from_black_list), true));
        }
    }

    @Override
    public void onPositiveSelected() {
        // The id stays in mRemovingIds until updateList removes it on success or an error drops it.
        Events.create(R.id.event_remove_from_black_list).data(new OneParameterEvent<>(getUserToken(), mRemovingIds.get(0)))
                .postTo(this);
    }

    @Override
    public void onNegativeSelected() {
        // Here remove takes an int index and drops the front entry, the id the dialog was opened
        // for.
        mRemovingIds.remove(0);
    }
}
