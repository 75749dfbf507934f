/*
 * Lets the signed-in user pick one of their own lunches to invite the user passed in the launch
 * intent. On first creation it requests the owner's lunches, keeps only those with join
 * permission, and lists them. Tapping a row posts an add-user-to-lunch event with the auth token,
 * the invited user's id and the lunch id. A successful add triggers a profile refresh, which is
 * saved to preferences before a success dialog appears, and confirming that dialog closes the
 * screen. The create button instead closes the screen with RESULT_OK.
 */
package com.azoft.freeforlunch.ui.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.azoft.events.EventCallback;
import com.azoft.events.Events;
import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.data.Lunch;
import com.azoft.freeforlunch.data.UserForMap;
import com.azoft.freeforlunch.data.UserProfile;
import com.azoft.freeforlunch.events.AddUserToLunchEvent;
import com.azoft.freeforlunch.events.MyLunchesResult;
import com.azoft.freeforlunch.events.OwnerLunchesEvent;
import com.azoft.freeforlunch.ui.ServerErrorHandler;
import com.azoft.freeforlunch.ui.adapters.LunchesRecyclerAdapter;
import com.azoft.freeforlunch.ui.adapters.RecyclerItemClickListener;
import com.azoft.freeforlunch.ui.dialogs.SimpleMessageDialogFragment;
import com.azoft.freeforlunch.utils.UserPreferences;
import com.mig35.injectorlib.utils.inject.InjectSavedState;
import com.mig35.injectorlib.utils.inject.InjectView;

import java.util.ArrayList;
import java.util.List;

public class SelectPersonalLunchActivity extends BaseAuthActivity implements SimpleMessageDialogFragment.OnDialogClickListener {
	private static final String SUCCESS_USER_INVITED_DIALOG = "com.azoft.freeforlunch.ui.activities.SelectPersonalLunchActivity.SUCCESS_USER_INVITED_DIALOG";
	/**
	 * Intent key for the serializable user to invite; onCreate reads it into mInvitedUser.
	 */
	public static final String EXTRA_USER = "SelectPersonalLunchActivity.EXTRA_USER";

	@InjectView(R.id.b_create)
	private Button mCreateButton;
	private RecyclerView mLunchesRecyclerView;
	/**
	 * Filtered lunches kept across recreation through saved state; null means nothing has loaded
	 * yet, and onCreate uses that to decide between requesting and redisplaying.
	 */
	@InjectSavedState
	private List<Lunch> mLunches;

	@InjectSavedState
	private UserForMap mInvitedUser;

	@Override
	protected int getLayoutResourceId() {
		return R.layout.activity_select_personal_lunch;
	}

