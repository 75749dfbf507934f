/*
 * Shows another user's profile, which is fetched by id over the event bus, and lets the viewer act
 * on it. onCreate takes the id and VIP flag from the intent on a fresh start, wires the buttons,
 * then either posts a profile request or redraws the profile restored from saved state. Each
 * request's callback toggles a shared loading state that disables the action buttons and shows
 * progress. On success it updates mUserProfile, broadcasts the new friend status and redraws the
 * affected views. The VIP flag picks the theme before the layout is set. On finish the current
 * profile is posted with the map-update event.
 */
package com.azoft.freeforlunch.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.azoft.events.Event;
import com.azoft.events.EventCallback;
import com.azoft.events.Events;
import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.data.DrawerItem;
import com.azoft.freeforlunch.data.User;
import com.azoft.freeforlunch.data.UserForMap;
import com.azoft.freeforlunch.data.UserGift;
import com.azoft.freeforlunch.data.UserProfile;
import com.azoft.freeforlunch.database.CityInfoUtils;
import com.azoft.freeforlunch.databinding.ActivityFriendProfileBinding;
import com.azoft.freeforlunch.events.FriendRequestEvent;
import com.azoft.freeforlunch.events.GetProfileByIdEvent;
import com.azoft.freeforlunch.events.OneParameterEvent;
import com.azoft.freeforlunch.events.RemovingFriendEvent;
import com.azoft.freeforlunch.events.UpdateUIEvent;
import com.azoft.freeforlunch.ui.ServerErrorHandler;
import com.azoft.freeforlunch.ui.adapters.GalleryRecyclerViewAdapter;
import com.azoft.freeforlunch.ui.adapters.UserGiftsRecyclerViewAdapter;
import com.azoft.freeforlunch.ui.decoration.GalleryDecorator;
import com.azoft.freeforlunch.ui.dialogs.GiftsViewerDialogFragment;
import com.azoft.freeforlunch.ui.dialogs.RemovingFriendDialogFragment;
import com.azoft.freeforlunch.ui.dialogs.SimpleMessageDialogFragment;
import com.azoft.freeforlunch.utils.GeneralUtils;
import com.azoft.freeforlunch.utils.ImageUtils;
import com.mig35.injectorlib.utils.inject.InjectSavedState;

import java.util.Calendar;
import java.util.Map;
import java.util.TreeMap;

/**
 * Acts as the listener for the friend-removal dialog and for the blacklist confirmation dialog,
 * which is the only SimpleMessageDialogFragment shown here.
 */
public class FriendProfileActivity extends BaseAuthActivity implements RemovingFriendDialogFragment.OnRemovingFriendListener, SimpleMessageDialogFragment.OnDialogClickListener {

    /**
     * Both public extras carry mUserProfile to MainActivity: this one after an invite succeeds,
     * the next one from the show-on-map button.
     */
    public static final String EXTRA_PERSONAL_USER_INVITE = "FriendProfileActivity.EXTRA_PERSONAL_USER_INVITE";
    public static final String EXTRA_NEED_SHOW_FRIEND_ON_MAP = "FriendProfileActivity.EXTRA_NEED_SHOW_FRIEND_ON_MAP";
    /**
     * Key shared by showProgress and hideProgress in processLoading.
     */
    private static final String PROGRESS_GET_PROFILE = "FriendProfileActivity.PROGRESS_GET_PROFILE";
    /**
     * Every dialog this screen shows uses this same tag.
     */
    private static final String TAG_FRAGMENT = "FriendProfileActivity.TAG_FRAGMENT";

    /**
     * onActivityResult tells results apart by these two request codes.
     */
    private static final int REQUEST_CODE_GALLERY_VIEWER = 1640;
    private static final String EXTRA_USER_ID = "com.azoft.freeforlunch.ui.activities.FriendProfileActivity.EXTRA_USER_ID";
    private static final String EXTRA_USER_VIP = "com.azoft.freeforlunch.ui.activities.FriendProfileActivity.EXTRA_USER_VIP";
    private static final int REQUEST_CODE_SEND_INVITE = 22694;

