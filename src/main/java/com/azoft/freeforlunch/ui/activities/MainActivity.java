/*
 * Runs the main screen after sign-in: it builds the drawer menu and its header, and shows one
 * section fragment at a time in fl_content, keeping each fragment under the tag of its DrawerItem.
 * The drawer, the header, pushes, other screens and the SubscriptionInteractor all open sections
 * through setFragmentItem. The fragment manager and mCurrentItem hold which section is attached.
 * mCurrentItem and mAdsDisabled survive recreation. Replies from the event bus fill the header and
 * the menu badges, finish a profile deletion and start the VIP offer. The interactor drives
 * progress, errors and the ads row through the MainScreenViewModel methods, so initDrawer has to
 * run before it can call back.
 */
package com.azoft.freeforlunch.ui.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.azoft.events.EventCallback;
import com.azoft.events.Events;
import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.data.CounterResult;
import com.azoft.freeforlunch.data.DrawerItem;
import com.azoft.freeforlunch.data.DrawerListItem;
import com.azoft.freeforlunch.data.ProfileInfo;
import com.azoft.freeforlunch.data.UserForMap;
import com.azoft.freeforlunch.data.UserProfile;
import com.azoft.freeforlunch.databinding.ItemDrawerHeaderBinding;
import com.azoft.freeforlunch.events.GetCounterEvent;
import com.azoft.freeforlunch.events.PurchaseEvent;
import com.azoft.freeforlunch.presenter.MainScreenViewModel;
import com.azoft.freeforlunch.presenter.SubscriptionInteractor;
import com.azoft.freeforlunch.purchases.PurchaseManager;
import com.azoft.freeforlunch.ui.PushHandler;
import com.azoft.freeforlunch.ui.ServerErrorHandler;
import com.azoft.freeforlunch.ui.adapters.Free4LunchDrawerAdapter;
import com.azoft.freeforlunch.ui.dialogs.ApproveDisableAdsDialogFragment;
import com.azoft.freeforlunch.ui.dialogs.ShowWeekVipDialogFragment;
import com.azoft.freeforlunch.ui.dialogs.SimpleMessageDialogFragment;
import com.azoft.freeforlunch.ui.fragments.ChatsTabFragment;
import com.azoft.freeforlunch.ui.fragments.MyFriendsFragment;
import com.azoft.freeforlunch.ui.fragments.MyLunchesFragment;
import com.azoft.freeforlunch.ui.fragments.NewLunchFragment;
import com.azoft.freeforlunch.ui.fragments.PostsFragment;
import com.azoft.freeforlunch.ui.fragments.SearchLunchesFragment;
import com.azoft.freeforlunch.ui.fragments.SettingsFragment;
import com.azoft.freeforlunch.ui.fragments.UserProfileFragment;
import com.azoft.freeforlunch.utils.UserPreferences;
import com.mig35.injectorlib.utils.inject.InjectSavedState;
import com.mig35.injectorlib.utils.inject.InjectView;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: a menu of the app's sections in a drawer, with the user's summary in its
 * header, and the chosen section beside it. Other screens and pushes open a section through the
 * EXTRA_DATA_MENU_TYPE_KEY extra.
 */
