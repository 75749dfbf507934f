/*
 * Shows the signed-in user's lunches in two tabs, upcoming (forward) and past (backward), and lets
 * the user delete past lunches and accept or reject personal ones. Each onResume posts a
 * my-lunches event. Its callback stores the full list in mLunches, and setRecycleView splits that
 * list, fills both adapters and reapplies the current tab. Past lunches can be removed by swiping
 * or through a multi-select mode driven by the delete menu item's action view. Both paths post a
 * delete event whose callback prunes mBackwardLunches. Accept and reject post a status event that
 * disables the forward accept buttons until it finishes, and a successful result reloads the list.
 */
package com.azoft.freeforlunch.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.azoft.freeforlunch.events.DeleteLunchesEvent;
import com.azoft.freeforlunch.events.MyLunchesEvent;
import com.azoft.freeforlunch.events.MyLunchesResult;
import com.azoft.freeforlunch.events.SendStatusForPersonalLunchEvent;
import com.azoft.freeforlunch.ui.ServerErrorHandler;
import com.azoft.freeforlunch.ui.SwipeDismissTouchListener;
import com.azoft.freeforlunch.ui.activities.LunchDetailsActivity;
import com.azoft.freeforlunch.ui.activities.MainActivity;
import com.azoft.freeforlunch.ui.adapters.LunchesRecyclerAdapter;
import com.azoft.freeforlunch.ui.adapters.RecyclerItemClickListener;
import com.azoft.freeforlunch.ui.views.DeleteLunchView;
import com.azoft.freeforlunch.ui.views.TabItem;
import com.azoft.freeforlunch.utils.GeneralUtils;
import com.azoft.freeforlunch.utils.RatingHelper;
import com.mig35.injectorlib.utils.inject.InjectSavedState;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.time4j.PlainTimestamp;

public class MyLunchesFragment extends BaseAuthFragment implements MainActivity.MainMenuFromBackgroundListener {

    /**
     * Progress key shared by the load and delete callbacks, so both show and hide the same
     * indicator.
     */
    private static final String PROGRESS_LOAD_LUNCHES = "PROGRESS_LOAD_LUNCHES";

    /**
     * Used by both ways of opening lunch details; onActivityResult reloads the list only for this
     * code with RESULT_OK.
     */
    private static final int REQUEST_CODE_DETAILS = 351521;

    private RecyclerView mForwardLunchesRecyclerView;
    private RecyclerView mBackwardLunchesRecyclerView;

    private View mDoNotHaveLunchesContainerView;

    /**
     * Indexed by TabLunchType ordinal, so the order in which onViewCreated adds tabs must match
     * the enum order: forward at 0, backward at 1.
     */
    private List<TabItem> tabs;

    private boolean mForceLoad;

    /**
     * Full, unsplit list from the last load result; null until the first result arrives or is
     * restored.
     */
    @InjectSavedState
    private List<Lunch> mLunches;
    @InjectSavedState
    private List<Lunch> mForwardLunches;
    @InjectSavedState
    private List<Lunch> mBackwardLunches;

    @InjectSavedState
    private TabLunchType mCurrTab;

    @InjectSavedState
    private boolean mSelectedMode;

    /**
     * Ids of past lunches picked in selection mode; setRecycleView passes this set to the backward
     * adapter, and the delete view's counter shows its size.
     */
    @InjectSavedState
    private Set<Long> mSelectedLunches = new HashSet<>();

    /**
     * Last enabled state of the forward accept buttons, reapplied by setRecycleView so that a
     * reload during a pending status request keeps the buttons disabled.
     */
    @InjectSavedState
    private boolean mPersonalLunchStatusSetting = true;

    private DeleteLunchView mDeleteLunchView;

    private MenuItem mDeleteMenuItem;

    public MyLunchesFragment() {
        //show option menu
        setMenuVisibility(true);
        setHasOptionsMenu(true);
    }

