/*
 * Shows a chat's messages, each row holding both an own-message and a friend-message layout, one
 * of which is shown by comparing the sender id with the current user. setItems stores the list and
 * rebuilds date headers, which onBindViewHolder shows above the row they are keyed to. Binding the
 * last position while more pages may exist shows a loading label and posts EVENT_LOAD_MORE;
 * setNextPageNotExist stops that. Avatars and attached photos load through Picasso; tapping a
 * photo opens a preview, tapping one's own avatar opens the profile, and a long press posts the
 * message id.
 */
package com.azoft.freeforlunch.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.azoft.events.Events;
import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.data.Message;
import com.azoft.freeforlunch.data.MinimalUserData;
import com.azoft.freeforlunch.data.User;
import com.azoft.freeforlunch.data.UserProfile;
import com.azoft.freeforlunch.ui.activities.PreviewPhotoActivity;
import com.azoft.freeforlunch.ui.activities.UserProfileActivity;
import com.azoft.freeforlunch.utils.ImageUtils;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.azoft.freeforlunch.server.ServerConnector.getPicasso;
import static com.azoft.freeforlunch.utils.GeneralUtils.getUrlWithImageWidth;
import static com.azoft.freeforlunch.utils.GeneralUtils.getWidthParamForImage;
import static com.azoft.freeforlunch.utils.ImageUtils.getPhotoWithRoundedCornersTransformation;

public class MessageAdapter extends BaseRecyclerViewAdapterForUser<MessageAdapter.Holder> {

    /**
     * Both are posted without a target: EVENT_LOAD_MORE carries no data,
     * EVENT_MESSAGE_LONG_CLICKED carries the message id.
     */
    public static final String EVENT_LOAD_MORE = "MessageAdapter.EVENT_LOAD_MORE";
    public static final String EVENT_MESSAGE_LONG_CLICKED = "MessageAdapter.EVENT_MESSAGE_LONG_CLICKED";

    private static final String DATE_TEMPLATE = "dd MMM yyyy";
    private static final String TIME_TEMPLATE = "HH:mm";

    /**
     * Maps a list position to the date text shown above that row; rebuilt by setHeader on every
     * setItems.
     */
    private final Map<Integer, String> mHeaders = new LinkedHashMap<>();
    /**
     * The formatted date string doubles as the day key that setHeader groups by, so the grouping
     * follows this pattern and the default locale.
     */
    private final SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(DATE_TEMPLATE, Locale.getDefault());
    private final SimpleDateFormat mSimpleTimeFormat = new SimpleDateFormat(TIME_TEMPLATE, Locale.getDefault());
    @NonNull
    private final LayoutInflater mInflater;
    @NonNull
    private final UserProfile mUserProfile;
    private final int mAttachedPhotoSize;
    /**
     * Index of the last item, size - 1, or -1 for an empty list so that no position triggers
     * loading.
     */
    private int mElementsCount;
    /**
     * Setting it does not rebind; the new value is seen the next time the last row is bound.
     */
    private boolean mNextPageNotExist;
    @NonNull
    private List<Message> mItems;
    @Nullable
    private User mFriend;