    /**
     * Null until the first load succeeds. A non-null value restored from saved state makes
     * onCreate redraw at once instead of fetching again.
     */
    @InjectSavedState
    @Nullable
    protected UserForMap mUserProfile;
    @InjectSavedState
    private long mUserId;
    @InjectSavedState
    private boolean mUserVip;
    /**
     * Kept in saved state so that onCreate can reapply the disabled buttons and the progress
     * indicator after recreation.
     */
    @InjectSavedState
    private boolean mLoading;
    /**
     * Guards against opening the gallery viewer twice. It is set on a photo click and cleared when
     * the viewer returns.
     */
    @InjectSavedState
    private boolean mGalleryPhotoClicked;

    private ActivityFriendProfileBinding mBinding;

    @Override
    protected void additionalActions() {
        // Reads the intent extra rather than mUserVip. firstInitUserProfileVerify rewrites this
        // extra before recreate(), so a recreated activity picks up the corrected theme here.
        if (getIntent().getBooleanExtra(EXTRA_USER_VIP, false)) {
            setTheme(R.style.TransparentToolbar);
        }
    }

    private void changeToolbar() {
        if (mUserVip) {
            setTransparentToolbar();
        } else {
            setDefaultToolbar();
        }
    }

    @Override
    protected int getLayoutResourceId() {
        // No resource id is returned because initDataBinding sets the layout through
        // DataBindingUtil.
        return 0;
    }