	@Override
	protected void onCreate(@Nullable final Bundle savedInstanceState, final UserProfile userProfile) {
		mInvitedUser = (UserForMap) getIntent().getSerializableExtra(EXTRA_USER);
		if (mInvitedUser == null) {
			finish();
		}
		mCreateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Signals the caller through RESULT_OK instead of adding the user to an existing
				// lunch.
				setResult(RESULT_OK);
				finish();
			}
		});

		mLunchesRecyclerView = (RecyclerView) findViewById(R.id.rv_lunches);
		mLunchesRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		mLunchesRecyclerView.setHasFixedSize(true);
		mLunchesRecyclerView.setRecycledViewPool(mLunchesRecyclerView.getRecycledViewPool());
		mLunchesRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
			@Override
			public void onItemClick(final View view, final int position, final RecyclerView recyclerView) {
				// The tapped lunch comes from the view holder bound to the row, not from an index
				// into mLunches; rows without a bound lunch are ignored.
				final LunchesRecyclerAdapter.LunchViewHolder lunchViewHolder = (LunchesRecyclerAdapter.LunchViewHolder) recyclerView.getChildViewHolder(view);
				if (lunchViewHolder != null && lunchViewHolder
						.getLunch() != null) {
					final Lunch lunch = lunchViewHolder.getLunch();
					Events.create(R.id.event_add_invited_user_to_lunch)
							.data(new AddUserToLunchEvent(
									getUserToken(), mInvitedUser.getId(), lunch.getId()
							))
							.postTo(SelectPersonalLunchActivity.this);
				}
			}
		}));
		// After recreation the restored list is shown directly without a new request; on first
		// start the request callback fills mLunches.
		if (mLunches == null) {
			updateLunches();
		} else {
			setAdapterData(mLunchesRecyclerView, mLunches);
		}
	}

	private void updateLunches() {
		Events.create(R.id.event_owner_lunches)
				.single()
				.data(new OwnerLunchesEvent(getUserToken()))
				.postTo(this);
	}

	/**
	 * Handles one owner-lunches request; result and progress are checked separately, so a callback
	 * can both deliver data and update the progress indicator.
	 */
	@Events.Callback(value = R.id.event_owner_lunches)
	private void onCallbackMyLunches(final EventCallback callback) {
		if (callback.isError()) {
			ServerErrorHandler.handleServerException(callback.getError(), this);
		} else if (callback.isResult()) {
			final MyLunchesResult result = (MyLunchesResult) callback.getResult();
			// Creates the list on the first result and clears it on later ones, so a repeated
			// result replaces the earlier contents instead of appending to them.
			if (mLunches == null) {
				mLunches = new ArrayList<>();
			} else {
				mLunches.clear();
			}
			for (final Lunch lunch : result.getLunches()) {
				// Only lunches with join permission are offered: a result of three lunches where
				// one lacks permission shows two rows.
				if (lunch.isJoinPermission()) {
					mLunches.add(lunch);
				}
			}
			setAdapterData(mLunchesRecyclerView, mLunches);
		}
		// Progress is keyed by the callback id as a string, so the hide call matches the indicator
		// that the start call showed.
		if (callback.isStarted()) {
			showProgress(String.valueOf(callback.getId()));
		} else if (callback.isFinished()) {
			hideProgress(String.valueOf(callback.getId()));
		}
	}

	@Events.Callback(value = R.id.event_add_invited_user_to_lunch)
	private void onCallbackAddUserToLunch(final EventCallback callback) {
		// The states form one else-if chain, so a callback reporting several states takes only the
		// first matching branch; the profile refresh runs only for a result that is not also
		// started, error or finished.
		if (callback.isStarted()) {
			showProgress(String.valueOf(callback.getId()));
		} else if (callback.isError()) {
			ServerErrorHandler.handleServerException(callback.getError(), this);
		} else if (callback.isFinished()) {
			hideProgress(String.valueOf(callback.getId()));
		} else if (callback.isResult()) {
			// Refreshes the current user's profile after a successful invite; onCallbackGetProfile
			// stores it and shows the confirmation dialog.
			Events.create(R.id.event_get_profile)
					.single()
					.data(getUserToken())
					.postTo(this);
		}
	}
	@Events.Callback(value = R.id.event_get_profile)
	private void onCallbackGetProfile(final EventCallback callback) {
		if (callback.isResult()) {
			final UserProfile userProfile = (UserProfile) callback.getResult();
			UserPreferences.saveUserProfile(userProfile);
			showDialog(SimpleMessageDialogFragment
					.getInstance(getString(R.string.dialog_text_success_invited)), SUCCESS_USER_INVITED_DIALOG);
		}
		if (callback.isStarted()) {
			showProgress(String.valueOf(callback.getId()));
		} else if (callback.isFinished()) {
			hideProgress(String.valueOf(callback.getId()));
		}
	}

	/**
	 * Creates the adapter on the first call and later hands the new list to the existing one, so
	 * the RecyclerView keeps a single adapter across reloads.
	 */
	private void setAdapterData(final RecyclerView recyclerView, final List<Lunch> lunches) {
		final LunchesRecyclerAdapter adapter = (LunchesRecyclerAdapter) recyclerView.getAdapter();
		if (adapter == null) {
			recyclerView.setAdapter(new LunchesRecyclerAdapter(lunches, this, true, null));
		} else {
			adapter.setData(this, lunches, null);
		}
	}

	@Override
	public void onPositiveSelected() {
		finish();
	}

	/**
	 * The negative button leaves the user on the list.
	 */
	@Override
	public void onNegativeSelected() {
	}
}