    /**
     * The URL comes from the tag set in loadPhoto; the instanceof check also skips views without a
     * tag.
     */
    private final View.OnClickListener mPhotoOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Object url = v.getTag(R.id.holder);
            if (url instanceof String) {
                v.getContext().startActivity(new Intent(v.getContext(), PreviewPhotoActivity.class).putExtra("com.azoft.freeforlunch.ui.activities.PreviewPhotoActivity.EXTRA_PHOTO_URL_KEY", (String) url));
            }
        }
    };

    private final View.OnClickListener mMyAvaOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            v.getContext().startActivity(new Intent(v.getContext(), UserProfileActivity.class));
        }
    };

    /**
     * mAvaIconSize is a base-class field. setItems runs here so mItems is never null, starting
     * empty with no friend.
     */
    public MessageAdapter(@NonNull Context context, @NonNull UserProfile userProfile) {
        this.mUserProfile = userProfile;
        this.mInflater = LayoutInflater.from(context);
        this.mAvaIconSize = context.getResources().getDimensionPixelSize(R.dimen.size_avatar_chat_icon);
        this.mAttachedPhotoSize = context.getResources().getDimensionPixelSize(R.dimen.message_attached_photo_size);
        setItems(Collections.<Message>emptyList(), null);
    }

    /**
     * Header rows are type 1 and others 0; both share one layout, but the type keeps them in
     * separate recycled pools and tells onBindViewHolder whether to show the date.
     */
    @Override
    public int getItemViewType(int position) {
        return mHeaders.containsKey(position) ? 1 : 0;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(mInflater.inflate(R.layout.item_lunch_chat, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.mData = mItems.get(position);
        if (1 == getItemViewType(position)) {
            holder.mDateTextView.setText(mHeaders.get(position));
            holder.mDateTextView.setVisibility(View.VISIBLE);
        } else {
            holder.mDateTextView.setText(null);
            holder.mDateTextView.setVisibility(View.GONE);
        }
        // Holders are reused, so both message groups and both photo views are hidden before the
        // branch for this message shows its own.
        holder.mMessageMeGroup.setVisibility(View.GONE);
        holder.mMessageFriendGroup.setVisibility(View.GONE);
        holder.mPhotoMeView.setVisibility(View.GONE);
        holder.mPhotoFriendView.setVisibility(View.GONE);
        // A message is the user's own when its sender id equals the profile id; anything else is
        // drawn on the friend's side.
        if (holder.mData.getFromUserId() == mUserProfile.getId()) {
            holder.mMessageMeGroup.setVisibility(View.VISIBLE);
            holder.mMessageView.setText(holder.mData.getMessageText());
            holder.mMessageTimeView.setText(mSimpleTimeFormat.format(new Date(holder.mData.getCreateDate())));
            loadAvatar(holder.mAvatarView, mUserProfile.getAvatarFileUrl(), mUserProfile, true);
        } else {
            holder.mMessageFriendGroup.setVisibility(View.VISIBLE);
            holder.mMessageFriendView.setText(holder.mData.getMessageText());
            holder.mMessageFriendTimeView.setText(mSimpleTimeFormat.format(new Date(holder.mData.getCreateDate())));
            // The friend's avatar is loaded only once setItems has supplied a friend.
            if (mFriend != null) {
                loadAvatar(holder.mAvatarFriendView, mFriend.getAvatarFileUrl(), mFriend, false);
            }
        }

        // The photo goes into the view on the same side as the message text.
        if (holder.mData.getPhotoData() != null) {
            loadPhoto(mUserProfile.getId() == holder.mData.getFromUserId() ? holder.mPhotoMeView : holder.mPhotoFriendView, holder.mData.getPhotoData().getUrl());
        }
        holder.mLoadMoreView.setVisibility(View.GONE);
        // Posts each time the last position is bound while a next page may exist, so rebinding
        // that row posts again.
        if (position == mElementsCount && !mNextPageNotExist) {
            holder.mLoadMoreView.setVisibility(View.VISIBLE);
            Events.create(EVENT_LOAD_MORE).post();
        }
    }

    private void loadPhoto(ImageView photoView, String photoUrl) {
        photoView.setVisibility(View.VISIBLE);
        // The width parameter appended to the URL is derived from the attached photo size, while
        // the tag below keeps the bare URL for the preview screen.
        getPicasso().load(photoUrl + getWidthParamForImage(mAttachedPhotoSize))
                .fit()
                .centerCrop()
                .transform(getPhotoWithRoundedCornersTransformation(photoView.getContext()))
                .placeholder(R.drawable.ic_gallery_placeholder)
                .into(photoView);
        photoView.setTag(R.id.holder, photoUrl);
        photoView.setOnClickListener(mPhotoOnClickListener);
    }

    private void loadAvatar(ImageView avatarView, String avatarUrl, @NonNull MinimalUserData user, boolean myself) {
        // A null or empty URL falls back to the default round avatar. The user's own avatar opens
        // the profile screen; a friend's avatar gets setAvaListener from the base class.
        if (TextUtils.isEmpty(avatarUrl)) {
            avatarView.setImageResource(R.drawable.ic_ava_circle_default);
        } else {
            ImageUtils.loadAvatar(avatarView, getUrlWithImageWidth(avatarUrl, mAvaIconSize), user.isVip());
        }
        if (myself) {
            avatarView.setOnClickListener(mMyAvaOnClickListener);
        } else {
            setAvaListener(avatarView, user);
        }
    }

    @Override
    public long getItemId(int position) {
        return mItems.get(position).getId();
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Final because the constructor calls it. The list is kept by reference, and headers are
     * rebuilt before notifyDataSetChanged so rebinding sees the matching header map.
     */
    public final void setItems(@NonNull List<Message> items, @Nullable User user) {
        mItems = items;
        mFriend = user;
        mElementsCount = items.size() - 1;
        setHeader(mItems);
        notifyDataSetChanged();
    }

    @Override
    public void onViewRecycled(Holder holder) {
        super.onViewRecycled(holder);
        // Clears the bound message so a recycled holder no longer refers to it.
        holder.mData = null;
    }

    public void setNextPageNotExist(boolean nextPageNotExist) {
        mNextPageNotExist = nextPageNotExist;
    }

    /**
     * Walks from the last index down and gives each distinct day its header at the highest index
     * carrying it. If positions 0 and 1 fall on day A and position 2 on day B, headers land at 2
     * (B) and 1 (A), none at 0.
     */
    private void setHeader(@NonNull List<Message> messages) {
        mHeaders.clear();
        final Date date = new Date();
        for (int i = messages.size() - 1; i >= 0; --i) {
            // One Date object is reused for every message rather than allocating one per item.
            date.setTime(messages.get(i).getCreateDate());
            final String value = mSimpleDateFormat.format(date);
            // containsValue scans the whole map, so the loop costs roughly messages times distinct
            // days.
            if (!mHeaders.containsValue(value)) {
                mHeaders.put(i, value);
            }
        }
    }

    public static class Holder extends RecyclerView.ViewHolder {

        @NonNull
        final TextView mLoadMoreView;
        @NonNull
        final TextView mDateTextView;
        @NonNull
        final TextView mMessageView;
        @NonNull
        final TextView mMessageTimeView;
        @NonNull
        final TextView mMessageFriendTimeView;
        @NonNull
        final TextView mMessageFriendView;
        @NonNull
        final ImageView mAvatarView;
        @NonNull
        final ImageView mAvatarFriendView;
        @NonNull
        final ViewGroup mMessageMeGroup;
        @NonNull
        final ViewGroup mMessageFriendGroup;
        @NonNull
        final ImageView mPhotoMeView;
        @NonNull
        final ImageView mPhotoFriendView;

        /**
         * Set on bind and cleared on recycle; the long-click listener reads it for the message id.
         */
        @Nullable
        Message mData;

        public Holder(View itemView) {
            super(itemView);
            mLoadMoreView = (TextView) itemView.findViewById(R.id.tv_load_more_id);
            mDateTextView = (TextView) itemView.findViewById(R.id.tv_date_id);
            mMessageView = (TextView) itemView.findViewById(R.id.tv_message_me_id);
            mMessageTimeView = (TextView) itemView.findViewById(R.id.tv_message_me_time_id);
            mMessageFriendTimeView = (TextView) itemView.findViewById(R.id.tv_message_friend_time_id);
            mMessageFriendView = (TextView) itemView.findViewById(R.id.tv_message_friend_id);
            mAvatarView = (ImageView) itemView.findViewById(R.id.iv_avatar_id);
            mAvatarFriendView = (ImageView) itemView.findViewById(R.id.iv_avatar_friend_id);
            mMessageMeGroup = (ViewGroup) itemView.findViewById(R.id.ll_message_me_id);
            mMessageFriendGroup = (ViewGroup) itemView.findViewById(R.id.ll_message_friend_id);
            mPhotoMeView = (ImageView) itemView.findViewById(R.id.iv_photo_me);
            mPhotoFriendView = (ImageView) itemView.findViewById(R.id.iv_photo_friend);

            // Created once per holder, so it reports whichever message is bound at press time;
            // returning true consumes the long press.
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Events.create(EVENT_MESSAGE_LONG_CLICKED).data(mData.getId()).post();
                    return true;
                }
            });
        }
    }

}
