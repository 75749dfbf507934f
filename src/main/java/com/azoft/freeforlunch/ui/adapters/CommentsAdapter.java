/*
 * Shows a list of comments in a RecyclerView, sorted by the Comment type's natural order. Each row
 * shows a date, the author's name, the comment text and an avatar. setComments replaces the whole
 * list and redraws it, while removeItem drops one row and animates it out. Binding styles VIP
 * authors with black text and a medium font. Avatar taps go to the inherited setAvaListener, but
 * only for authors with a nonzero id. Rows with no author fall back to a gray blank name and the
 * default avatar.
 */
package com.azoft.freeforlunch.ui.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alexvasilkov.android.commons.texts.Fonts;
import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.data.Comment;
import com.azoft.freeforlunch.data.User;
import com.azoft.freeforlunch.utils.GeneralUtils;
import com.azoft.freeforlunch.utils.ImageUtils;
import com.azoft.freeforlunch.utils.TextFormatUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CommentsAdapter extends BaseRecyclerViewAdapterForUser<CommentsAdapter.HolderItem> {

    /**
     * Starts empty, so getItemCount returns 0 until setComments is called.
     */
    private List<Comment> mComments = new ArrayList<>();

    public CommentsAdapter(final Context context) {
        // The avatar icon size in pixels, read from resources. It is later passed as the width
        // when building the avatar image URL.
        mAvaIconSize = context.getResources().getDimensionPixelSize(R.dimen.size_avatar_chat_icon);
    }

    /**
     * Keeps the caller's list itself rather than a copy. Sorting it here reorders the caller's
     * list, and later changes the caller makes to it show up in this adapter.
     */
    public void setComments(final List<Comment> comments) {
        mComments = comments;
        Collections.sort(mComments);
        notifyDataSetChanged();
    }

    /**
     * The position indexes the sorted list, so it must match the positions RecyclerView currently
     * shows.
     */
    public long getUserIdFromComment(final int position) {
        return mComments.get(position).getUser().getId();
    }

    /**
     * notifyItemRemoved animates only this row instead of rebinding everything. Rows after it
     * shift down by one position.
     */
    public void removeItem(final int position) {
        mComments.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public HolderItem onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return new HolderItem(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment, parent, false));
    }

    @Override
    public void onBindViewHolder(final HolderItem holder, final int position) {
        final Comment item = mComments.get(position);
        holder.mDateView.setText(TextFormatUtils.getFormattedDate(holder.mDateView.getContext(), item.getCreateDate()));
        final User user = item.getUser();
        // VIP authors get black text, and everyone else gets gray. The font name is stored as the
        // view's tag, which is why Fonts.apply runs at the end of binding, after the tag is set.
        if (user!=null){
            holder.nameView.setText(user.getName());
            holder.nameView.setTextColor(ContextCompat.getColor(holder.nameView.getContext(),
                    user.isVip() ? android.R.color.black : R.color.text_color_gray));
            holder.nameView.setTag(holder.nameView.getContext().getString(user.isVip() ? R.string.fonts_roboto_medium
                    : R.string.fonts_roboto_regular));
            loadAvatar(holder.mAvatarImageView, user);

        } else {
            holder.nameView.setText(null);
            holder.nameView.setTextColor(ContextCompat.getColor(holder.nameView.getContext(), R.color.text_color_gray));
            holder.mAvatarImageView.setImageResource(R.drawable.ic_ava_circle_default);
            holder.mAvatarImageView.setOnClickListener(null);
        }
        holder.mCommentView.setText(item.getText());
        Fonts.apply(holder.itemView);
    }

    /**
     * An empty or null URL shows the default circle. Any other URL is rewritten to ask for an
     * image mAvaIconSize wide.
     */
    private void loadAvatar(final ImageView avatarView, final User user) {
        if (TextUtils.isEmpty(user.getAvatarFileUrl())) {
            avatarView.setImageResource(R.drawable.ic_ava_circle_default);
        } else {
            ImageUtils.loadAvatar(avatarView, GeneralUtils.getUrlWithImageWidth(user.getAvatarFileUrl(), mAvaIconSize),
                    user.isVip());
        }
        // An id of 0 gets no tap action, and the old listener is cleared because the view may be
        // recycled.
        if (0 == user.getId()) {
            avatarView.setOnClickListener(null);
        } else {
            setAvaListener(avatarView, user);
        }
    }

    @Override
    public int getItemCount() {
        return mComments.size();
    }

    public static class HolderItem extends RecyclerView.ViewHolder {
        private final TextView mDateView;
        private final TextView nameView;
        private final TextView mCommentView;
        private final ImageView mAvatarImageView;

        public HolderItem(final View itemView) {
            super(itemView);
            mDateView = (TextView) itemView.findViewById(R.id.tv_date_id);
            nameView = (TextView) itemView.findViewById(R.id.tv_name_id);
            mCommentView = (TextView) itemView.findViewById(R.id.tv_comment_id);
            mAvatarImageView = (ImageView) itemView.findViewById(R.id.iv_avatar_id);
        }
    }
}
