/*
 * Adapter for the blacklist RecyclerView. setItems shows the caller's list, and each bind fills a
 * row with the user's name, rating and avatar, scaled to mAvaIconSize. A tap on the row's remove
 * button posts EVENT_ON_REJECT_CLICKED with that user's id to the event bus; removing the user is
 * left to whoever receives it.
 */
package com.azoft.freeforlunch.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.azoft.events.Events;
import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.data.BlackListUser;
import com.azoft.freeforlunch.utils.GeneralUtils;
import com.azoft.freeforlunch.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The blocked users; each row's remove button posts EVENT_ON_REJECT_CLICKED with the user's id.
 */
public class BlackListAdapter extends RecyclerView.Adapter<BlackListAdapter.Holder> {

    private final LayoutInflater mInflater;
    private final int mAvaIconSize;
    /**
     * Empty until setItems, so the list shows no rows.
     */
    private List<BlackListUser> mUsers = new ArrayList<>();

    public BlackListAdapter(final Context context) {
        mInflater = LayoutInflater.from(context);
        // The avatar size is read once and passed as the width the image URL asks for.
        mAvaIconSize = context.getResources().getDimensionPixelSize(R.dimen.size_avatar_chat_icon);
    }

    /**
     * Shows the given list itself, so that a user the caller removes from it leaves the rows on the
     * next notify.
     */
    public void setItems(final ArrayList<BlackListUser> users) {
        // The list is not copied, so later changes by the caller show after the next notify.
        mUsers = users;
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return new Holder(mInflater.inflate(R.layout.item_black_list, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, final int position) {
        final BlackListUser user = mUsers.get(position);
        holder.mNameView.setText(user.getName());
        holder.mRatingView.setText(String.valueOf(user.getRating()));
        ImageUtils.loadAvatar(holder.mAvatarView, GeneralUtils.getUrlWithImageWidth(user.getAvatarFileUrl(), mAvaIconSize),
                user.isVip());
        // A new listener is set on every bind, so a recycled row never keeps the previous user's
        // listener.
        holder.mRemoveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The user is captured at bind time, so the id posted is the one shown in that
                // row.
                Events.create("BlackListAdapter.EVENT_ON_REJECT_CLICKED").data(user.getId()).post();
            }
        });
    }

    @Override
    public int getItemCount() {
        return mUsers.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView mAvatarView;
        final TextView mNameView;
        final TextView mRatingView;
        final View mRemoveView;

        Holder(final View itemView) {
            super(itemView);
            mAvatarView = (ImageView) itemView.findViewById(R.id.iv_avatar);
            mNameView = (TextView) itemView.findViewById(R.id.tv_name);
            mRatingView = (TextView) itemView.findViewById(R.id.tv_rating);
            mRemoveView = itemView.findViewById(R.id.b_remove);
        }
    }
}
