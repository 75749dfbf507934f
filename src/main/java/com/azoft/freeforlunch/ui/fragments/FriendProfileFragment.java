/*
 * Shows another user's profile. It loads the profile through an event when no saved copy exists,
 * then fills in the photo, avatar, social links, gallery, map, invite, message and friend-relation
 * controls. Each server action (load profile, send or cancel a friend request, remove a friend,
 * add to the black list) is posted to this fragment. Its callback calls processLoading around
 * start and finish, which disables the action controls and shows one progress indicator. After a
 * successful friend-state change, the callback updates the status in mUserProfile, broadcasts an
 * UI-update event and rebuilds the friend button. mUserId is set only by newInstance, so the
 * fragment must be created through it.
 */
package com.azoft.freeforlunch.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.azoft.events.Event;
import com.azoft.events.EventCallback;
import com.azoft.events.Events;
import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.data.DrawerItem;
import com.azoft.freeforlunch.data.User;
import com.azoft.freeforlunch.data.UserForMap;
import com.azoft.freeforlunch.database.CityInfoUtils;
import com.azoft.freeforlunch.databinding.FragmentFriendProfileBinding;
import com.azoft.freeforlunch.events.FriendRequestEvent;
import com.azoft.freeforlunch.events.GetProfileByIdEvent;
import com.azoft.freeforlunch.events.OneParameterEvent;
import com.azoft.freeforlunch.events.RemovingFriendEvent;
import com.azoft.freeforlunch.events.UpdateUIEvent;
import com.azoft.freeforlunch.server.ServerConnector;
import com.azoft.freeforlunch.ui.ServerErrorHandler;
import com.azoft.freeforlunch.ui.activities.FriendProfileActivity;
import com.azoft.freeforlunch.ui.activities.GalleryViewerActivity;
import com.azoft.freeforlunch.ui.activities.LunchChatActivity;
import com.azoft.freeforlunch.ui.activities.MainActivity;
import com.azoft.freeforlunch.ui.activities.PreviewPhotoActivity;
import com.azoft.freeforlunch.ui.activities.SelectPersonalLunchActivity;
import com.azoft.freeforlunch.ui.adapters.GalleryRecyclerViewAdapter;
import com.azoft.freeforlunch.ui.decoration.GalleryDecorator;
import com.azoft.freeforlunch.ui.dialogs.RemovingFriendDialogFragment;
import com.azoft.freeforlunch.ui.dialogs.SimpleMessageDialogFragment;
import com.azoft.freeforlunch.utils.GeneralUtils;
import com.azoft.freeforlunch.utils.ImageUtils;
import com.mig35.injectorlib.utils.inject.InjectSavedState;

import java.util.Calendar;
import java.util.Map;
import java.util.TreeMap;

