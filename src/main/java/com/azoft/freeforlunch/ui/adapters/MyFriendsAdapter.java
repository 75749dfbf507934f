/*
 * Lists friends and friend requests with optional section headers and filters them by name. The
 * full list is kept in mFriendList. setData stores it and either shows a copy directly or, while a
 * query is active, reruns the name filter, whose published rows replace the shown data through the
 * base class's setData. Rows at position 0 and at the header size passed in are drawn as headers.
 * Accept, reject and delete taps post events to the receiver given at construction and record the
 * user's id, so the buttons stay disabled on later binds.
 */
package com.azoft.freeforlunch.ui.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alexvasilkov.android.commons.texts.Fonts;
import com.azoft.events.Events;
import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.data.User;
import com.azoft.freeforlunch.utils.GeneralUtils;
import com.azoft.freeforlunch.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MyFriendsAdapter extends BaseFree4LunchAdapter<User, MyFriendsAdapter.Holder> implements Filterable {

	/**
	 * Adapter positions drawn as section headers: either empty, or exactly 0 and the header size,
	 * as filled by setHeader.
	 */
	private final List<Integer> mHeaders = new ArrayList<>();
	/**
	 * Size last passed to setHeader from the constructor or setData, used to restore the headers.
	 */
	private int mHeaderSize;
	/**
	 * Ids of users whose action buttons are disabled; this is the caller's list itself, so ids
	 * added by sendEvent are visible to the caller too.
	 */
	private final List<Long>    mDisableList;

	private final Object mEventsReceiver;
	private final int    mIconSize;

	/**
	 * Complete unfiltered list that the filter always searches, while the base class holds only
	 * what is currently shown.
	 */
	private List<User> mFriendList;
	/**
	 * Trimmed, lower-cased query from the last published filter run, or null when the filter ran
	 * with a null constraint.
	 */
	private String     mQuery;

	private final Filter mFriendFilter;

	public MyFriendsAdapter(final Context context, final List<User> data, final List<Long> disableList, final int size, final Object eventsReceiver) {
		super(context, data);
		// With size 3, rows 0 and 3 become headers; a size of 0 or less gives no headers.
		setHeader(size);
		mHeaderSize = size;

		mDisableList = disableList;
		mEventsReceiver = eventsReceiver;
		mIconSize = context.getResources().getDimensionPixelSize(R.dimen.friend_icon_size);

		// Copied so later changes to the caller's list do not alter what the filter searches.
		mFriendList = new ArrayList<>(data);
		mFriendFilter = new Filter() {
			@Override
			protected void publishResults(final CharSequence charSequence, final FilterResults filterResults) {
				final Object obj = filterResults.values;
				if (obj instanceof FriendFilerResult) {
					final FriendFilerResult result = (FriendFilerResult) obj;
					mQuery = result.mQuery;
					// Header positions refer to the unfiltered list, so filtered results are shown
					// without section headers. A blank query shows the full list with its headers.
					setHeader(TextUtils.isEmpty(mQuery) ? mHeaderSize : 0);
					// Calls the base setData directly, because the overridden one would replace
					// mFriendList with the filtered rows and start another filter pass.
					MyFriendsAdapter.super.setData(result.mFriends);
					notifyDataSetChanged();
				}
			}

			@Override
			protected FilterResults performFiltering(final CharSequence charSequence) {
				String query = null;
				final List<User> result;

				if (null == charSequence) {
					result = new ArrayList<>(mFriendList);
				} else {
					// Example: "  An " becomes "an" and matches both "Anna" and "Dan"; the English
					// locale keeps lower-casing the same whatever the device locale is.
					query = charSequence.toString().trim().toLowerCase(Locale.ENGLISH);
					if (TextUtils.isEmpty(query)) {
						result = new ArrayList<>(mFriendList);
					} else {
						result = new ArrayList<>();
						for (final User friend : mFriendList) {
							if (friend.getName().toLowerCase(Locale.ENGLISH).contains(query)) {
								result.add(friend);
							}
						}
					}
				}

				final FilterResults filterResults = new FilterResults();
				// The query travels with its rows so that publishResults records exactly the query
				// that produced them.
				filterResults.values = new FriendFilerResult(query, result);
				filterResults.count = result.size();
				return filterResults;
			}
		};
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(final int position) {
		// Type 1 marks a header row; both types inflate the same layout and differ only in what
		// bindView shows.
		return mHeaders.contains(position) ? 1 : 0;
	}

	@Override
	protected View createView(final int position, final ViewGroup parent, final LayoutInflater layoutInflater) {
		return layoutInflater.inflate(R.layout.item_friends, parent, false);
	}

	@Override
	protected Holder createHolder(final View resultView, final int position) {
		return new Holder(resultView);
	}

	@SuppressWarnings("ConstantConditions")
	@Override
	protected void bindView(final View resultView, final Holder holder, final int position, final User item) {

		final int type = getItemViewType(position);
		if (1 == type) {
			// Only the second header gets a divider above it, since the header at position 0
			// starts the list.
			if (0 != position) {
				holder.headerDividerContainer.setVisibility(View.VISIBLE);
			} else {
				holder.headerDividerContainer.setVisibility(View.GONE);
			}
			holder.headerView.setVisibility(View.VISIBLE);
			// The label comes from the row's own item: a pending request names the requests
			// section, anything else the friends section.
			holder.headerView.setText(item.isPending() ? R.string.text_title_section_request : R.string.text_title_section_friends);
		} else {
			holder.headerView.setVisibility(View.GONE);
			holder.headerDividerContainer.setVisibility(View.GONE);
		}

		// Listeners are set on every bind because rows are reused and must act on the item
		// currently bound.
		if (item.isPending()) {
			holder.rejectView.setVisibility(View.VISIBLE);

			holder.acceptView.setVisibility(View.VISIBLE);
			holder.acceptView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					sendEvent(holder, R.id.event_show_dialog_accept, item);
				}
			});
			holder.rejectView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					sendEvent(holder, R.id.event_show_dialog_reject, item);
				}
			});
			holder.rejectView.setImageResource(R.drawable.btn_reject);
		} else {
			holder.acceptView.setVisibility(View.GONE);
			// For an existing friend the reject button shows a friend icon, and tapping it asks to
			// delete the friend.
			holder.rejectView.setImageResource(R.drawable.ic_fiend);
			holder.rejectView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					sendEvent(holder, R.id.event_show_dialog_delete, item);
				}
			});
		}
		holder.ratingView.setText(String.valueOf(item.getRating()));
		holder.mNetworksContainer.setVisibility(View.GONE);
		holder.avatarView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				Events.create(R.id.event_go_to_profile_friend)
						.data(item)
						.postTo(mEventsReceiver);
			}
		});

		holder.nameView.setText(item.getName());
		holder.nameView.setTextColor(ContextCompat.getColor(holder.nameView.getContext(), item.isVip() ? android.R.color.black : R.color.text_color_gray));
		// The font name is stored as the view's tag and applied by Fonts.apply at the end of
		// bindView.
		holder.nameView.setTag(holder.nameView.getContext().getString(item.isVip() ? R.string.fonts_roboto_medium : R.string.fonts_roboto_regular));
		if(item.getAvatarFileUrl() == null){
			holder.avatarView.setImageResource(R.drawable.ic_ava_circle_default);
		}else {
			ImageUtils.loadAvatar(holder.avatarView, GeneralUtils.getUrlWithImageWidth(item.getAvatarFileUrl(), mIconSize), item.isVip());
		}

		// Users already acted on stay disabled after scrolling, because the state lives in
		// mDisableList rather than in the reused views.
		enable(holder, !mDisableList.contains(item.getId()));
		Fonts.apply(resultView);
	}

	private void sendEvent(final Holder holder, final int eventId, final User user) {
		// Disables both buttons at once and records the id, so a second tap or a rebind cannot
		// send another event for this user.
		enable(holder, false);
		mDisableList.add(user.getId());
		Events.create(eventId)
				.data(user)
				.postTo(mEventsReceiver);
	}

	private void enable(final Holder holder, @SuppressWarnings("SameParameterValue") final boolean enabled) {
		holder.acceptView.setEnabled(enabled);
		holder.rejectView.setEnabled(enabled);
	}

	private void initNetworks(final LinearLayout v, final User user) {
		//noinspection ConstantConditions
		for (final User.SocialNetworks network : user.getSocialNetwork()) {
			final ImageView view = new ImageView(v.getContext());
			view.setImageResource(network.drawableId);
			v.addView(view);
		}
	}

	private void setHeader(final int size) {
		// For a size of 0 or less the list stays empty and no row is a header.
		mHeaders.clear();
		if (size > 0) {
			mHeaders.add(0);
			mHeaders.add(size);
		}
	}

	public void setData(final List<User> data, final int size) {
		// The size is stored so that publishResults can restore the headers once the query is
		// cleared.
		setHeader(size);
		mHeaderSize = size;
		setData(data);
	}

	@Override
	public void setData(final List<User> data) {
		mFriendList = checkData(data);

		// With no query a copy goes straight to the base class; with one, the filter reruns and
		// its published rows replace the display with headers turned off.
		if (TextUtils.isEmpty(mQuery)) {
			super.setData(new ArrayList<>(mFriendList));
		} else {
			getFilter().filter(mQuery);
		}
	}

	@Override
	public Filter getFilter() {
		return mFriendFilter;
	}

	/**
	 * Looks up each child view once per inflated row so that bindView can reuse the references.
	 */
	public static class Holder {

		public TextView     nameView;
		public TextView     headerView;
		public TextView     ratingView;
		public ImageView    acceptView;
		public ImageView    rejectView;
		public ImageView    avatarView;
		public View         headerDividerContainer;
		public LinearLayout mNetworksContainer;

		public Holder(final View view) {
			nameView = (TextView) view.findViewById(R.id.tv_name_id);
			headerView = (TextView) view.findViewById(R.id.tv_header_id);
			ratingView = (TextView) view.findViewById(R.id.tv_rating_id);
			acceptView = (ImageView) view.findViewById(R.id.b_accept_id);
			rejectView = (ImageView) view.findViewById(R.id.b_reject_id);
			avatarView = (ImageView) view.findViewById(R.id.iv_avatar_id);
			headerDividerContainer = view.findViewById(R.id.ll_divider);
			mNetworksContainer = (LinearLayout) view.findViewById(R.id.ll_networks);
		}
	}

	private static final class FriendFilerResult {
		final String mQuery;
		final List<User> mFriends;

		private FriendFilerResult(final String query, final List<User> friends) {
			mQuery = query;
			mFriends = friends;
		}
	}
}
