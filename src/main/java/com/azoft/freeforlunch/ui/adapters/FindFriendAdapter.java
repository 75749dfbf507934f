/*
 * Lists users, sorted by their natural order, with a letter header on the first user for each
 * initial. Implements SectionIndexer for fast scrolling and Filterable for name-prefix search. The
 * full list lives in mFriendList, and the base adapter holds the rows shown. Filtering and setData
 * both rebuild mHeaders and mSections from the rows about to be shown. Each row's status button
 * posts a create or delete friend request event with the row position. The avatar posts a profile
 * event with the user. Both go through Events to mEventsReciever.
 */
package com.azoft.freeforlunch.ui.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.azoft.events.Events;
import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.data.User;
import com.azoft.freeforlunch.utils.GeneralUtils;
import com.azoft.freeforlunch.utils.ImageUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FindFriendAdapter extends BaseFree4LunchAdapter<User, FindFriendAdapter.Holder> implements SectionIndexer, Filterable {

    /**
     * Maps each first letter to the position of the first row with that letter in the shown list.
     * A LinkedHashMap keeps the letters in the order they were found.
     */
    private final Map<String, Integer> mHeaders = new LinkedHashMap<>();
    /**
     * Ids whose status button is drawn disabled.
     */
    private final List<Long> mDisableList;
    /**
     * The full, sorted list that the filter and setData start from.
     */
    private List<User> mFriendList;
    /**
     * The keys of mHeaders, sorted. The index into this array is the section index used by
     * SectionIndexer.
     */
    private String[] mSections;
    private final Object mEventsReciever;
    private final Filter mFriendFilter;
    private final int mIconSize;
    private String mQuery;

    public FindFriendAdapter(final Context context, final List<User> friends, final List<Long> disableList, final Object eventsReciever) {
        super(context, friends);

        // The caller's list is sorted in place before headers are built, so header positions
        // follow the sorted order.
        Collections.sort(friends);
        mDisableList = disableList;
        setHeader(friends);

        mFriendList = new ArrayList<>(friends);
        mEventsReciever = eventsReciever;
        mIconSize = context.getResources().getDimensionPixelSize(R.dimen.friend_icon_size);
        mFriendFilter = new Filter() {
            @Override
            protected void publishResults(final CharSequence constraint, final FilterResults results) {
                final Object values = results.values;
                // setHeader runs before super.setData, so header positions and sections describe
                // the filtered rows about to be shown.
                if (values instanceof FriendFilerResult) {
                    final FriendFilerResult friendFilerResult = (FriendFilerResult) values;
                    mQuery = friendFilerResult.mQuery;
                    setHeader(friendFilerResult.mFriends);
                    FindFriendAdapter.super.setData(friendFilerResult.mFriends);
                    notifyDataSetChanged();
                }
            }

            @Override
            protected FilterResults performFiltering(final CharSequence constraint) {
                final String query;
                final List<User> friendFilters;
                if (null == constraint) {
                    query = null;
                    friendFilters = new ArrayList<>(mFriendList);
                } else {
                    // Case-insensitive prefix match on the user name. For example, "an" matches
                    // "Anna" but not "Joan".
                    query = constraint.toString().trim().toLowerCase(Locale.ENGLISH);
                    if (TextUtils.isEmpty(query)) {
                        friendFilters = new ArrayList<>(mFriendList);
                    } else {
                        friendFilters = new ArrayList<>();
                        for (final User user : mFriendList) {
                            if (user.getName().toLowerCase(Locale.ENGLISH).startsWith(query)) {
                                friendFilters.add(user);
                            }
                        }
                    }
                }
                final FilterResults results = new FilterResults();
                results.values = new FriendFilerResult(query, friendFilters);
                results.count = friendFilters.size();
                return results;
            }
        };
    }

    @Override
    public int getViewTypeCount() {
        // Type 1 is a row that shows a letter header, and type 0 is a plain row.
        return 2;
    }

    @Override
    public int getItemViewType(final int position) {
        // containsValue scans every header position. For example, with Alex, Anna and Bob shown,
        // mHeaders is A to 0 and B to 2, so positions 0 and 2 are type 1.
        return (mHeaders.containsValue(position)) ? 1 : 0;
    }

    @Override
    protected View createView(final int position, final ViewGroup parent, final LayoutInflater inflater) {
        return inflater.inflate(R.layout.item_find_friends, parent, false);
    }

    @Override
    protected Holder createHolder(final View resultView, final int position) {
        return new Holder(resultView);
    }

    @Override
    protected void bindView(final View resultView, final Holder holder, final int position, final User item) {
        if (1 == getItemViewType(position)) {
            holder.headerView.setVisibility(View.VISIBLE);
            holder.dividerView.setVisibility(View.VISIBLE);
            // The header letter is the first character of the name, the same key setHeader used
            // for this position.
            holder.headerView.setText(String.valueOf(item.getName().charAt(0)));
        } else {
            holder.dividerView.setVisibility(View.GONE);
            holder.headerView.setVisibility(View.GONE);
        }

        // The listener and icon are reset on every bind because row views are recycled. NONE
        // offers an add button, PENDING offers cancelling the request, and any other status leaves
        // the button blank and inert.
        if (User.FriendStatus.NONE == item.getFriendStatus()) {
            holder.statusView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The event carries the position, not the user, so the receiver must resolve
                    // it against the rows currently shown.
                    sendEvent(holder, R.id.event_create_friend_request_ui, position);
                }
            });
            holder.statusView.setImageResource(R.drawable.ic_add);
        } else if (User.FriendStatus.PENDING == item.getFriendStatus()) {
            holder.statusView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendEvent(holder, R.id.event_delete_friend_request_ui, position);
                }
            });
            holder.statusView.setImageResource(R.drawable.ic_pending);
        } else {
            holder.statusView.setOnClickListener(null);
            holder.statusView.setImageDrawable(null);
        }

        // Unlike the status events, this event carries the User itself.
        holder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Events.create(R.id.event_go_to_profile_friend_find)
                        .data(item)
                        .postTo(mEventsReciever);
            }
        });
        holder.nameView.setText(item.getName());

        // This runs on every bind, so it also re-enables a button that sendEvent disabled on a
        // recycled view, unless the user's id is in mDisableList.
        enable(holder, !mDisableList.contains(item.getId()));
        setSocialNetworks(holder, item.getSocialNetwork());

        // Only a null URL gets the default image. An empty string still goes to the image loader.
        if (null == item.getAvatarFileUrl()) {
            holder.avatarView.setImageResource(R.drawable.ic_ava_circle_default);
        } else {
            ImageUtils.loadAvatar(holder.avatarView, GeneralUtils.getUrlWithImageWidth(item.getAvatarFileUrl(), mIconSize),
                    item.isVip());
        }
    }

    private void setSocialNetworks(final Holder holder, final Collection<User.SocialNetworks> networks) {
        // With no networks, all four icons are hidden. Otherwise each icon shows only if its
        // network is in the collection.
        if ((null == networks) || (networks.isEmpty())) {
            holder.fbView.setVisibility(View.GONE);
            holder.vkView.setVisibility(View.GONE);
            holder.twView.setVisibility(View.GONE);
            holder.phoneView.setVisibility(View.GONE);
        } else {
            holder.fbView.setVisibility(networks.contains(User.SocialNetworks.FB) ? View.VISIBLE : View.GONE);
            holder.vkView.setVisibility(networks.contains(User.SocialNetworks.VK) ? View.VISIBLE : View.GONE);
            holder.twView.setVisibility(networks.contains(User.SocialNetworks.TW) ? View.VISIBLE : View.GONE);
            holder.phoneView.setVisibility(networks.contains(User.SocialNetworks.PHONE) ? View.VISIBLE : View.GONE);
        }
    }

    private void sendEvent(final Holder holder, final int event, final int position) {
        // The button is disabled before posting, so further taps on this row do nothing until it
        // is bound again.
        enable(holder, false);
        Events.create(event).data(position).postTo(mEventsReciever);
    }

    private void enable(final Holder holder, final boolean value) {
        holder.statusView.setEnabled(value);
    }

    @Override
    public void setData(final List<User> data) {
        // The new list becomes the sorted master. With an active query, the filter runs again
        // asynchronously, and headers and rows update in publishResults.
        mFriendList = checkData(data);
        Collections.sort(mFriendList);
        if (TextUtils.isEmpty(mQuery)) {
            setHeader(mFriendList);
            super.setData(new ArrayList<>(mFriendList));
        } else {
            getFilter().filter(mQuery);
        }
    }

    private void setHeader(final List<User> friends) {
        mHeaders.clear();
        for (int i = 0; i < friends.size(); i++) {
            // Empty names are skipped because they have no first character. Only the first row for
            // each letter is recorded, which relies on the list being sorted.
            if (!friends.get(i).getName().isEmpty()) {
                final char firstLetter = friends.get(i).getName().charAt(0);
                if (!mHeaders.containsKey(String.valueOf(firstLetter))) {
                    mHeaders.put(String.valueOf(firstLetter), i);
                }
            }
        }
        final List<String> keys = new ArrayList<>(mHeaders.keySet());
        // Letters are ordered by String.compareTo, so uppercase letters come before lowercase
        // ones.
        Collections.sort(keys);
        mSections = new String[keys.size()];
        keys.toArray(mSections);
    }

    @Override
    public Filter getFilter() {
        return mFriendFilter;
    }

    @Override
    public Object[] getSections() {
        return mSections;
    }

    @Override
    public int getPositionForSection(final int sectionIndex) {
        // Looks up the letter for the section index, then returns the position of its first row.
        return mHeaders.get(mSections[sectionIndex]);
    }

    @Override
    public int getSectionForPosition(final int position) {
        // Every position reports section 0.
        return 0;
    }

    /**
     * Carries the query and the matching users from performFiltering to publishResults.
     */
    private static final class FriendFilerResult {
        final String mQuery;
        final List<User> mFriends;

        private FriendFilerResult(final String mQuery, final List<User> mFriends) {
            this.mQuery = mQuery;
            this.mFriends = mFriends;
        }
    }

    /**
     * Caches the views of a row: the header and divider, name, status button, avatar, and four
     * network icons.
     */
    public static class Holder {
        public View fbView;
        public View vkView;
        public View twView;
        public View dividerView;
        public View phoneView;
        public TextView nameView;
        public TextView headerView;
        public ImageView statusView;
        public ImageView avatarView;

        public Holder(final View view) {
            fbView = view.findViewById(R.id.iv_fb_id);
            vkView = view.findViewById(R.id.iv_vk_id);
            twView = view.findViewById(R.id.iv_tw_id);
            dividerView = view.findViewById(R.id.v_separator_id);
            phoneView = view.findViewById(R.id.iv_phone_id);
            nameView = (TextView) view.findViewById(R.id.tv_name_id);
            headerView = (TextView) view.findViewById(R.id.tv_header_id);
            statusView = (ImageView) view.findViewById(R.id.b_status_id);
            avatarView = (ImageView) view.findViewById(R.id.iv_avatar_id);
        }
    }
}