public class FriendProfileFragment extends BaseAuthFragment implements RemovingFriendDialogFragment.OnRemovingFriendListener,
		SimpleMessageDialogFragment.OnDialogClickListener {

	/**
	 * Key passed to both showProgress and hideProgress so every server call shows and dismisses
	 * the same indicator.
	 */
	private static final String PROGRESS_GET_PROFILE = "PROGRESS_GET_PROFILE";

	/**
	 * Request codes that onActivityResult uses to tell the invite result apart from the gallery
	 * viewer's return.
	 */
	private static final int REQUEST_CODE_SEND_INVITE = 22694;
	private static final int REQUEST_CODE_GALLERY_VIEWER = 1640;
	public static final String EXTRA_PERSONAL_USER_INVITE = FriendProfileActivity.EXTRA_PERSONAL_USER_INVITE;

	/**
	 * Set in onCreateView; every view access in this class goes through it, so nothing here may
	 * run before the view exists.
	 */
	FragmentFriendProfileBinding binding;

	/**
	 * Restored with saved state so onViewCreated can disable the controls again if the view is
	 * recreated during a request.
	 */
	@InjectSavedState
	private boolean mLoading;
	/**
	 * Blocks a second gallery viewer launch from repeated photo clicks until onActivityResult
	 * resets it.
	 */
	@InjectSavedState
	private boolean mGalleryPhotoClicked;

	public static final String EXTRA_NEED_SHOW_FRIEND_ON_MAP = FriendProfileActivity.EXTRA_NEED_SHOW_FRIEND_ON_MAP;
	/**
	 * Null until the profile is loaded; onViewCreated fetches it only while it is null.
	 */
	@InjectSavedState
	protected UserForMap mUserProfile;
	@InjectSavedState
	protected long mUserId;

	public FriendProfileFragment() {
		// Enables the options menu that holds the black-list item.
		setHasOptionsMenu(true);
		setMenuVisibility(true);
	}

	@Nullable
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		binding = DataBindingUtil.inflate(inflater, R.layout.fragment_friend_profile, container, false);
		binding.setFragment(this);
		return binding.getRoot();
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Runs before initViews so the controls' enabled state and the progress indicator match
		// the restored loading flag.
		processLoading(mLoading);
		initViews();

		if (mUserProfile == null) {
			// Posting to this fragment routes the started, result and finished callbacks to
			// onCallBackGetUserById.
			Events.create(R.id.event_get_user_by_id).data(new GetProfileByIdEvent(getUserToken(), mUserId)).postTo(this);
		} else {
			initUserProfile(mUserProfile);
		}
	}

	private void initViews() {
		binding.cShowOnMap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Skips the action while processLoading has disabled the control.
				if (v.isEnabled()) {
					// The flag is set on the profile before the profile is passed as an extra.
					mUserProfile.setNotDeleteFromMap(true);
					// CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity in the task and
					// removes any activities above it, instead of stacking a new copy.
					startActivity(new Intent(getActivity(), MainActivity.class)
							.putExtra(EXTRA_NEED_SHOW_FRIEND_ON_MAP, mUserProfile)
							.putExtra("com.azoft.freeforlunch.ui.PushHandler.EXTRA_DATA_MENU_TYPE_KEY", DrawerItem.SEARCH_LUNCHES)
							.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
				}
			}
		});

		binding.cInvite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				if (v.isEnabled()) {
					// The result comes back to onActivityResult under REQUEST_CODE_SEND_INVITE.
					startActivityForResult(new Intent(getActivity(), SelectPersonalLunchActivity.class)
							.putExtra("SelectPersonalLunchActivity.EXTRA_USER", mUserProfile), REQUEST_CODE_SEND_INVITE);
				}
			}
		});

		binding.cMessage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				if (v.isEnabled()) {
					startActivity(LunchChatActivity.getLunchActivityIntent(getActivity(), 0, mUserId));
				}
			}
		});

		// Horizontal strip whose adapter starts empty and receives photos in initUserProfile.
		binding.rvGallery.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
		binding.rvGallery.addItemDecoration(new GalleryDecorator(getActivity()));
		binding.rvGallery.setAdapter(new GalleryRecyclerViewAdapter(getActivity(), false));
	}

	private void initUserProfile(final UserForMap user) {
		// A null user leaves the view unchanged.
		if (user != null) {
			binding.setUser(user);
			binding.cGeneral.setVisibility(View.VISIBLE);

			// The large photo is loaded only for non-VIP users, with a width parameter appended to
			// its URL.
			if (!user.isVip()) {
				ServerConnector.getPicasso()
						.load(user.getPhotoFileUrl() + GeneralUtils.getWidthParamForImage(getActivity()))
						.fit().centerCrop().into(binding.ivPhotoId);
			}
			// Without an avatar URL, the avatar gets the default image and no click listener.
			if (TextUtils.isEmpty(user.getAvatarFileUrl())) {
				binding.ivAvatarId.setImageResource(R.drawable.ic_ava_circle_default);
			} else {
				binding.ivAvatarId.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						// The preview is opened with the user's photo file URL.
						startActivity(new Intent(getActivity(), PreviewPhotoActivity.class)
								.putExtra("com.azoft.freeforlunch.ui.activities.PreviewPhotoActivity.EXTRA_PHOTO_URL_KEY", user.getPhotoFileUrl()));
					}
				});
				// The avatar is requested at the pixel size of the avatar dimension, with the
				// default image as placeholder and a transformation chosen by VIP state.
				final int iconSize = getResources().getDimensionPixelSize(R.dimen.user_friend_avatar_size);
				ServerConnector.getPicasso().
						load(GeneralUtils.getUrlWithImageWidth(user.getAvatarFileUrl(), iconSize)).
						fit().
						placeholder(R.drawable.ic_ava_circle_default).
						transform(ImageUtils.getActualTransformationForAva(getActivity(), user.isVip()))
						.into(binding.ivAvatarId);
			}
			initLink();
			friendStatus(user, false);
			// Photos are set only when the gallery is non-empty; otherwise the adapter stays
			// empty.
			if (user.getGalleryPhotos() != null && !user.isGalleryEmpty()) {
				((GalleryRecyclerViewAdapter) binding.rvGallery.getAdapter()).setPhotos(user.getGalleryPhotos());
			}
			// The map control is hidden unless the user has an invitation and both coordinates are
			// present; nothing here shows it again.
			if (!user.isInvitation() || null == user.getLocLat() || null == user.getLocLng()) {
				binding.cShowOnMap.setVisibility(View.GONE);
				binding.vSeparator.setVisibility(View.GONE);
			}

		}
	}

	private void initLink() {
		// Clears earlier buttons so a repeated call does not duplicate them.
		binding.llContainerLinkId.removeAllViews();
		// The TreeMap orders the buttons by the numeric value of their drawable ids, and each
		// network uses its own key.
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

		for (final Map.Entry<Integer, String> entry : links.entrySet()) {
			final ImageView view = (ImageView) View.inflate(getActivity(), R.layout.view_button_link, null);
			view.setImageResource(entry.getKey());
			view.setTag(R.id.holder, entry.getValue());

			// An entry keyed by the sms icon dials its value as a phone number; every other entry
			// is opened as a URL.
			if (R.drawable.ic_reg_sms == entry.getKey()) {
				view.setOnClickListener(mOnCallClickListener);
			} else {
				view.setOnClickListener(mOnOpenClickListener);
			}
			binding.llContainerLinkId.addView(view);
		}
		// Only hides the links section, so it stays hidden once no links were found.
		if (links.isEmpty()) {
			binding.cLinks.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds the age and city line: an empty string for a null user, otherwise age, then ", " only
	 * if something precedes it, then the city name. With an age of "25" and a city, the result is
	 * "25, " plus the city name; either part alone has no separator.
	 */
	public String updateInfo(final UserForMap user) {
		String info = "";
		if (user != null) {
			final StringBuilder infoBuilder = new StringBuilder();

			if (user.getBirthDate() != null) {
				final Calendar birthDate = Calendar.getInstance();
				birthDate.setTimeInMillis(user.getBirthDate());
				final String age = GeneralUtils.getAge(getActivity(), birthDate);
				if (!TextUtils.isEmpty(age)) {
					infoBuilder.append(age);
				}
			}

			if (user.getCity() != null) {
				if (infoBuilder.length() > 0) {
					infoBuilder.append(", ");
				}
				infoBuilder.append(CityInfoUtils.getName(user.getCity()));
			}
			info = infoBuilder.toString();
		}
		return info;
	}

	/**
	 * Rebinds the friend control to the current status and replaces its listener each time, so a
	 * click always matches the shown label. FRIEND asks for confirmation before removal, NONE
	 * sends a request, PENDING cancels the request, and any other status hides the control.
	 */
	private void friendStatus(final UserForMap user, boolean update) {
		if (user != null) {
			switch (user.getFriendStatus()) {
				case FRIEND:
					binding.cFriends.setVisibility(View.VISIBLE);
					binding.tvFriends.setText(R.string.button_remove_friends);
					binding.ivFriends.setImageResource(R.drawable.ic_delete_from_friends);
					binding.cFriends.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(final View v) {
							// The dialog's choice returns through onRemoveClick or onCancelClick.
							showDialog(RemovingFriendDialogFragment.newInstance(mUserProfile.getName(), mUserProfile.getAvatarFileUrl(), mUserProfile.getId(), mUserProfile.isVip()));
						}
					});
					break;
				case NONE:
					binding.cFriends.setVisibility(View.VISIBLE);
					binding.tvFriends.setText(R.string.button_add_to_friend);
					binding.ivFriends.setImageResource(R.drawable.ic_add_to_friend);

					binding.cFriends.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(final View v) {
							Events.create(R.id.event_create_friend_request).data(new FriendRequestEvent(getUserToken(), mUserId, 0)).postTo(FriendProfileFragment.this);
						}
					});
					break;
				case PENDING:
					binding.cFriends.setVisibility(View.VISIBLE);
					binding.tvFriends.setText(R.string.button_pending_to_friend);
					binding.ivFriends.setImageResource(R.drawable.ic_add_to_friend);
					binding.cFriends.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(final View v) {
							Events.create(R.id.event_delete_friend_request).data(new FriendRequestEvent(getUserToken(), mUserId, 0)).postTo(FriendProfileFragment.this);
						}
					});

					break;
				default:
					binding.cFriends.setVisibility(View.GONE);
					break;
			}
		}
	}


	@Override
	public void onCancelClick(final long userId) {
		//do nothing
	}

	@Override
	public void onRemoveClick(final long userId) {
		// Uses the id reported by the dialog rather than mUserId.
		Events.create(R.id.event_delete_fiend).data(new RemovingFriendEvent(getUserToken(), userId)).postTo(this);
	}

	private void sendEventUpdateUI() {
		// Broadcast with post() rather than postTo, and it reads the status from mUserProfile, so
		// callers set the new status first.
		Events.create(R.id.event_update_find_friend_ui).data(new UpdateUIEvent(mUserId, mUserProfile.getFriendStatus())).post();
	}

	private void processLoading(final boolean enable) {
		mLoading = enable;
		// Disables the action controls while a request is running; the click handlers also check
		// isEnabled.
		binding.cInvite.setEnabled(!enable);
		binding.cShowOnMap.setEnabled(!enable);
		binding.cMessage.setEnabled(!enable);
		binding.cFriends.setEnabled(!enable);
		if (enable) {
			showProgress(PROGRESS_GET_PROFILE);
		} else {
			hideProgress(PROGRESS_GET_PROFILE);
		}
	}

	/**
	 * Opens the URL kept in the button's tag; any failure, such as no app handling the link, is
	 * logged and reported with a toast.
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
	 * Prepends "tel:" to the tagged value for the dialer; a failure is only logged, with no toast.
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

	@Events.Callback(R.id.event_get_user_by_id)
	private void onCallBackGetUserById(final EventCallback callback) {
		// Every callback follows the same order: show loading on start, handle error or result,
		// then clear loading on finish, whatever the outcome.
		if (callback.isStarted()) {
			processLoading(true);
		}
		if (callback.isError()) {
			ServerErrorHandler.handleServerException(callback.getError(), getActivity());
		} else if (callback.isResult()) {
			// Stored before sendEventUpdateUI, which reads the friend status from it.
			mUserProfile = callback.getResult();
			sendEventUpdateUI();
			initUserProfile(mUserProfile);
		}
		if (callback.isFinished()) {
			processLoading(false);
		}
	}

	@Events.Callback(R.id.event_create_friend_request)
	private void onCallBackCreateFriendRequest(final EventCallback callback) {
		if (callback.isStarted()) {
			processLoading(true);
		}
		if (callback.isError()) {
			ServerErrorHandler.handleServerException(callback.getError(), getActivity());
		} else if (callback.isResult()) {
			// The status is set locally after the server succeeds rather than by refetching the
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
			ServerErrorHandler.handleServerException(callback.getError(), getActivity());
		} else if (callback.isResult()) {
			// A successful removal resets the status to NONE, so the control offers adding again.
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
			ServerErrorHandler.handleServerException(callback.getError(), getActivity());
		} else if (callback.isResult()) {
			// Cancelling a pending request also resets the status to NONE.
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
		if (callback.isStarted()) {
			processLoading(true);
		}
		if (callback.isError()) {
			ServerErrorHandler.handleServerException(callback.getError(), getActivity());
		} else if (callback.isResult()) {
			// Only a toast follows; the profile and screen stay unchanged.
			showToast(getString(R.string.text_adding_to_black_list_successful, mUserProfile.getName()));
		}
		if (callback.isFinished()) {
			processLoading(false);
		}
	}

	@Events.Receiver(keys = "GalleryPhotosRecyclerViewAdapter.EVENT_ON_PHOTO_CLICKED")
	private void onReceiverOnPhotoClicked(final Event event) {
		if (!mGalleryPhotoClicked) {
			mGalleryPhotoClicked = true;
			// The event data is cast and unboxed to a long photo id, so null data would throw
			// here.
			final long photoId = (long) event.getData();
			startGalleryViewerActivity(photoId);
		}
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		inflater.inflate(R.menu.menu_add_to_black_list, menu);

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean result = true;

		// The black-list item only opens a confirmation; the request is sent from
		// onPositiveSelected.
		if (R.id.menu_add_to_black_list == item.getItemId()) {
			showDialog(SimpleMessageDialogFragment.
					getInstance(getString(R.string.text_add_user_to_black_list), true));
		} else {
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	@Override
	public void onPositiveSelected() {
		// Posted to this fragment, so onCallBackAddToBlackList handles progress and the outcome.
		Events.create(R.id.event_add_to_black_list).data(
				new OneParameterEvent<>(getUserToken(), mUserId)).postTo(this);
	}

	@Override
	public void onNegativeSelected() {
		//do nothing
	}

	private void startGalleryViewerActivity(final long photoId) {
		// Passes the whole gallery and the clicked id; the viewer's return clears
		// mGalleryPhotoClicked.
		startActivityForResult(new Intent(getActivity(), GalleryViewerActivity.class)
				.putExtra("GalleryViewerActivity.EXTRA_PHOTOS_DATA", mUserProfile.getGalleryPhotos())
				.putExtra("GalleryViewerActivity.EXTRA_PHOTO_ID", photoId), REQUEST_CODE_GALLERY_VIEWER);
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// A successful invite opens MainActivity on the create-lunch section with this profile; a
		// non-OK invite result falls through to super.
		if (REQUEST_CODE_SEND_INVITE == requestCode && Activity.RESULT_OK == resultCode) {
			startActivity(new Intent(getActivity(), MainActivity.class)
					.putExtra(EXTRA_PERSONAL_USER_INVITE, mUserProfile)
					.putExtra("com.azoft.freeforlunch.ui.PushHandler.EXTRA_DATA_MENU_TYPE_KEY", DrawerItem.CREATE_LUNCH)
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
		} else if (REQUEST_CODE_GALLERY_VIEWER == requestCode) {
			// Reset whatever the result code, so photos become clickable again after the viewer
			// closes.
			mGalleryPhotoClicked = false;
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	public static FriendProfileFragment newInstance(final long userId) {
		final FriendProfileFragment friendProfileFragment = new FriendProfileFragment();
		// Written straight to the field rather than to an arguments bundle, so it survives
		// recreation only through the saved-state field.
		friendProfileFragment.mUserId = userId;
		return friendProfileFragment;
	}
}
