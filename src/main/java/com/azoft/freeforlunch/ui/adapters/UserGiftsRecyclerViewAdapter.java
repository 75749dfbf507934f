/*
 * Shows a user's gifts as images and turns a tap on one into an app event. The event name depends
 * on whether the list belongs to a friend's profile or the user's own, and the tapped UserGift is
 * sent as the event data. The list is replaced wholesale by setGifts or shrunk by
 * removeItemByIndex, and both redraw every row.
 */
package com.azoft.freeforlunch.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.azoft.events.Events;
import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.data.UserGift;
import com.azoft.freeforlunch.server.ServerConnector;
import com.azoft.freeforlunch.utils.GeneralUtils;

import java.util.ArrayList;

public class UserGiftsRecyclerViewAdapter extends RecyclerView.Adapter<UserGiftsRecyclerViewAdapter.Holder>{

    public static final String EVENT_ON_GIFT_CLICKED_IN_FRIEND_PROFILE = "UserGiftsRecyclerViewAdapter.EVENT_ON_GIFT_CLICKED_IN_FRIEND_PROFILE";
    public static final String EVENT_ON_GIFT_CLICKED_IN_OWN_PROFILE = "UserGiftsRecyclerViewAdapter.EVENT_ON_GIFT_CLICKED_IN_OWN_PROFILE";
    /**
     * Always a list owned by the adapter: setGifts copies the caller's items rather than keeping
     * their list.
     */
    private ArrayList<UserGift> mGifts;
    private final boolean mFriend;

    /**
     * Pixel size sent with each gift image URL so the server can return an image of about that
     * width.
     */
    private final int mGiftImageSize;

    public UserGiftsRecyclerViewAdapter(final Context context, final boolean friend) {
        mFriend = friend;
        mGifts = new ArrayList<>();

        mGiftImageSize = context.getResources().getDimensionPixelSize(R.dimen.user_gift_size);
    }

    @Override
    public Holder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // create a new view
        final View v = LayoutInflater.from(parent.getContext())
                                     .inflate(R.layout.item_user_gift, parent, false);
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(final Holder holder, final int position) {
        final UserGift gift = mGifts.get(position);
        // Bind stores the gift and the profile flag on the holder, so the click listener made once
        // in the constructor reads the current values at tap time.
        holder.userGift = gift;
        holder.friend = mFriend;
        ServerConnector.getPicasso()
                .load(GeneralUtils.getUrlWithImageWidth(gift.getGift().getImageUrl(), mGiftImageSize))
                .fit().centerInside()
                .into(holder.imageView);
    }

    public void setGifts(ArrayList<UserGift> userGifts) {
        // Null input leaves an empty list, so the grid empties.
        mGifts = new ArrayList<>();
        if (userGifts != null) {
            mGifts.addAll(userGifts);
        }
        notifyDataSetChanged();
    }

    public void removeItemByIndex(final int index) {
        // Out-of-range indexes are ignored, so a stale index cannot throw.
        if (index >= 0 && index < mGifts.size()) {
            mGifts.remove(index);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return mGifts.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {

        private final ImageView imageView;
        private UserGift userGift;
        private boolean friend;

        public Holder(final View itemView) {
            super(itemView);
            this.imageView = (ImageView) itemView.findViewById(R.id.iv_image);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Friend profiles post the friend event and the user's own profile posts the
                    // own event, each carrying the tapped gift.
                    Events.create(friend ? EVENT_ON_GIFT_CLICKED_IN_FRIEND_PROFILE : EVENT_ON_GIFT_CLICKED_IN_OWN_PROFILE)
                          .data(userGift)
                          .post();
                }
            });

        }
    }

}
