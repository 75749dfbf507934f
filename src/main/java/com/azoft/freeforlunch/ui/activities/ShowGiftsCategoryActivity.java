/*
 * Shows a two-column grid of gifts passed in the launch intent. A tap on a gift arrives as a keyed
 * event from the grid adapter. The gift's id is logged to analytics, and a gift dialog opens with
 * the gift wrapped in a GiftInfo. When the gift-info-filled event is received the screen finishes.
 */
package com.azoft.freeforlunch.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.azoft.events.Event;
import com.azoft.events.Events;
import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.data.Gift;
import com.azoft.freeforlunch.data.GiftInfo;
import com.azoft.freeforlunch.data.UserProfile;
import com.azoft.freeforlunch.ui.adapters.GiftsCategoryRecyclerView;
import com.azoft.freeforlunch.ui.dialogs.GiftDialogFragment;
import com.azoft.freeforlunch.utils.AnalyticsHelper;
import com.mig35.injectorlib.utils.inject.InjectSavedState;
import com.mig35.injectorlib.utils.inject.InjectView;

import java.util.ArrayList;

public class ShowGiftsCategoryActivity extends BaseAuthActivity {
	private final static String EXTRA_GIFTS = "ShowGiftsCategoryActivity.EXTRA_GIFTS";
	private final static String TAG_FRAGMENT_DIALOG = "ShowGiftsCategoryActivity.TAG_FRAGMENT_DIALOG";

	@InjectView(R.id.rv_id)
	private RecyclerView mRecyclerView;
	@InjectSavedState
	@Nullable
	private ArrayList<Gift> mGifts;

	@Override
	protected int getLayoutResourceId() {
		return R.layout.activity_show_gifts_category;
	}

	@Override
	protected void onCreate(@Nullable final Bundle savedInstanceState, final UserProfile userProfile) {
		// On recreation mGifts comes from the injected saved state, so the intent is read only on
		// first start.
		if (savedInstanceState == null) {
			//noinspection unchecked
			mGifts = (ArrayList<Gift>) getIntent().getSerializableExtra(EXTRA_GIFTS);
		}
		mRecyclerView.setLayoutManager(new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false));
		mRecyclerView.setAdapter(new GiftsCategoryRecyclerView(mGifts));
	}

	/**
	 * Receives the click event by string key; its data is the clicked Gift.
	 */
	@Events.Receiver(keys = "GiftsCategoryRecyclerView.EVENT_ON_GIFT_CLICKED")
	private void onReceiverGiftClicked(final Event event) {
		final GiftInfo giftInfo = new GiftInfo((Gift) event.getData());
		AnalyticsHelper.trackSelectGiftEvent(this, giftInfo.getGift().getId());
		showDialog(GiftDialogFragment.getInstance(giftInfo), TAG_FRAGMENT_DIALOG);
	}

	@Events.Receiver(R.id.event_gift_info_filled)
	private void onGiftInfoFilled(final Event event) {
		finish();
	}

	/**
	 * Builds the launch intent; the list is an ArrayList so it can travel as a serializable extra.
	 */
	public static Intent getIntent(final Context context, final ArrayList<Gift> gifts) {
		return new Intent(context, ShowGiftsCategoryActivity.class)
				.putExtra(EXTRA_GIFTS, gifts);
	}
}
