/*
 * Feeds a RecyclerView with lunch rows, each showing the owner's avatar, the place name, and a
 * time and distance pair. The constructor flag decides which of the two goes on the right and
 * which joins the city in the subtitle. setItems swaps in a whole list on the first fill, and
 * otherwise applies single removals or insertions so rows animate. Holder.updateData styles VIP
 * owners with a black title and the medium font tag before applying fonts to the row.
 */
package com.azoft.freeforlunch.ui.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alexvasilkov.android.commons.texts.Fonts;
import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.data.Lunch;
import com.azoft.freeforlunch.data.User;
import com.azoft.freeforlunch.database.CityInfoUtils;
import com.azoft.freeforlunch.utils.GeneralUtils;
import com.azoft.freeforlunch.utils.ImageUtils;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class SearchLunchesAdapter extends RecyclerView.Adapter<SearchLunchesAdapter.Holder> {

    @NonNull
    private final LayoutInflater mInflater;

    /**
     * True puts distance in the right-hand view and time in the subtitle; false swaps them. Copied
     * into each holder on bind.
     */
    private final boolean mUsePlaceAsRightView;
    @NonNull
    private List<Lunch> mItems;

    public SearchLunchesAdapter(@NonNull final Context context, boolean usePlaceAsRightView) {
        mInflater = LayoutInflater.from(context);
        mUsePlaceAsRightView = usePlaceAsRightView;
        // Stable ids come from Lunch.getId, so RecyclerView can match rows across the item change
        // notifications below.
        setHasStableIds(true);
        mItems = Collections.emptyList();
    }

    @Override
    public Holder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return new Holder(mInflater.inflate(R.layout.item_search_list_line, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, final int position) {
        holder.mUseDistanceAsRightView = mUsePlaceAsRightView;
        holder.mData = mItems.get(position);
        holder.updateData();
    }

    @Override
    public void onViewRecycled(final Holder holder) {
        super.onViewRecycled(holder);
        // Drops the lunch reference so a recycled holder's getData returns null until it is bound
        // again.
        holder.mData = null;
    }

    @Override
    public long getItemId(final int position) {
        return mItems.get(position).getId();
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * When nothing is shown yet, the whole list is taken and fully redrawn; otherwise the new list
     * is diffed against the current one by size. A null list counts as empty, so passing null
     * later removes every row.
     */
    public final void setItems(@Nullable final List<Lunch> items) {
        if (mItems.isEmpty()) {
            mItems = items == null ? Collections.emptyList() : items;
            notifyDataSetChanged();
        } else {
            verifyNewElements(items == null ? Collections.<Lunch>emptyList() : items);
        }
    }

    /**
     * Handles only a shrink by removals or a growth by insertions; lists of equal size leave the
     * rows as they are. Matching uses Lunch.equals through contains and indexOf.
     */
    private void verifyNewElements(@NonNull final List<Lunch> items) {
        //delete
        if (mItems.size() > items.size()) {
            final Iterator<Lunch> iterator = mItems.iterator();
            while (iterator.hasNext()) {
                final Lunch lunch = iterator.next();
                if (!items.contains(lunch)) {
                    // The index is taken before removal so each notification matches the list at
                    // that moment; e.g. current [A, B, C] and new [A, C] removes B and notifies
                    // position 1.
                    final int position = mItems.indexOf(lunch);
                    iterator.remove();
                    notifyItemRemoved(position);
                }
            }
        }
        //add
        else if (mItems.size() < items.size()) {
            for (final Lunch lunch : items) {
                if (!mItems.contains(lunch)) {
                    // New items are walked in order, so earlier ones are already in place and the
                    // index is valid; e.g. current [A, C] and new [A, B, C] inserts B at 1, ahead
                    // of C.
                    final int position = items.indexOf(lunch);
                    mItems.add(position, lunch);
                    notifyItemInserted(position);
                }
            }
        }
    }

    @NonNull
    public List<Lunch> getItems() {
        return mItems;
    }


    /**
     * Holds one row's views. mData and mUseDistanceAsRightView are set by onBindViewHolder before
     * updateData reads them.
     */
    public static class Holder extends RecyclerView.ViewHolder {

        final TextView mTitleTextView;
        final TextView mTitleSubTextView;
        final TextView mRightMainTextView;
        final ImageView mAvaImageView;
        final View mLunchContainer;
        /**
         * Avatar width in pixels, sent with the URL so the image is requested at row size.
         */
        final int mIconSize;
        Lunch mData;
        boolean mUseDistanceAsRightView;

        public Holder(final View itemView) {
            super(itemView);
            mAvaImageView = (ImageView) itemView.findViewById(R.id.iv_avatar_id);
            mTitleTextView = (TextView) itemView.findViewById(R.id.tv_lunch_title);
            mTitleSubTextView = (TextView) itemView.findViewById(R.id.tv_lunch_time);
            mRightMainTextView = (TextView) itemView.findViewById(R.id.tv_lunch_distance);
            mLunchContainer = itemView.findViewById(R.id.ll_lunch_item);
            mIconSize = itemView.getResources().getDimensionPixelSize(R.dimen.search_lunch_list_ava_size);
        }

        void updateData() {
            // An unbound holder has all its texts and its avatar cleared.
            if (null == mData) {
                mAvaImageView.setImageBitmap(null);
                mTitleTextView.setText(null);
                mTitleSubTextView.setText(null);
                mRightMainTextView.setText(null);
            } else {
                final User ownerUser = mData.getOwnerUser();
                // With no avatar URL, the bundled placeholder drawable is shown instead of loading
                // one.
                if (null == ownerUser.getAvatarFileUrl()) {
                    mAvaImageView.setImageResource(R.drawable.map_info_window_ava_map);
                } else {
                    ImageUtils.loadAvatar(
                            mAvaImageView,
                            GeneralUtils.getUrlWithImageWidth(ownerUser.getAvatarFileUrl(), mIconSize),
                            ownerUser.isVip()
                    );
                }
                mTitleTextView.setText(mData.getPlaceName());
                mTitleTextView.setTextColor(ContextCompat.getColor(mAvaImageView.getContext(),
                        ownerUser.isVip() ? android.R.color.black : R.color.text_color_gray));
                // The tag holds the font name string, medium for VIP owners and regular otherwise.
                // It is set before Fonts.apply runs on the container below.
                mTitleTextView.setTag(mTitleTextView.getContext().getString(ownerUser.isVip() ?
                        R.string.fonts_roboto_medium : R.string.fonts_roboto_regular));

                final CharSequence timeString = GeneralUtils.getLunchTimeFormatted(mTitleSubTextView.getContext(), mData.getStartDate()
                                                                                                                        .getWallTime());
                final CharSequence distanceString = GeneralUtils.getLunchDistanceFormatted(mRightMainTextView.getContext(), getData()
                        .getDistance
                                ());
                if (mUseDistanceAsRightView) {
                    mTitleSubTextView.setText(getSubTitle(timeString));
                    mRightMainTextView.setText(distanceString);
                } else {
                    mTitleSubTextView.setText(getSubTitle(distanceString));
                    mRightMainTextView.setText(timeString);
                }

                Fonts.apply(mLunchContainer);
            }
        }

        @NonNull
        private String getSubTitle(@NonNull final CharSequence mainPart) {
            final StringBuilder builder = new StringBuilder();
            if (mData.getLocCity() != null) {
                builder.append(CityInfoUtils.getName(mData.getLocCity()));
            }
            if (builder.length() != 0) {
                builder.append(", ");
            }
            builder.append(mainPart);
            return builder.toString();
        }

        public Lunch getData() {
            return mData;
        }
    }
}