    public static MyLunchesFragment newInstance() {
        return new MyLunchesFragment();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (null == savedInstanceState) {
            mForceLoad = true;
        }
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_my_lunches;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Capacity 2 matches the two TabLunchType values; each add must follow the enum order for
        // the ordinal lookups below.
        tabs = new ArrayList<>(2);
        tabs.add(new TabItem(view.findViewById(R.id.ll_tab_1), R.string.my_lunches_forward));
        tabs.add(new TabItem(view.findViewById(R.id.ll_tab_2), R.string.my_lunches_backward));

        mForwardLunchesRecyclerView = (RecyclerView) view.findViewById(R.id.rv_forward_lunches);
        mForwardLunchesRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mForwardLunchesRecyclerView.setHasFixedSize(true);
        mForwardLunchesRecyclerView.setRecycledViewPool(mForwardLunchesRecyclerView.getRecycledViewPool());

        mBackwardLunchesRecyclerView = (RecyclerView) view.findViewById(R.id.rv_backward_lunches);
        mBackwardLunchesRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mBackwardLunchesRecyclerView.setHasFixedSize(true);

        mDoNotHaveLunchesContainerView = view.findViewById(R.id.c_not_found_lunches);
        // The empty-state button switches the host to the create-lunch drawer item, and only does
        // so when the host is a MainActivity.
        mDoNotHaveLunchesContainerView.findViewById(R.id.b_new_lunch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).setFragmentItem(DrawerItem.CREATE_LUNCH);
                }
            }
        });

        //set swipe listener
        final SwipeDismissTouchListener viewTouchListener = new SwipeDismissTouchListener(mBackwardLunchesRecyclerView,
            new SwipeDismissTouchListener.DismissCallbacks() {
                @Override
                public boolean canDismiss(final int position) {
                    // Swiping is blocked while selection mode is on, so a swipe cannot remove a
                    // lunch while the user is picking several.
                    return !mSelectedMode;
                }

                @Override
                public void onDismiss(final RecyclerView recyclerView, final int[] reverseSortedPositions) {
                    final Set<Long> lunches = new HashSet<>();
                    // Removal by index inside the loop relies on positions arriving highest first.
                    // For [5, 2], removing 5 leaves index 2 in place, whereas removing 2 first
                    // would shift the item at 5 down to 4.
                    for (final int position : reverseSortedPositions) {
                        final Lunch lunch = mBackwardLunches.get(position);
                        lunches.add(lunch.getId());
                        mBackwardLunches.remove(position);
                    }
                    // Rows are removed locally before the server answers. The delete callback
                    // later removes the same ids again, which is then a no-op; on error the rows
                    // stay hidden until the next reload.
                    Events.create(R.id.event_delete_lunches).data(new DeleteLunchesEvent(getUserToken(), lunches)).postTo(MyLunchesFragment.this);
                    fireBackwardLunchesDataUpdate();
                }
            });
        viewTouchListener.makeScrollListener();
        mBackwardLunchesRecyclerView.setOnTouchListener(viewTouchListener);
        mBackwardLunchesRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(final View view, final int position, final RecyclerView recyclerView) {
                // In selection mode a tap toggles the lunch id and refreshes the counter and list;
                // outside it, a tap opens the lunch details.
                final LunchesRecyclerAdapter.LunchViewHolder lunchViewHolder = (LunchesRecyclerAdapter.LunchViewHolder) recyclerView.getChildViewHolder(view);
                if (null == lunchViewHolder || null == lunchViewHolder.getLunch()) {
                    return;
                }
                final Lunch lunch = lunchViewHolder.getLunch();
                if (mSelectedMode) {
                    if (mSelectedLunches.contains(lunch.getId())) {
                        mSelectedLunches.remove(lunch.getId());
                    } else {
                        mSelectedLunches.add(lunch.getId());
                    }

                    if (null != mDeleteLunchView) {
                        mDeleteLunchView.updateCounter(mSelectedLunches.size());
                    }
                    fireBackwardLunchesDataUpdate();
                } else {
                    openLunch(recyclerView, view);
                }
            }

        }));

        //set tabs listeners
        tabs.get(TabLunchType.FORWARD_LUNCH.ordinal()).getTabParent().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                showTab(TabLunchType.FORWARD_LUNCH);
            }
        });

        tabs.get(TabLunchType.BACKWARD_LUNCH.ordinal()).getTabParent().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                showTab(TabLunchType.BACKWARD_LUNCH);
            }
        });

        // A fresh fragment starts on the forward tab; after recreation mCurrTab keeps its saved
        // value.
        if (null == savedInstanceState) {
            mCurrTab = TabLunchType.FORWARD_LUNCH;
        }

        // When lunches are already known, the lists are rebuilt at once instead of staying empty
        // until the reload posted in onResume returns.
        if (null != mLunches) {
            setRecycleView();
        }
        mForceLoad = false;
    }

    /**
     * Callers are onResume, a successful status change and an OK result from details; the answer
     * is handled in onCallbackMyLunches.
     */
    private void updateLunches() {
        //get data
        Events.create(R.id.event_my_lunches)
            .single()
            .data(new MyLunchesEvent(getUserToken()))
            .postTo(this);
    }

    @Override
    public void onPreAttachInMenu() {
        mForceLoad = true;
    }

    /**
     * The empty-state view is hidden first and shown again only when the chosen tab's list is
     * loaded and empty. A null list (not yet loaded) shows the recycler instead. The forward tab
     * always hides the delete item, and the backward tab leaves that choice to showIconDelete.
     */
    private void showTab(final TabLunchType tab) {
        mCurrTab = tab;
        mDoNotHaveLunchesContainerView.setVisibility(View.GONE);
        if (TabLunchType.FORWARD_LUNCH == tab) {
            if (null != mDeleteMenuItem) {
                mDeleteMenuItem.setVisible(false);
            }
            tabs.get(TabLunchType.FORWARD_LUNCH.ordinal()).showTab(getActivity());
            tabs.get(TabLunchType.BACKWARD_LUNCH.ordinal()).hideTab(getActivity());

            if (null != mForwardLunches && mForwardLunches.isEmpty()) {
                mDoNotHaveLunchesContainerView.setVisibility(View.VISIBLE);
                mForwardLunchesRecyclerView.setVisibility(View.GONE);
            } else {
                mForwardLunchesRecyclerView.setVisibility(View.VISIBLE);
            }
            mBackwardLunchesRecyclerView.setVisibility(View.GONE);
        } else if (TabLunchType.BACKWARD_LUNCH == tab) {
            showIconDelete();

            tabs.get(TabLunchType.BACKWARD_LUNCH.ordinal()).showTab(getActivity());
            tabs.get(TabLunchType.FORWARD_LUNCH.ordinal()).hideTab(getActivity());

            mForwardLunchesRecyclerView.setVisibility(View.GONE);

            if (null != mBackwardLunches && mBackwardLunches.isEmpty()) {
                mDoNotHaveLunchesContainerView.setVisibility(View.VISIBLE);
                mBackwardLunchesRecyclerView.setVisibility(View.GONE);
            } else {
                mBackwardLunchesRecyclerView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateLunches();
    }

    @Events.Callback(R.id.event_my_lunches)
    private void onCallbackMyLunches(final EventCallback callback) {
        // Error and result are handled as alternatives, then the progress state is checked on its
        // own, so one callback can both deliver data and toggle progress.
        if (callback.isError()) {
            ServerErrorHandler.handleServerException(callback.getError(), getActivity());
        } else if (callback.isResult()) {
            final MyLunchesResult myLunchesResult = callback.getResult();
            mLunches = myLunchesResult.getLunches();
            setRecycleView();
        }
        if (callback.isStarted()) {
            showProgress(PROGRESS_LOAD_LUNCHES);
        } else if (callback.isFinished()) {
            hideProgress(PROGRESS_LOAD_LUNCHES);
        }
    }

    @Events.Callback(R.id.event_delete_lunches)
    private void onCallbackDeleteLunch(final EventCallback callback) {
        if (callback.isError()) {
            ServerErrorHandler.handleServerException(callback.getError(), getActivity());
        } else if (callback.isResult()) {
            // The result is the set of ids the server deleted; matching lunches are dropped from
            // the past list through the iterator so the list is not modified mid-loop.
            final Set<Long> ids = callback.getResult();
            for (final Iterator<Lunch> iterator = mBackwardLunches.iterator(); iterator.hasNext(); ) {
                final Lunch lunch = iterator.next();
                if (ids.contains(lunch.getId())) {
                    iterator.remove();
                }
            }

            // When the action view is expanded, collapsing it runs onMenuItemActionCollapse, which
            // clears the selection, leaves selection mode and refreshes the backward adapter; no
            // separate notify follows the removal here.
            mDeleteMenuItem.collapseActionView();
        }
        if (callback.isStarted()) {
            showProgress(PROGRESS_LOAD_LUNCHES);
        } else if (callback.isFinished()) {
            hideProgress(PROGRESS_LOAD_LUNCHES);
        }
    }

    /**
     * Raised by the forward adapter with the lunch as data. Accepting also calls
     * RatingHelper.activateEstimatedDialog, which rejecting does not.
     */
    @Events.Receiver(keys = "LunchesRecyclerAdapter.EVENT_ACCEPT_PERSONAL_LUNCH")
    private void onAcceptPersonalLunch(final Event event) {
        final Lunch lunch = (Lunch) event.getData();
        Events.create(R.id.event_set_status_for_personal_lunch).data(new SendStatusForPersonalLunchEvent(getUserToken(), LunchAcceptStatus.ACCEPTED, lunch.getId())).postTo(this);

        RatingHelper.activateEstimatedDialog(this);
    }

    @Events.Receiver(keys = "LunchesRecyclerAdapter.EVENT_REJECT_PERSONAL_LUNCH")
    private void onRejectPersonalLunch(final Event event) {
        final Lunch lunch = (Lunch) event.getData();
        Events.create(R.id.event_set_status_for_personal_lunch).data(new SendStatusForPersonalLunchEvent(getUserToken(), LunchAcceptStatus.REJECTED, lunch.getId())).postTo(this);
    }

    /**
     * Forward rows report clicks through this adapter event, which
     * setClickListenerForForwardRecycler switches on; past rows use the touch listener and
     * openLunch instead.
     */
    @Events.Receiver(keys = "LunchesRecyclerAdapter.EVENT_CLICKED_ON_ITEM_RECYCLER")
    private void onClickedForItemForwardRecycler(final Event event) {
        final Lunch lunch = (Lunch) event.getData();
        LunchDetailsActivity.startDetailsActivityForResult(this, lunch, REQUEST_CODE_DETAILS);
    }

    @Events.Callback(R.id.event_set_status_for_personal_lunch)
    private void onCallbackSetStatusForPersonalLunch(final EventCallback callback) {
        // The else-if chain handles only the first matching state per callback. The progress key
        // comes from the callback id, so each status request shows and hides its own indicator. A
        // result triggers a full reload.
        if (callback.isStarted()) {
            setEnabledForwardRecycler(false);
            showProgress(String.valueOf(callback.getId()));
        } else if (callback.isError()) {
            ServerErrorHandler.handleServerException(callback.getError(), getActivity());
        } else if (callback.isFinished()) {
            setEnabledForwardRecycler(true);
            hideProgress(String.valueOf(callback.getId()));
        } else if (callback.isResult()) {
            updateLunches();
        }
    }

    /**
     * The flag is stored only when the forward adapter exists, so before the first load it keeps
     * its previous value.
     */
    private void setEnabledForwardRecycler(final boolean enabled) {
        final LunchesRecyclerAdapter lunchesRecyclerAdapter = (LunchesRecyclerAdapter) mForwardLunchesRecyclerView.getAdapter();
        if (null != lunchesRecyclerAdapter) {
            mPersonalLunchStatusSetting = enabled;
            lunchesRecyclerAdapter.setEnabledAcceptButtons(enabled);
        }
    }

    /**
     * Rebuilds both split lists from mLunches, reusing the existing list objects when both are
     * present. The adapters are then created or refreshed, the forward button state and click mode
     * are reapplied, and showTab(mCurrTab) updates visibility and the delete item.
     */
    private void setRecycleView() {
        //prepare data

        if (null != mForwardLunches && null != mBackwardLunches) {
            mForwardLunches.clear();
            mBackwardLunches.clear();
        } else {
            mForwardLunches = new ArrayList<>();
            mBackwardLunches = new ArrayList<>();
        }

        // The cutoff comes from GeneralUtils rather than being read here, so what counts as
        // started is decided there.
        final PlainTimestamp now = GeneralUtils.getDateForStartedLunches();

        for (final Lunch lunch : mLunches) {
            // A lunch starting strictly before the cutoff is past and is kept only if
            // isBackwardLunchVisible. One starting exactly at the cutoff fails isBefore and goes
            // to the forward list.
            if (lunch.getStartDate().isBefore(now)) {
                if (lunch.isBackwardLunchVisible()) {
                    mBackwardLunches.add(lunch);
                }
            } else {
                mForwardLunches.add(lunch);
            }
        }

        // Only the backward adapter receives the selection set and forward=false; the forward
        // adapter gets null and forward=true.
        setAdapterData(mBackwardLunchesRecyclerView, mBackwardLunches, false, mSelectedLunches);
        setAdapterData(mForwardLunchesRecyclerView, mForwardLunches, true, null);
        setEnabledForwardRecycler(mPersonalLunchStatusSetting);
        setClickListenerForForwardRecycler();

        showTab(mCurrTab);
    }

    private void setClickListenerForForwardRecycler() {
        LunchesRecyclerAdapter viewAdapter = (LunchesRecyclerAdapter) mForwardLunchesRecyclerView.getAdapter();
        if (null != viewAdapter) {
            viewAdapter.setShouldClickingOnEachView(true, this);
        }
    }

    /**
     * Creates the adapter the first time a list is shown; later calls push the new data into the
     * existing adapter instead of replacing it.
     */
    private void setAdapterData(final RecyclerView recyclerView, final List<Lunch> lunches, final boolean forward, final Set<Long> selectedLunches) {
        final LunchesRecyclerAdapter viewAdapter = (LunchesRecyclerAdapter) recyclerView.getAdapter();
        if (null == viewAdapter) {
            recyclerView.setAdapter(new LunchesRecyclerAdapter(lunches, getActivity(), forward, selectedLunches));
        } else {
            viewAdapter.setData(getActivity(), lunches, selectedLunches);
        }
    }

    /**
     * Guards against a missing holder or lunch, as the click handler does, before starting details
     * with REQUEST_CODE_DETAILS.
     */
    private void openLunch(final RecyclerView recyclerView, final View view) {
        final LunchesRecyclerAdapter.LunchViewHolder lunchViewHolder = (LunchesRecyclerAdapter.LunchViewHolder) recyclerView.getChildViewHolder(view);
        if (null == lunchViewHolder || null == lunchViewHolder.getLunch()) {
            return;
        }
        LunchDetailsActivity.startDetailsActivityForResult(this, lunchViewHolder.getLunch(), REQUEST_CODE_DETAILS);
    }


    /**
     * An expanded delete action view means selection mode: expanding sets mSelectedMode, and
     * collapsing clears the selection, refreshes the past list and resets the counter.
     */
    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.menu_remove_lunches, menu);
        super.onCreateOptionsMenu(menu, inflater);
        mDeleteMenuItem = menu.findItem(R.id.menu_remove_id);
        mDeleteLunchView = (DeleteLunchView) MenuItemCompat.getActionView(mDeleteMenuItem);

        MenuItemCompat.setOnActionExpandListener(mDeleteMenuItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(final MenuItem item) {
                mSelectedMode = true;
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(final MenuItem item) {
                mSelectedLunches.clear();
                mSelectedMode = false;
                fireBackwardLunchesDataUpdate();

                if (null != mDeleteLunchView) {
                    mDeleteLunchView.updateCounter(mSelectedLunches.size());
                }
                return true;
            }
        });

        // After recreation with a restored mSelectedMode, the action view is expanded again and
        // the counter is restored. The expand listener is registered above so that it runs for
        // this call too.
        if (mSelectedMode) {
            mDeleteMenuItem.expandActionView();
            mDeleteLunchView.updateCounter(mSelectedLunches.size());
        }
        mDeleteLunchView.setOnDeleteLunchListener(new DeleteLunchView.OnDeleteLunchListener() {
            @Override
            public void onDeleteLunch() {
                // An empty selection sends nothing; otherwise the current selected-id set goes
                // into the delete request.
                if (!mSelectedLunches.isEmpty()) {
                    Events.create(R.id.event_delete_lunches)
                        .data(new DeleteLunchesEvent(getUserToken(), mSelectedLunches))
                        .postTo(MyLunchesFragment.this);
                }
            }
        });
        showIconDelete();
    }

    /**
     * The delete item is visible only on the backward tab with a non-empty past list; an unloaded
     * (null) list hides it.
     */
    private void showIconDelete() {
        if (null != mDeleteMenuItem) {
            if (null != mBackwardLunches) {
                mDeleteMenuItem.setVisible(!mBackwardLunches.isEmpty() && TabLunchType.BACKWARD_LUNCH == mCurrTab);
            } else {
                mDeleteMenuItem.setVisible(false);
            }
        }
    }

    /**
     * Also re-evaluates the delete item, since a swipe or deletion may have emptied the past list.
     * Nothing happens before the adapter exists.
     */
    private void fireBackwardLunchesDataUpdate() {
        final RecyclerView.Adapter<?> backwardAdapter = mBackwardLunchesRecyclerView.getAdapter();
        if (null != backwardAdapter) {
            showIconDelete();
            backwardAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only a details screen closed with RESULT_OK triggers a reload; every other result goes
        // to the superclass.
        if (REQUEST_CODE_DETAILS == requestCode && Activity.RESULT_OK == resultCode) {
            updateLunches();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Ordinals double as indexes into tabs, so reordering these constants changes which tab view
     * each one controls.
     */
    private enum TabLunchType {
        FORWARD_LUNCH, BACKWARD_LUNCH;
    }
}
