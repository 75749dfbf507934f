/*
 * Drives a search results screen that shows the same lunch list in two RecyclerViews, one ordered
 * by distance and one by start time, with two header tabs choosing which list is visible and a
 * not-found panel shown instead when there are no results. onCreate must run first: it binds the
 * views, builds the tabs and comparators, and wires both lists to one shared view pool and one
 * click listener. Only after that can setData, notifyDataChanged or initNewLunchButton be called.
 * setData sorts a separate copy per tab, then updateState toggles the panel and the selected tab.
 * Only the selected tab survives serialization; every other field is transient and rebuilt by
 * onCreate.
 */
package com.azoft.freeforlunch.viewmodel;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.data.DrawerItem;
import com.azoft.freeforlunch.data.Lunch;
import com.azoft.freeforlunch.ui.activities.LunchDetailsActivity;
import com.azoft.freeforlunch.ui.activities.MainActivity;
import com.azoft.freeforlunch.ui.adapters.RecyclerItemClickListener;
import com.azoft.freeforlunch.ui.adapters.SearchLunchesAdapter;
import com.azoft.freeforlunch.ui.views.DividerItemDecoration;
import com.azoft.freeforlunch.ui.views.TabItem;
import com.azoft.freeforlunch.utils.Pair;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.time4j.PlainTimestamp;

public class SearchLunchesListViewModel implements SearchLunchesViewModel, Serializable {

    private static final long serialVersionUID = 6007655006462512879L;

    private transient RecyclerView mTimeLunchesRecycleView;
    private transient SearchLunchesAdapter mTimeAdapter;
    private transient RecyclerView mPlaceLunchesRecycleView;
    private transient SearchLunchesAdapter mPlaceAdapter;
    private transient View mNotFoundLunchesContainerView;

    private transient RecyclerView.RecycledViewPool mRecyclerViewPool;
    private transient RecyclerItemClickListener mRecyclerItemClickListener;
    private transient Map<SearchLunchesTabs, Comparator<Lunch>> mLunchComparators;
    /**
     * Indexed by SearchLunchesTabs ordinal, so the add order in initTabs must match the enum
     * order: index 0 is the place tab and index 1 the time tab.
     */
    private transient ArrayList<ListTabItem> mTabs;

    /**
     * The only non-transient state, so it is kept when the object is serialized; it defaults to
     * the place tab.
     */
    private SearchLunchesTabs mSelectedTab = SearchLunchesTabs.BY_PLACE;
    /**
     * True once setData has seen a non-empty list; ListTabItem reads it to decide whether showing
     * or hiding a tab may change its list's visibility.
     */
    private transient boolean mFoundLunches;

    @Override
    public void onCreate(final View rootView, final Fragment fragment) {
        this.mTimeLunchesRecycleView = (RecyclerView) rootView.findViewById(R.id.rv_lunches_time);
        // The boolean passed here is false, while the place adapter gets true; what it changes
        // lies inside SearchLunchesAdapter.
        this.mTimeAdapter = new SearchLunchesAdapter(rootView.getContext(), false);

        this.mPlaceLunchesRecycleView = (RecyclerView) rootView.findViewById(R.id.rv_lunches_place);
        this.mPlaceAdapter = new SearchLunchesAdapter(rootView.getContext(), true);

        // One pool is handed to both lists so view holders can be reused between them, since both
        // use the same adapter type.
        this.mRecyclerViewPool = new RecyclerView.RecycledViewPool();

        this.mNotFoundLunchesContainerView = rootView.findViewById(R.id.c_not_found_lunches);

        this.mRecyclerItemClickListener = new RecyclerItemClickListener(rootView.getContext(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, RecyclerView recyclerView) {
                // The clicked child is resolved through the RecyclerView that received the touch,
                // so one listener serves both lists; a missing holder or a holder without data is
                // ignored.
                final SearchLunchesAdapter.Holder holder = (SearchLunchesAdapter.Holder) recyclerView.getChildViewHolder(view);
                if ((holder != null) && (holder.getData() != null)) {
                    // Passes the fragment, the clicked lunch and this request code to the details
                    // activity starter.
                    LunchDetailsActivity.startDetailsActivityForResult(fragment, holder.getData(), 25236);
                }
            }
        });

        // Tabs are built only after both RecyclerViews are found, because each ListTabItem keeps
        // its list as content view.
        this.initTabs(rootView);