    @Override
    protected void initDataBinding() {
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_friend_profile);
    }

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState, final UserProfile userProfile) {
        // The id and VIP flag are read from the intent only on a fresh start; after recreation the
        // injected saved state supplies them. A missing id defaults to 0.
        if (null == savedInstanceState) {
            mUserId = getIntent().getLongExtra(EXTRA_USER_ID, 0);
            mUserVip = getIntent().getBooleanExtra(EXTRA_USER_VIP, false);
        }

        mBinding.setActivity(this);

        changeToolbar();

        // Reapplies the saved loading flag. For example, if the screen was recreated while
        // mLoading was true, the buttons stay disabled and the progress indicator stays shown.
        processLoading(mLoading);

        initViews();

        if (null == mUserProfile) {
            profileUpdate();
        } else {
            initUserProfile(mUserProfile);
        }
    }

    private void profileUpdate() {
        // Posted to this activity; the result arrives in onCallBackGetUserById.
        // onShouldProfileUpdate also calls this to refetch.
        Events.create(R.id.event_get_user_by_id).data(new GetProfileByIdEvent(getUserToken(), mUserId)).postTo(this);
    }

    public boolean isUserVip() {
        return mUserVip;
    }

    private void initViews() {
        // Each click handler checks isEnabled(), which processLoading turns off while a request is
        // running.
        mBinding.cShowOnMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (v.isEnabled()) {
                    // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity to the front, with
                    // the profile and the SEARCH_LUNCHES menu type.
                    mUserProfile.setNotDeleteFromMap(true);
                    startActivity(new Intent(FriendProfileActivity.this, MainActivity.class)
                            .putExtra(EXTRA_NEED_SHOW_FRIEND_ON_MAP, mUserProfile)
                            .putExtra("com.azoft.freeforlunch.ui.PushHandler.EXTRA_DATA_MENU_TYPE_KEY", DrawerItem.SEARCH_LUNCHES)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                }
            }
        });
        mBinding.cInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (v.isEnabled()) {
                    // The result comes back to onActivityResult under REQUEST_CODE_SEND_INVITE.
                    startActivityForResult(new Intent(FriendProfileActivity.this, SelectPersonalLunchActivity.class)
                            .putExtra("SelectPersonalLunchActivity.EXTRA_USER", mUserProfile), REQUEST_CODE_SEND_INVITE);
                }
            }
        });
        mBinding.cMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (v.isEnabled()) {
                    startActivity(LunchChatActivity.getLunchActivityIntent(FriendProfileActivity.this, 0, mUserId));
                }
            }
        });
        mBinding.bGift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (v.isEnabled()) {
                    startActivity(GiftsListActivity.getActivityIntent(FriendProfileActivity.this, mUserId));
                }
            }
        });
        mBinding.rvGallery.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mBinding.rvGallery.addItemDecoration(new GalleryDecorator(this));
        // Both lists start empty; initUserProfile fills them once a profile is available.
        mBinding.rvGallery.setAdapter(new GalleryRecyclerViewAdapter(this, false));

        mBinding.rvGifts.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mBinding.rvGifts.addItemDecoration(new GalleryDecorator(this));
        mBinding.rvGifts.setAdapter(new UserGiftsRecyclerViewAdapter(this, true));
    }

    /**
     * A null profile is ignored. Otherwise it binds the user, shows the general section, loads the
     * images, then redraws the friend button, the link buttons and both horizontal lists.
     */
    private void initUserProfile(final UserForMap userProfile) {
        if (null != userProfile) {
            mBinding.setUser(userProfile);
            mBinding.cGeneral.setVisibility(View.VISIBLE);
            if (!userProfile.isVip()) {
                // Only non-VIP profiles get this cover photo load.
                ImageUtils.loadCoverUserPhoto(mBinding.ivPhotoId, GeneralUtils.getUrlWithImageWidth(userProfile.getPhotoFileUrl(), this));
            }

            // With an empty avatar URL the default drawable is shown and no preview click listener
            // is attached.
            if (TextUtils.isEmpty(userProfile.getAvatarFileUrl())) {
                mBinding.ivAvatarId.setImageResource(R.drawable.ic_ava_circle_default);
            } else {
                mBinding.ivAvatarId.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        startActivity(new Intent(FriendProfileActivity.this, PreviewPhotoActivity.class)
                                .putExtra("com.azoft.freeforlunch.ui.activities.PreviewPhotoActivity.EXTRA_PHOTO_URL_KEY", userProfile.getPhotoFileUrl()));
                    }
                });

                ImageUtils.doubleLoadImages(this, getResources().getDimensionPixelSize(R.dimen.user_friend_avatar_size),
                        userProfile.getAvatarFileUrl(), mBinding.ivAvatarId, userProfile.isVip());
            }

            friendStatus(userProfile, false);
            // initLink reads mUserProfile rather than the parameter, so callers must assign
            // mUserProfile first. onCallBackGetUserById does this before calling initUserProfile.
            initLink();

            ((GalleryRecyclerViewAdapter) mBinding.rvGallery.getAdapter()).setPhotos(userProfile.getGalleryPhotos());
            ((UserGiftsRecyclerViewAdapter) mBinding.rvGifts.getAdapter()).setGifts(userProfile.getUserGifts());
        }
    }


    /**
     * Opens the URL that initLink stored in the view's R.id.holder tag. Any exception, such as no
     * app handling ACTION_VIEW, is logged and shown as a toast.
     */
    private final View.OnClickListener mOnOpenClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            try {
                final String url = (String) v.getTag(R.id.holder);
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (Exception e) {
                Log.e(getClass().getSimpleName(), e.getMessage(), e);
                showToast(R.string.message_failed_open_url);
            }
        }
    };

    /**
     * Dials the tagged number with a "tel:" prefix. Failures are only logged, with no toast.
     */
    private final View.OnClickListener mOnCallClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            try {
                final String url = (String) v.getTag(R.id.holder);
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + url)));
            } catch (Exception e) {
                Log.e(getClass().getSimpleName(), e.getMessage(), e);
            }
        }
    };

    private void initLink() {

        // The container is cleared first, so that redrawing after each profile reload does not
        // duplicate buttons.
        mBinding.llContainerLinkId.removeAllViews();
        // A TreeMap keyed by drawable id orders the buttons by the numeric resource ids, not by
        // the order of the checks below. Links that are empty or null are skipped.
        final Map<Integer, String> links = new TreeMap<>();
        if (!TextUtils.isEmpty(mUserProfile.getFbLink())) {
            links.put(R.drawable.ic_reg_fb, mUserProfile.getFbLink());
        }
        if (!TextUtils.isEmpty(mUserProfile.getTwLink())) {
            links.put(R.drawable.ic_reg_tweet, mUserProfile.getTwLink());
        }
        if (!TextUtils.isEmpty(mUserProfile.getVkLink())) {
            links.put(R.drawable.ic_reg_vk, mUserProfile.getVkLink());
        }
        for (Map.Entry<Integer, String> entry : links.entrySet()) {
            final ImageView view = (ImageView) View.inflate(FriendProfileActivity.this, R.layout.view_button_link, null);
            view.setImageResource(entry.getKey());
            view.setTag(R.id.holder, entry.getValue());
            if (R.drawable.ic_reg_sms == entry.getKey()) {
                view.setOnClickListener(mOnCallClickListener);
            } else {
                view.setOnClickListener(mOnOpenClickListener);
            }
            mBinding.llContainerLinkId.addView(view);
        }
        // With no links at all, the whole links section is hidden.
        if (links.isEmpty()) {
            mBinding.cLinks.setVisibility(View.GONE);
        }
    }

    /**
     * Returns "" for a null user. Otherwise it joins the age and the city name with ", ": both
     * present gives "age, city", only a city gives just the city name, and neither gives "". The
     * binding receives this activity through setActivity.
     */
    public String updateInfo(@Nullable final UserForMap user) {
        String info = "";
        if (null != user) {
            final StringBuilder builder = new StringBuilder();

            if (null != user.getBirthDate()) {
                final Calendar calendar = Calendar.getInstance();
                // The birth date is treated as epoch milliseconds, as Calendar.setTimeInMillis
                // expects.
                calendar.setTimeInMillis(user.getBirthDate());
                String age = GeneralUtils.getAge(this, calendar);
                if (!TextUtils.isEmpty(age)) {
                    builder.append(age);
                }
            }
            if (null != user.getCity()) {
                if (builder.length() > 0) {
                    builder.append(", ");
                }
                builder.append(CityInfoUtils.getName(user.getCity()));
            }
            info = builder.toString();
        }
        return info;
    }

    /**
     * The friend status picks the label, icon and click action of the friend button. Each call
     * replaces the previous listener, and any status other than the three handled ones hides the
     * button.
     */
    private void friendStatus(final UserForMap userProfile, final boolean isUpdate) {


        if (null != userProfile) {

            switch (userProfile.getFriendStatus()) {
                case FRIEND:
                    mBinding.cFriends.setVisibility(View.VISIBLE);
                    mBinding.tvFriends.setText(R.string.button_remove_friends);
                    mBinding.ivFriends.setImageResource(R.drawable.ic_delete_from_friends);
                    mBinding.cFriends.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            // The dialog carries the profile's id, which comes back in
                            // onRemoveClick when removal is confirmed.
                            showDialog(RemovingFriendDialogFragment.newInstance(mUserProfile.getName(), mUserProfile.getAvatarFileUrl(), mUserProfile.getId(), mUserProfile.isVip()), TAG_FRAGMENT);
                        }
                    });
                    break;
                case NONE:
                    mBinding.cFriends.setVisibility(View.VISIBLE);
                    mBinding.tvFriends.setText(R.string.button_add_to_friend);
                    mBinding.ivFriends.setImageResource(R.drawable.ic_add_to_friend);
                    mBinding.cFriends.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            // The result arrives in onCallBackCreateFriendRequest, which sets the
                            // status to PENDING.
                            Events.create(R.id.event_create_friend_request).data(new FriendRequestEvent(getUserToken(), mUserId, 0)).postTo(FriendProfileActivity.this);

                        }
                    });
                    break;
                case PENDING:
                    mBinding.cFriends.setVisibility(View.VISIBLE);
                    mBinding.tvFriends.setText(R.string.button_pending_to_friend);
                    mBinding.ivFriends.setImageResource(R.drawable.ic_add_to_friends_waiting);
                    mBinding.cFriends.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            // Withdraws the pending request. onCallBackDeleteFriendRequest then
                            // resets the status to NONE.
                            Events.create(R.id.event_delete_friend_request).data(new FriendRequestEvent(getUserToken(), mUserId, 0)).postTo(FriendProfileActivity.this);

                        }
                    });
                    break;
                default:
                    mBinding.cFriends.setVisibility(View.GONE);
                    break;
            }
        }
    }


    @Override
    public void onCancelClick(final long userId) {
    }

    @Override
    public void onRemoveClick(final long userId) {
        // Uses the id handed back by the dialog. The result arrives in onCallBackRemovingFriend.
        Events.create(R.id.event_delete_fiend).data(new RemovingFriendEvent(getUserToken(), userId)).postTo(this);
    }

    private void sendEventUpdateUI() {
        // Uses post() rather than postTo(this), so the event goes out beyond this screen. Callers
        // set the new status before calling this.
        Events.create(R.id.event_update_find_friend_ui).data(new UpdateUIEvent(mUserId, mUserProfile.getFriendStatus())).post();
    }

    @Events.Receiver(R.id.event_should_update_friend_profile)
    private void onShouldProfileUpdate(final Event event) {
        profileUpdate();
    }

    /**
     * Stores the flag for saved state and enables or disables the invite, map, message and friend
     * buttons as a group.
     */
    private void processLoading(final boolean enable) {
        mLoading = enable;
        mBinding.cInvite.setEnabled(!enable);
        mBinding.cShowOnMap.setEnabled(!enable);
        mBinding.cMessage.setEnabled(!enable);
        mBinding.cFriends.setEnabled(!enable);
        if (enable) {
            showProgress(PROGRESS_GET_PROFILE);
        } else {
            hideProgress(PROGRESS_GET_PROFILE);
        }
    }

    @Events.Callback(R.id.event_get_user_by_id)
    private void onCallBackGetUserById(final EventCallback callback) {
        // The state checks are independent ifs, so a single callback can both start and finish
        // loading.
        if (callback.isStarted()) {
            processLoading(true);
        }
        if (callback.isError()) {
            ServerErrorHandler.handleServerException(callback.getError(), this);
        } else if (callback.isResult()) {
            // Must run before the assignment below, because it uses a still-null mUserProfile to
            // recognise the first load.
            firstInitUserProfileVerify(callback.getResult());
            mUserProfile = callback.getResult();
            sendEventUpdateUI();
            initUserProfile(mUserProfile);
        }
        if (callback.isFinished()) {
            processLoading(false);
        }
    }

    /**
     * Runs only on the first load. If the VIP flag the activity was opened with differs from the
     * server's value, it rewrites the extra and recreates. For example, opened with vip=false
     * while the profile reports true: the extra becomes true and additionalActions then applies
     * the transparent theme.
     */
    private void firstInitUserProfileVerify(final UserForMap user) {
        if (null == mUserProfile) {
            if (getIntent().getBooleanExtra(EXTRA_USER_VIP, false) != user.isVip()) {
                getIntent().putExtra(EXTRA_USER_VIP, user.isVip());
                mUserVip = user.isVip();
                recreate();
            }
        }
    }

    @Events.Callback(R.id.event_create_friend_request)
    private void onCallBackCreateFriendRequest(final EventCallback callback) {
        if (callback.isStarted()) {
            processLoading(true);
        }
        if (callback.isError()) {
            ServerErrorHandler.handleServerException(callback.getError(), this);
        } else if (callback.isResult()) {
            // The status is set locally from the successful request, without refetching the
            // profile.
            mUserProfile.setFriendStatus(User.FriendStatus.PENDING);
            sendEventUpdateUI();
            friendStatus(mUserProfile, true);
        }
        if (callback.isFinished()) {
            processLoading(false);
        }
    }

    @Events.Callback(R.id.event_delete_fiend)
    private void onCallBackRemovingFriend(final EventCallback callback) {
        if (callback.isStarted()) {
            processLoading(true);
        }
        if (callback.isError()) {
            ServerErrorHandler.handleServerException(callback.getError(), this);
        } else if (callback.isResult()) {
            // Removing a friend and withdrawing a request both leave the status at NONE.
            mUserProfile.setFriendStatus(User.FriendStatus.NONE);
            sendEventUpdateUI();
            friendStatus(mUserProfile, true);
        }
        if (callback.isFinished()) {
            processLoading(false);
        }
    }

    @Events.Callback(R.id.event_delete_friend_request)
    private void onCallBackDeleteFriendRequest(final EventCallback callback) {
        if (callback.isStarted()) {
            processLoading(true);
        }
        if (callback.isError()) {
            ServerErrorHandler.handleServerException(callback.getError(), this);
        } else if (callback.isResult()) {
            mUserProfile.setFriendStatus(User.FriendStatus.NONE);
            sendEventUpdateUI();
            friendStatus(mUserProfile, true);
        }
        if (callback.isFinished()) {
            processLoading(false);
        }
    }

    @Events.Callback(R.id.event_add_to_black_list)
    private void onCallBackAddToBlackList(final EventCallback callback) {
        // Like the other callbacks, the checks are independent ifs, so one call can report
        // several states.
        if (callback.isStarted()) {
            processLoading(true);
        }
        if (callback.isError()) {
            ServerErrorHandler.handleServerException(callback.getError(), this);
        } else if (callback.isResult()) {
            // Success only shows a toast naming the user; the profile is not reloaded.
            showToast(getString(R.string.text_adding_to_black_list_successful, mUserProfile.getName()));
        }
        if (callback.isFinished()) {
            processLoading(false);
        }
    }

    @Events.Receiver(keys = "GalleryPhotosRecyclerViewAdapter.EVENT_ON_PHOTO_CLICKED")
    private void onReceiverOnPhotoClicked(final Event event) {
        // check for double start viewer activity
        if (!mGalleryPhotoClicked) {
            mGalleryPhotoClicked = true;
            // The event data is the clicked photo's id, which is passed to the viewer as
            // EXTRA_PHOTO_ID.
            long id = event.getData();
            startGalleryViewerActivity(id);
        }
    }

    @Events.Receiver(keys = "UserGiftsRecyclerViewAdapter.EVENT_ON_GIFT_CLICKED_IN_FRIEND_PROFILE")
    private void onReceiverOnGiftClicked(final Event event) {
        UserGift gift = event.getData();
        // The dialog gets the full gift list plus the clicked gift.
        showDialog(GiftsViewerDialogFragment.newInstance(mUserProfile.getUserGifts(), gift, false), TAG_FRAGMENT);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add_to_black_list, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The blacklist item is handled by asking for confirmation, which leads to
        // onPositiveSelected. All other items go to super.
        boolean handled = true;
        if (R.id.menu_add_to_black_list == item.getItemId()) {
            showDialog(SimpleMessageDialogFragment.getInstance(getString(R.string.text_add_user_to_black_list), true), TAG_FRAGMENT);
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    private void startGalleryViewerActivity(final long id) {
        // GalleryViewerActivity shows no fragment if the id is 0 or the photo list is missing.
        startActivityForResult(new Intent(this, GalleryViewerActivity.class)
                .putExtra(GalleryViewerActivity.EXTRA_PHOTOS_DATA, mUserProfile.getGalleryPhotos())
                .putExtra(GalleryViewerActivity.EXTRA_PHOTO_ID, id), REQUEST_CODE_GALLERY_VIEWER);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only a successful invite opens MainActivity with the CREATE_LUNCH menu type. A gallery
        // result of any code clears the double-open guard.
        if (REQUEST_CODE_SEND_INVITE == requestCode && RESULT_OK == resultCode) {
            startActivity(new Intent(this, MainActivity.class)
                    .putExtra(EXTRA_PERSONAL_USER_INVITE, mUserProfile)
                    .putExtra("com.azoft.freeforlunch.ui.PushHandler.EXTRA_DATA_MENU_TYPE_KEY", DrawerItem.CREATE_LUNCH)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        } else if (REQUEST_CODE_GALLERY_VIEWER == requestCode) {
            // check for double start viewer activity
            mGalleryPhotoClicked = false;
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onPositiveSelected() {
        // Sent after the blacklist dialog is confirmed; the outcome is handled by
        // onCallBackAddToBlackList.
        Events.create(R.id.event_add_to_black_list)
                .data(new OneParameterEvent<>(getUserToken(), mUserId))
                .postTo(this);
    }

    @Override
    public void onNegativeSelected() {
    }

    @Override
    public void finish() {
        // Posted on every finish, carrying whatever profile is currently held.
        Events.create(R.id.event_should_update_user_on_map).data(mUserProfile).post();
        super.finish();
    }

    /**
     * The VIP flag only chooses the initial theme; firstInitUserProfileVerify corrects it after
     * the first load if the server disagrees.
     */
    public static void startFriendsActivity(final Context context, final long userId, final boolean vip) {
        context.startActivity(new Intent(context, FriendProfileActivity.class)
                .putExtra(EXTRA_USER_ID, userId)
                .putExtra(EXTRA_USER_VIP, vip));
    }

}