public class MainActivity extends BaseAuthActivity implements MainScreenViewModel,
        ApproveDisableAdsDialogFragment.OnApproveDisableListener {

    /**
     * A section that is about to be shown from the menu is told so first.
     */
    public interface MainMenuFromBackgroundListener {
        /**
         * Called only from setFragmentItem, when a kept fragment is attached again; a fragment
         * made for the first time is not called.
         */
        void onPreAttachInMenu();
    }

    /**
     * One progress key is shared by the subscription flow and profile deletion, so showProgress
     * and hideProgress always pair on the same indicator.
     */
    private static final String PROGRESS_SUBSCRIPTIONS = "MainActivity.PROGRESS_SUBSCRIPTIONS";

    @InjectView(R.id.drawer_layout)
    private DrawerLayout mDrawerLayout;
    @InjectView(R.id.ll_drawer)
    private View mDrawerView;
    @InjectView(R.id.fl_drawer_header)
    private ViewGroup mDrawerHeaderContainer;
    @InjectView(R.id.lv_drawer)
    private ListView mDrawerListView;

    /**
     * Null until the first section is shown. setFragmentItem uses it to find and detach the
     * fragment it replaces, and to skip a section that is already showing.
     */
    @InjectSavedState
    private DrawerItem mCurrentItem;
    /**
     * Read by initDrawer to decide whether the disable-ads row is added, so a screen rebuilt after
     * hideAdsNavigationItem does not offer it again.
     */
    @InjectSavedState
    private boolean mAdsDisabled;

    /**
     * The adapter is given this list itself, so badges set and rows removed here show after
     * notifyDataSetChanged.
     */
    private final List<DrawerListItem> mDrawerItems = new ArrayList<>();
    private Free4LunchDrawerAdapter mDrawerAdapter;
    private ItemDrawerHeaderBinding mHeaderBinding;
    private final SubscriptionInteractor mInteractor = new SubscriptionInteractor();

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_main;
    }

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState, final UserProfile userProfile) {
        // Must come before the interactor and the event requests, whose callbacks use
        // mDrawerAdapter and mHeaderBinding.
        initDrawer();
        mInteractor.onCreate(this);
        // Only on a fresh start. After recreation the fragment manager brings the attached
        // fragment back and mCurrentItem is restored, so no section is opened again.
        if (savedInstanceState == null) {
            Events.create(R.id.event_run_task_save_device_info).data(getUserToken()).post();
            mInteractor.start(false);
            openFromIntent(getIntent());
            // The intent named no section, so the search opens by default.
            if (mCurrentItem == null) {
                setFragmentItem(DrawerItem.SEARCH_LUNCHES);
            }
        }
        // Asked for on every creation, because the header binding and the badge rows are new
        // objects after recreation and start empty.
        Events.create(R.id.event_get_user_profile_info).data(getUserToken()).post();
        Events.create(R.id.event_get_counter).data(new GetCounterEvent(getUserToken())).post();
    }

    private void initDrawer() {
        final ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar,
                R.string.drawer_open, R.string.drawer_close);
        mDrawerLayout.addDrawerListener(toggle);
        // Brings the toolbar icon in line with whether the drawer is currently open.
        toggle.syncState();

        // The header is inflated straight into its container; the returned binding is kept for the
        // profile-info callback.
        mHeaderBinding = ItemDrawerHeaderBinding.inflate(LayoutInflater.from(this), mDrawerHeaderContainer, true);
        // The profile row opens the profile, the friends counter the friends, and both lunch
        // counters My lunches.
        final View.OnClickListener headerListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (v == mHeaderBinding.cProfile) {
                    setFragmentItem(DrawerItem.PROFILE);
                } else if (v == mHeaderBinding.cFriends) {
                    setFragmentItem(DrawerItem.MY_FRIENDS);
                } else {
                    setFragmentItem(DrawerItem.MY_LUNCHES);
                }
            }
        };
        mHeaderBinding.cProfile.setOnClickListener(headerListener);
        mHeaderBinding.cFriends.setOnClickListener(headerListener);
        mHeaderBinding.cCreated.setOnClickListener(headerListener);
        mHeaderBinding.cSuccessful.setOnClickListener(headerListener);

        mDrawerItems.add(new DrawerListItem(R.id.drawer_search_lunches, R.drawable.ic_menu_search, getString(R.string.menu_search_lunches)));
        mDrawerItems.add(new DrawerListItem(R.id.drawer_new_lunch, R.drawable.ic_menu_new_lunch, getString(R.string.menu_new_lunch)));
        mDrawerItems.add(new DrawerListItem(R.id.drawer_my_lunches, R.drawable.ic_menu_my_lunches, getString(R.string.menu_my_lunches)));
        mDrawerItems.add(new DrawerListItem(R.id.drawer_my_friends, R.drawable.ic_menu_friends, getString(R.string.menu_my_friends)));
        mDrawerItems.add(new DrawerListItem(R.id.drawer_chats, R.drawable.ic_menu_chats, getString(R.string.menu_chats)));
        mDrawerItems.add(new DrawerListItem(R.id.drawer_posts, R.drawable.ic_menu_posts, getString(R.string.menu_posts)));
        mDrawerItems.add(new DrawerListItem(R.id.drawer_settings, R.drawable.ic_menu_settings, getString(R.string.menu_settings)));
        // The row is left out once ads were disabled, so toDrawerItem never sees
        // drawer_disable_ads in that case.
        if (!mAdsDisabled) {
            mDrawerItems.add(new DrawerListItem(R.id.drawer_disable_ads, R.drawable.ic_menu_disable_ads, getString(R.string.menu_disable_ads)));
        }
        mDrawerAdapter = new Free4LunchDrawerAdapter(this, mDrawerItems);
        mDrawerListView.setAdapter(mDrawerAdapter);
        mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                final Object item = parent.getItemAtPosition(position);
                // Only DrawerListItem rows open a section; any other position is ignored.
                if (item instanceof DrawerListItem) {
                    setFragmentItem(toDrawerItem(((DrawerListItem) item).getId()));
                }
            }
        });
    }

    /**
     * Maps a menu row id to its section. Any id not listed, drawer_search_lunches among them,
     * gives SEARCH_LUNCHES. PROFILE has no row and is reached only from the header.
     */
    private static DrawerItem toDrawerItem(final int id) {
        if (id == R.id.drawer_new_lunch) {
            return DrawerItem.CREATE_LUNCH;
        } else if (id == R.id.drawer_my_lunches) {
            return DrawerItem.MY_LUNCHES;
        } else if (id == R.id.drawer_my_friends) {
            return DrawerItem.MY_FRIENDS;
        } else if (id == R.id.drawer_chats) {
            return DrawerItem.CHATS;
        } else if (id == R.id.drawer_posts) {
            return DrawerItem.POSTS;
        } else if (id == R.id.drawer_settings) {
            return DrawerItem.SETTINGS;
        } else if (id == R.id.drawer_disable_ads) {
            return DrawerItem.DISABLE_ADS;
        }
        return DrawerItem.SEARCH_LUNCHES;
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent, so later getIntent calls see the new extras.
        setIntent(intent);
        openFromIntent(intent);
    }

    /**
     * Opens the section a push or another screen asked for, with the friend to invite or to show
     * on the map when one came along.
     */
    private void openFromIntent(final Intent intent) {
        final DrawerItem item = (DrawerItem) intent.getSerializableExtra(PushHandler.EXTRA_DATA_MENU_TYPE_KEY);
        // With no section extra the screen keeps whatever section it is showing.
        if (item == null) {
            return;
        }
        final UserForMap invited = (UserForMap) intent.getSerializableExtra(FriendProfileActivity.EXTRA_PERSONAL_USER_INVITE);
        final UserForMap onMap = (UserForMap) intent.getSerializableExtra(FriendProfileActivity.EXTRA_NEED_SHOW_FRIEND_ON_MAP);
        // The invite is used only with CREATE_LUNCH; for any other section an invited user is
        // ignored.
        if (DrawerItem.CREATE_LUNCH == item && invited != null) {
            setPersonalCreateLunchFragment(invited);
        } else {
            setFragmentItem(item);
            if (onMap != null) {
                // Runs the transaction just committed, so a newly added search fragment can be
                // found by its tag. The lookup is always for SEARCH_LUNCHES: when another section
                // was asked for, the friend is shown only if a search fragment already exists.
                getFragmentManager().executePendingTransactions();
                final Fragment fragment = getFragmentManager().findFragmentByTag(DrawerItem.SEARCH_LUNCHES.name());
                if (fragment instanceof SearchLunchesFragment) {
                    ((SearchLunchesFragment) fragment).showUserOnMap(onMap);
                }
            }
        }
    }

    /**
     * Shows the section. Each section's fragment is made once and kept: leaving it detaches it,
     * and coming back from the menu tells it so before it is attached again.
     */
    public void setFragmentItem(final DrawerItem item) {
        // The drawer closes even for DISABLE_ADS, which only opens a dialog and leaves the current
        // section as it is.
        mDrawerLayout.closeDrawers();
        if (DrawerItem.DISABLE_ADS == item) {
            showDialog(new ApproveDisableAdsDialogFragment(), null);
            return;
        }
        final FragmentManager fragmentManager = getFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(item.name());
        // The section is already attached, so nothing is done. For example, tapping Search lunches
        // while it shows returns here.
        if (fragment != null && item == mCurrentItem && !fragment.isDetached()) {
            return;
        }
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The outgoing fragment is detached, not removed, so its instance and state stay in the
        // manager for the next visit.
        if (mCurrentItem != null && mCurrentItem != item) {
            final Fragment current = fragmentManager.findFragmentByTag(mCurrentItem.name());
            if (current != null) {
                transaction.detach(current);
            }
        }
        if (fragment == null) {
            fragment = createFragment(item);
            // The tag is the enum name; every later lookup, including openFromIntent and
            // setPersonalCreateLunchFragment, relies on it.
            transaction.add(R.id.fl_content, fragment, item.name());
        } else {
            if (fragment instanceof MainMenuFromBackgroundListener) {
                ((MainMenuFromBackgroundListener) fragment).onPreAttachInMenu();
            }
            transaction.attach(fragment);
        }
        mCurrentItem = item;
        // Allows a change made after the state was saved, as from onNewIntent or an event
        // callback, where commit would throw; such a change can be lost on restore.
        transaction.commitAllowingStateLoss();
    }

    /**
     * SEARCH_LUNCHES falls to the default. DISABLE_ADS never gets here, because setFragmentItem
     * returns first.
     */
    private Fragment createFragment(final DrawerItem item) {
        switch (item) {
            case CREATE_LUNCH:
                return NewLunchFragment.newInstance();
            case MY_LUNCHES:
                return MyLunchesFragment.newInstance();
            case MY_FRIENDS:
                return MyFriendsFragment.newInstance();
            case CHATS:
                return new ChatsTabFragment();
            case POSTS:
                return PostsFragment.newInstance();
            case PROFILE:
                return UserProfileFragment.newInstance();
            case SETTINGS:
                return new SettingsFragment();
            default:
                return new SearchLunchesFragment();
        }
    }

    public void setPersonalCreateLunchFragment(final UserForMap user) {
        setFragmentItem(DrawerItem.CREATE_LUNCH);
        // The section's views exist once the shown fragment is started, also when this screen is
        // still being created.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                // Runs after the queued transaction has been executed; if the fragment has no view
                // yet, the invite is dropped.
                final Fragment fragment = getFragmentManager().findFragmentByTag(DrawerItem.CREATE_LUNCH.name());
                if (fragment instanceof NewLunchFragment && fragment.getView() != null) {
                    ((NewLunchFragment) fragment).setPersonalInvite(user);
                }
            }
        });
    }

    public boolean isMapVisible() {
        // True only while the search section is current and the drawer is not covering it.
        return DrawerItem.SEARCH_LUNCHES == mCurrentItem && !mDrawerLayout.isDrawerOpen(mDrawerView);
    }

    /**
     * Restores the purchases made on this device: the subscriptions are verified again.
     */
    public void startRestore() {
        // Unlike the start(false) in onCreate, true asks the interactor to restore.
        mInteractor.start(true);
    }

    public void deleteProfile() {
        // postTo(this) sends the task's callbacks back to this activity only.
        Events.create(R.id.h_task_delete_profile).data(getUserToken()).postTo(this);
    }

    @SuppressWarnings("UnusedDeclaration")
    @Events.Callback(R.id.h_task_delete_profile)
    private void onCallbackDeleteProfile(final EventCallback callback) {
        // Each callback carries one state, checked here in order: started, finished, error,
        // result.
        if (callback.isStarted()) {
            showProgress();
        } else if (callback.isFinished()) {
            hideProgress();
        } else if (callback.isError()) {
            ServerErrorHandler.handleServerException(callback.getError(), this);
        } else if (callback.isResult()) {
            // A successful deletion ends the session.
            logout();
        }
    }

    @SuppressWarnings("UnusedDeclaration")
    @Events.Callback(R.id.event_get_user_profile_info)
    private void onCallbackProfileInfo(final EventCallback callback) {
        if (callback.isResult()) {
            mHeaderBinding.setInfo((ProfileInfo) callback.getResult());
            // Applies the new info at once instead of on the next frame.
            mHeaderBinding.executePendingBindings();
        }
    }

    @SuppressWarnings("UnusedDeclaration")
    @Events.Callback(R.id.event_get_counter)
    private void onCallbackCounter(final EventCallback callback) {
        if (callback.isResult()) {
            final CounterResult counter = callback.getResult();
            // Only the My lunches, My friends and Chats rows take badges; the others are left
            // unchanged.
            for (final DrawerListItem item : mDrawerItems) {
                if (item.getId() == R.id.drawer_my_lunches) {
                    item.setBadge(counter.getEventNews());
                } else if (item.getId() == R.id.drawer_my_friends) {
                    item.setBadge(counter.getFriendNews());
                } else if (item.getId() == R.id.drawer_chats) {
                    item.setBadge(counter.getChatNews());
                }
            }
            mDrawerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        if (mDrawerLayout.isDrawerOpen(mDrawerView)) {
            // Back first closes an open drawer and only then leaves the screen.
            mDrawerLayout.closeDrawers();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Results that PurchaseManager does not claim go to the base class.
        if (!PurchaseManager.getInstance().handleResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // The interactor is released before the activity is torn down, so it stops calling into
        // this view.
        mInteractor.onDestroy();
        super.onDestroy();
    }

    // ---------------------------------------------------------------- MainScreenViewModel

    @Override
    public UserProfile getProfile() {
        return getUserProfile();
    }

    @Override
    public void showProgress() {
        showProgress(PROGRESS_SUBSCRIPTIONS);
    }

    @Override
    public void hideProgress() {
        hideProgress(PROGRESS_SUBSCRIPTIONS);
    }

    @Override
    public void showErrorDialog(final String message) {
        showDialog(SimpleMessageDialogFragment.getInstance(message), null);
    }

    /**
     * No advertising service is part of the app, so there are no ads to load.
     */
    @Override
    public void prepareAds() {
        // Nothing is loaded; the interactor is simply told the ads are ready.
        mInteractor.adsPrepared();
    }

    @Override
    public void hideAdsNavigationItem() {
        // Set first, so a screen recreated later builds the menu without the row.
        mAdsDisabled = true;
        // Walks backwards so that removing a row does not shift the next index to be checked.
        for (int i = mDrawerItems.size() - 1; i >= 0; i--) {
            if (mDrawerItems.get(i).getId() == R.id.drawer_disable_ads) {
                mDrawerItems.remove(i);
            }
        }
        mDrawerAdapter.notifyDataSetChanged();
    }

    /**
     * Offers the free VIP week to a user who is not VIP, on the entries the preferences choose,
     * once the parameters' delay has passed.
     */
    @Override
    public void activateVipPreview() {
        final UserProfile profile = getUserProfile();
        // No profile, a VIP user, or preferences that say no mean the timer is not started.
        if (profile != null && !profile.isVip() && UserPreferences.isShouldShowVipPreview(profile.getId())) {
            Events.create(R.id.event_run_task_vip_timer).postTo(this);
        }
    }

    @SuppressWarnings("UnusedDeclaration")
    @Events.Callback(R.id.event_run_task_vip_timer)
    private void onCallbackVipTimer(final EventCallback callback) {
        if (callback.isResult()) {
            // The preview is recorded as shown for this user id before the dialog appears.
            UserPreferences.setVipPreviewShowed(getUserProfile().getId(), true);
            showDialog(new ShowWeekVipDialogFragment(), null);
        }
    }

    @Override
    public void approveDisable() {
        // Called when the user approves in ApproveDisableAdsDialogFragment; the purchase names the
        // event to post once the subscription succeeds.
        PurchaseManager.getInstance().subscription(this, new PurchaseEvent(getUserProfile().getId(),
                getString(R.string.purchase_subscription_ad), R.id.event_ads_subscription_successful));
    }
}