        // setup adapters
        this.initRecycleAdapter(this.mTimeLunchesRecycleView, this.mTimeAdapter);
        this.initRecycleAdapter(this.mPlaceLunchesRecycleView, this.mPlaceAdapter);
    }

    /**
     * Applies the same setup to either list: shared pool, fixed size, vertical linear layout,
     * divider and the shared click listener. It is called once per list from onCreate; a second
     * call would add a second decoration and touch listener.
     */
    private void initRecycleAdapter(final RecyclerView recycleView, final SearchLunchesAdapter searchLunchesAdapter) {
        recycleView.setRecycledViewPool(this.mRecyclerViewPool);
        recycleView.setHasFixedSize(true);
        recycleView.setLayoutManager(new LinearLayoutManager(recycleView.getContext(), LinearLayoutManager.VERTICAL, false));
        recycleView.addItemDecoration(new DividerItemDecoration(recycleView.getContext(), null, false, true));
        recycleView.setAdapter(searchLunchesAdapter);
        recycleView.addOnItemTouchListener(this.mRecyclerItemClickListener);
    }

    @Override
    public void setData(final List<Lunch> lunches, final Pair<PlainTimestamp, PlainTimestamp> fullSearchTime) {
        // A null list clears both adapters. An empty list is still sorted and set. Both cases end
        // in the not-found state.
        if (lunches == null) {
            this.mTimeAdapter.setItems(null);
            this.mPlaceAdapter.setItems(null);

        } else {
            this.setData(lunches, SearchLunchesTabs.BY_TIME, this.mTimeAdapter);
            this.setData(lunches, SearchLunchesTabs.BY_PLACE, this.mPlaceAdapter);
        }

        if ((lunches != null) && !lunches.isEmpty()) {
            this.updateState(false);
        } else {
            this.updateState(true);
        }
    }

    /**
     * Sorts a copy, so the caller's list and the other adapter's list keep their own order. For
     * example, distances 300, null and 120 become 120, 300, null under BY_PLACE.
     */
    private void setData(final List<Lunch> lunches, final SearchLunchesTabs searchLunchesTabs, final SearchLunchesAdapter searchLunchesAdapter) {
        final List<Lunch> timeLunches = new ArrayList<>(lunches);
        Collections.sort(timeLunches, this.mLunchComparators.get(searchLunchesTabs));
        searchLunchesAdapter.setItems(timeLunches);
    }

    /**
     * When nothing is found, the panel is shown and both lists are hidden. Otherwise the panel is
     * hidden and only the selected tab is shown again, which makes its list visible; the other
     * list keeps whatever visibility it already had.
     */
    private void updateState(final boolean isNotFound) {
        // Must be set before showTab below, since ListTabItem checks this flag before touching
        // list visibility.
        this.mFoundLunches = !isNotFound;
        if (isNotFound) {
            this.mNotFoundLunchesContainerView.setVisibility(View.VISIBLE);
            this.mTimeLunchesRecycleView.setVisibility(View.GONE);
            this.mPlaceLunchesRecycleView.setVisibility(View.GONE);

        } else {
            this.mNotFoundLunchesContainerView.setVisibility(View.GONE);

            for (final SearchLunchesTabs searchLunchesTabs : SearchLunchesTabs.values()) {
                final View tabView = this.mTabs.get(searchLunchesTabs.ordinal()).getTabParent();
                if (searchLunchesTabs == this.mSelectedTab) {
                    this.mTabs.get(searchLunchesTabs.ordinal()).showTab(tabView.getContext());
                }
            }
        }
    }

    @Override
    public void notifyDataChanged() {
        // The time list is only redrawn in place, while the place list is re-sorted from its
        // current items and set again.
        this.mTimeAdapter.notifyDataSetChanged();

        this.setData(this.mPlaceAdapter.getItems(), SearchLunchesTabs.BY_PLACE, this.mPlaceAdapter);
    }

    // =============================== Tabs =========================================

    private void initTabs(final View view) {
        this.mTabs = new ArrayList<>();
        { // header tabs
            final View firstTab = view.findViewById(R.id.ll_tab_1);
            this.mTabs.add(new ListTabItem(firstTab, R.string.search_lucnhes_tab_place, this.mPlaceLunchesRecycleView));

            final View secondTab = view.findViewById(R.id.ll_tab_2);
            this.mTabs.add(new ListTabItem(secondTab, R.string.search_lucnhes_tab_time, this.mTimeLunchesRecycleView));
        }

        // Comparators are created here, within onCreate, so they exist before any setData call
        // needs them.
        this.initLunchesComparators();

        // Shared by both tab headers: the header's tag names its tab, which becomes the selected
        // one and is shown while every other tab is hidden.
        final View.OnClickListener tabsClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                for (final SearchLunchesTabs searchLunchesTabs : SearchLunchesTabs.values()) {
                    final TabItem tab = SearchLunchesListViewModel.this.mTabs.get(searchLunchesTabs.ordinal());
                    if (searchLunchesTabs == v.getTag(R.id.holder)) {
                        SearchLunchesListViewModel.this.mSelectedTab = searchLunchesTabs;
                        tab.showTab(v.getContext());

                    } else {
                        tab.hideTab(v.getContext());
                    }
                }
            }
        };

        for (final SearchLunchesTabs searchLunchesTabs : SearchLunchesTabs.values()) {
            final View tabView = this.mTabs.get(searchLunchesTabs.ordinal()).getTabParent();
            // The tag stored under R.id.holder is what the click listener compares against.
            tabView.setTag(R.id.holder, searchLunchesTabs);
            tabView.setOnClickListener(tabsClickListener);

            // A simulated click on the selected tab applies the initial tab state; mFoundLunches
            // is still false here, so only the header changes and no list visibility is touched.
            if (searchLunchesTabs == this.mSelectedTab) {
                tabsClickListener.onClick(tabView);
            }

        }
    }

    /**
     * Tab header that also shows or hides its content list, but only once lunches have been found,
     * so tab clicks do not undo the not-found state set by updateState.
     */
    private class ListTabItem extends TabItem {

        private final View mContentView;

        ListTabItem(final View tabParent, final int titleRes, final View contentView) {
            super(tabParent, titleRes);

            this.mContentView = contentView;
        }

        @Override
        public void showTab(final Context context) {
            super.showTab(context);

            if (SearchLunchesListViewModel.this.mFoundLunches) {
                this.mContentView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void hideTab(final Context context) {
            super.hideTab(context);

            if (SearchLunchesListViewModel.this.mFoundLunches) {
                this.mContentView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Ordinals index mTabs, so reordering these constants also requires reordering the tabs added
     * in initTabs.
     */
    private enum SearchLunchesTabs {
        BY_PLACE,
        BY_TIME,
    }

    private void initLunchesComparators() {
        this.mLunchComparators = new EnumMap<>(SearchLunchesTabs.class);
        // Ascending start date: equal dates give 0, an earlier left date gives -1, and every other
        // case gives 1.
        this.mLunchComparators.put(SearchLunchesTabs.BY_TIME, new Comparator<Lunch>() {
            @Override
            public int compare(final Lunch lhs, final Lunch rhs) {
                return lhs.getStartDate().equals(rhs.getStartDate()) ? 0 : (lhs.getStartDate().isBefore(rhs.getStartDate()) ? -1 : 1);
            }
        });

        // Ascending distance with missing distances sorted last. For example, 50 against null
        // gives -1, null against null gives 0, and 80 against 50 gives 1.
        this.mLunchComparators.put(SearchLunchesTabs.BY_PLACE, new Comparator<Lunch>() {
            @Override
            public int compare(final Lunch lhs, final Lunch rhs) {
                int result;
                if ((lhs.getDistance() == null) && (rhs.getDistance() == null)) {
                    result = 0;

                } else if (lhs.getDistance() == null) {
                    result = 1;

                } else if ((rhs.getDistance() == null)) {
                    result = -1;

                } else if (lhs.getDistance().equals(rhs.getDistance())) {
                    result = 0;

                } else {
                    result = lhs.getDistance() < rhs.getDistance() ? -1 : 1;
                }
                return result;
            }
        });
    }

    @Override
    public void onResume() {
        // do nothing
    }

    @Override
    public void onPause() {
        // do nothing
    }

    @Override
    public void onSaveInstanceState() {
        // do nothing
    }

    @Override
    public void onLowMemory() {
        // do nothing
    }

    @Override
    public void onDestroy() {
        // Only the list references are dropped; the adapters, tabs and not-found view stay
        // referenced until the object itself is discarded.
        this.mTimeLunchesRecycleView = null;
        this.mPlaceLunchesRecycleView = null;
    }

    /**
     * Must be called after onCreate, since it looks up the button inside the not-found panel. A
     * click switches to the create-lunch drawer item only when the activity is a MainActivity; for
     * any other activity the click does nothing.
     */
    public void initNewLunchButton(final Activity activity) {
        final View buttonClickView = this.mNotFoundLunchesContainerView.findViewById(R.id.b_new_lunch);
        buttonClickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).setFragmentItem(DrawerItem.CREATE_LUNCH);
                }
            }
        });

    }
}
