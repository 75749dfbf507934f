/*
 * Adapter for the chats RecyclerView. setChats shows the caller's list and removeItem takes a row
 * out of it. Each bind fills the name, the last message, a formatted date and the new-message
 * count, with a default avatar when there is no picture URL. A tap on a row posts
 * EVENT_ON_CHAT_CLICKED with that chat to the event bus for the screen to open it.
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
import com.azoft.freeforlunch.data.Chat;
import com.azoft.freeforlunch.utils.GeneralUtils;
import com.azoft.freeforlunch.utils.ImageUtils;
import com.azoft.freeforlunch.utils.TextFormatUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The chats: the other participant, the last message and its date, and the count of new messages.
 * A tap on a row posts EVENT_ON_CHAT_CLICKED with its chat.
 */
public class ChatTabAdapter extends RecyclerView.Adapter<ChatTabAdapter.Holder> {

    private final LayoutInflater mInflater;
    private final int mAvaIconSize;
    /**
     * Empty until setChats, so the list shows no rows.
     */
    private List<Chat> mChats = new ArrayList<>();

    public ChatTabAdapter(final Context context) {
        mInflater = LayoutInflater.from(context);
        // The avatar size is read once and sent as the image width in the avatar URLs.
        mAvaIconSize = context.getResources().getDimensionPixelSize(R.dimen.size_avatar_chat_icon);
    }

    /**
     * Shows the given list itself, so that a row removed here is removed from the caller's list too
     * and positions keep matching it.
     */
    public void setChats(final List<Chat> chats) {
        mChats = chats;
        notifyDataSetChanged();
    }

    public void removeItem(final int position) {
        // The position must be valid for the current list. notifyItemRemoved lets the RecyclerView
        // remove just that row and move up the rows below it.
        mChats.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public Holder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return new Holder(mInflater.inflate(R.layout.item_chat, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, final int position) {
        final Chat chat = mChats.get(position);
        holder.mNameView.setText(chat.getName());
        holder.mMessageView.setText(chat.getLastMessage());
        // A chat with no date clears the text, so a recycled row does not show the previous chat's
        // date.
        holder.mDateView.setText(chat.getLastDate() == null ? null
                : TextFormatUtils.getFormattedDate(holder.itemView.getContext(), chat.getLastDate()));
        // The count badge shows only above zero: 3 shows "3", while 0 hides the view.
        holder.mCountView.setVisibility(chat.getCountNewMessages() > 0 ? View.VISIBLE : View.GONE);
        holder.mCountView.setText(String.valueOf(chat.getCountNewMessages()));
        // With no picture URL the default image is set directly; otherwise the avatar is loaded at
        // the icon width.
        if (null == chat.getAvatarFileUrl()) {
            holder.mAvatarView.setImageResource(R.drawable.ic_ava_circle_default);
        } else {
            ImageUtils.loadAvatar(holder.mAvatarView, GeneralUtils.getUrlWithImageWidth(chat.getAvatarFileUrl(), mAvaIconSize),
                    chat.isVip());
        }
        // Set again on every bind, so the listener always carries the chat now shown in the row.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The whole Chat object is posted, not only an id, so the receiver has it without
                // a lookup.
                Events.create("ChatTabAdapter.EVENT_ON_CHAT_CLICKED").data(chat).post();
            }
        });
    }

    @Override
    public int getItemCount() {
        return mChats.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView mAvatarView;
        final TextView mNameView;
        final TextView mMessageView;
        final TextView mDateView;
        final TextView mCountView;

        Holder(final View itemView) {
            super(itemView);
            mAvatarView = (ImageView) itemView.findViewById(R.id.iv_avatar);
            mNameView = (TextView) itemView.findViewById(R.id.tv_name);
            mMessageView = (TextView) itemView.findViewById(R.id.tv_message);
            mDateView = (TextView) itemView.findViewById(R.id.tv_date);
            mCountView = (TextView) itemView.findViewById(R.id.tv_count);
        }
    }
}
