/*
 * Shows a feed of posts in a RecyclerView, with a separate layout for posts by VIP authors.
 * setData appends items to mItems or replaces them. onBindViewHolder fills a reused Holder from
 * the post at its position: it loads the attached image and avatar, styles the author name and
 * rebuilds the inline comment rows. Each Holder creates its click listeners once and reads the
 * post stored by the latest bind, so taps act on the row's current post. Like and status changes
 * are posted as events, while image and comment taps start activities directly.
 */
package com.azoft.freeforlunch.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alexvasilkov.android.commons.texts.Fonts;
import com.alexvasilkov.android.commons.texts.SpannableBuilder;
import com.azoft.events.Events;
import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.data.Comment;
import com.azoft.freeforlunch.data.MinimalUserData;
import com.azoft.freeforlunch.data.Post;
import com.azoft.freeforlunch.data.User;
import com.azoft.freeforlunch.server.ServerConnector;
import com.azoft.freeforlunch.ui.activities.CommentsActivity;
import com.azoft.freeforlunch.ui.activities.PreviewPhotoActivity;
import com.azoft.freeforlunch.utils.GeneralUtils;
import com.azoft.freeforlunch.utils.ImageUtils;
import com.azoft.freeforlunch.utils.TextFormatUtils;
import com.squareup.picasso.Callback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PostsAdapter extends BaseRecyclerViewAdapterForUser<PostsAdapter.Holder> {

    /**
     * View types are chosen by whether the post's author is a VIP; a post with no user counts as
     * TYPE_USER.
     */
    private static final int TYPE_USER     = 1;
    private static final int TYPE_VIP_USER = 2;

    /**
     * Posts in display order; getItemCount and every bind read from this list.
     */
    private final List<Post> mItems   = new ArrayList<>();
    /**
     * Id of the viewing profile, compared with each author's id to choose between the clear icon
     * and the warning icon.
     */
    private final long mProfileId;
    private final Typeface mLightTypeFace;
    private final Typeface mRegularTypeFace;
    private final Typeface mMediumTypeFace;

    public PostsAdapter(final Context context, final long profileId) {
        mAvaIconSize = context.getResources().getDimensionPixelSize(R.dimen.size_avatar_chat_icon);
        mProfileId = profileId;

        // Typefaces are loaded once here and reused for the comment spans, which setComments
        // builds for every bound row.
        mLightTypeFace = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.fonts_roboto_light));
        mRegularTypeFace = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.fonts_roboto_regular));
        mMediumTypeFace = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.fonts_roboto_medium));
    }

    // ---------------------------------------------------------------------------------------------
    // Common
    // ---------------------------------------------------------------------------------------------

    public void setData(final List<Post> items, final boolean clear) {
        // With clear false the new items are appended after the existing ones, so 20 shown plus 10
        // given makes 30.
        if (clear) {
            mItems.clear();
        }
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    // ---------------------------------------------------------------------------------------------
    // RecyclerView
    // ---------------------------------------------------------------------------------------------

    @Override
    public int getItemViewType(final int position) {
        final User user = mItems.get(position).getUser();
        return null != user && user.isVip() ? TYPE_VIP_USER : TYPE_USER;
    }

    @Override
    public Holder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // Any view type other than TYPE_USER gets the VIP layout.
        final View result = LayoutInflater.from(parent.getContext()).inflate(viewType == TYPE_USER ? R.layout.item_post : R.layout.item_vip_post, parent, false);
        return new Holder(result);
    }

    @Override
    public void onBindViewHolder(final Holder holder, final int position) {
        final Post post = mItems.get(position);
        final User user = post.getUser();

        // Stored so that the listeners created in the Holder constructor act on this post.
        holder.mPost = post;

        // Hidden first so that a row without an author does not keep the button left over from a
        // previous post.
        holder.mChangeView.setVisibility(View.GONE);
        if (null != user) {
            holder.mChangeView.setVisibility(View.VISIBLE);
            holder.mChangeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    sendStatusPost(post);
                }
            });
            holder.nameView.setText(user.getName());
            holder.nameView.setTextColor(ContextCompat.getColor(holder.nameView.getContext(), user.isVip() ? android.R.color.black : R.color.text_color_gray));
            holder.nameView.setTag(holder.nameView.getContext().getString(user.isVip() ? R.string.fonts_roboto_medium : R.string.fonts_roboto_regular));
            // The viewer's own post shows a clear icon and other posts show a warning icon; either
            // one posts the same status event when tapped.
            holder.mChangeView.setImageResource(user.getId() == mProfileId ? R.drawable.ic_clear_gray : R.drawable.ic_warning);
            // The date uses a regular font for VIP authors and a light font otherwise; the tag
            // takes effect through Fonts.apply at the end of the bind.
            holder.mDateView.setTag(holder.nameView.getContext().getString(user.isVip() ? R.string.fonts_roboto_regular : R.string.fonts_roboto_light));
            loadAvatar(holder.mAvatarImageView, user);
        } else {
            holder.nameView.setText(null);
            holder.mAvatarImageView.setImageResource(R.drawable.ic_ava_circle_default);
            // Removes any listener left from a previous author, since the row may be reused.
            holder.mAvatarImageView.setOnClickListener(null);
        }
        // Re-enabled on every bind because a like tap disables mLikeView until the row is bound
        // again, which blocks repeated like events in the meantime.
        holder.mLikeView.setEnabled(true);
        setTextColor(holder.mLikeView, post.isLike());
        holder.mLikeView.setText(String.valueOf(post.getLikesCount()));
        holder.mLikeImageView.setSelected(post.isLike());
        holder.mMessageView.setText(post.getText());
        holder.mDateView.setText(TextFormatUtils.getFormattedDate(holder.mDateView.getContext(), post.getCreateDate()));

        // The image is shown only when the post has a file with a non-empty URL; the width
        // parameter from GeneralUtils is appended to that URL.
        if (null != post.getFile() && !TextUtils.isEmpty(post.getFile().getUrl())) {
            holder.mImageContainer.setVisibility(View.VISIBLE);
            holder.mProgressBar.setVisibility(View.VISIBLE);
            // The progress bar stays visible until ProgressHideCallback hides it on either success
            // or error.
            ServerConnector.getPicassoWithCache()
                           .load(post.getFile().getUrl() + GeneralUtils.getWidthParamForImage(holder.mImageView.getContext()))
                           .noFade()
                           .fit()
                           .centerCrop()
                           .into(holder.mImageView, new ProgressHideCallback(holder.mProgressBar));
        } else {
            // Cancels a load still running for a post previously bound to this view, so that
            // post's image cannot arrive after the row has been reused.
            ServerConnector.getPicassoWithCache().cancelRequest(holder.mImageView);
            holder.mImageContainer.setVisibility(View.GONE);
            holder.mProgressBar.setVisibility(View.GONE);
        }

        // With no comments the comment area and separator are hidden; otherwise the comment rows
        // are rebuilt from post.getComments().
        if (0 == post.getCommentsCount()) {
            holder.mCommentImageView.setImageResource(R.drawable.ic_comment_post_pressed);
            holder.mSeparatorView.setVisibility(View.GONE);
            holder.mCommentsView.setVisibility(View.GONE);
        } else {
            holder.mCommentImageView.setImageResource(R.drawable.ic_comment_post);
            holder.mCommentsView.setVisibility(View.VISIBLE);
            holder.mSeparatorView.setVisibility(View.VISIBLE);
            setComments(holder.mCommentsView, post.getComments());
        }

        holder.mCommentView.setText(String.valueOf(post.getCommentsCount()));

        // The link to all comments appears only above three: 3 comments hide it, while 5 show it
        // with the count 5 in its text.
        if (3 >= post.getCommentsCount()) {
            holder.mGoToCommentsView.setVisibility(View.GONE);
        } else {
            holder.mGoToCommentsView.setVisibility(View.VISIBLE);
            holder.mGoToCommentsView.setText(holder.itemView.getContext().getString(R.string.btn_go_to_comment, post.getCommentsCount()));
        }

		// Runs last so that the font tags set above on the name and date views take effect.
		Fonts.apply(holder.itemView);
    }

    private void setTextColor(final TextView view, final boolean isLike) {
        if (null != view) {
            // A liked post shows its count in the decline color; other posts show it in light
            // gray.
            view.setTextColor(ContextCompat.getColor(view.getContext(), isLike ? R.color.free4lunchColorDecline : R.color.text_gray_light));
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    // ---------------------------------------------------------------------------------------------
    // Views
    // ---------------------------------------------------------------------------------------------

    private static final class ProgressHideCallback implements Callback {
        /**
         * A weak reference keeps a pending image request from holding the ProgressBar and its row
         * alive; it is cleared after the first result.
         */
        private final WeakReference<ProgressBar> mProgressBarRef;

        ProgressHideCallback(final ProgressBar progressBar) {
            mProgressBarRef = new WeakReference<>(progressBar);
        }

        @Override
        public void onSuccess() {
            doHide();

            mProgressBarRef.clear();
        }

        @Override
        public void onError() {
            doHide();

            mProgressBarRef.clear();
        }

        private void doHide() {
            final ProgressBar progressBar = mProgressBarRef.get();

            if (null != progressBar) {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Comments
    // ---------------------------------------------------------------------------------------------

    private void setComments(final ViewGroup view, final List<Comment> comments) {
        // Child rows from the previously bound post are removed first, because the container is
        // reused.
        view.removeAllViews();
        if (null == comments || comments.isEmpty()) {
            return;
        }
        // Sorts the post's own list in place by Comment's natural order before the rows are added.
        Collections.sort(comments);
        for (final Comment comment : comments) {
            final View item = View.inflate(view.getContext(), R.layout.item_comment_on_posts, null);
            if (null != comment.getUser()) {
                // The author name becomes a span that carries the User object, and a tap on it
                // passes that user to userAvaClicked; the LinkMovementMethod set below lets the
                // span receive taps.
                final SpannableBuilder builder = new SpannableBuilder(view.getContext(),
                                                                      new SpannableBuilder.OnSpanClickListener() {
                                                                          @Override
                                                                          public void onSpanClicked(final Object clickObject) {
                                                                              if (clickObject instanceof User) {
                                                                                  userAvaClicked(view.getContext(), (MinimalUserData) clickObject);
                                                                              }
                                                                          }
                                                                      });
                // VIP authors get a black name in medium font and other authors a primary-colored
                // name in regular font; a space and the comment text in light font follow.
                builder.createStyle()
                       .setColor(ContextCompat.getColor(view.getContext(),
                                                        comment.getUser().isVip() ? android.R.color.black : R.color.free4lunchColorPrimary))
                       .setFont(comment.getUser().isVip() ? mMediumTypeFace : mRegularTypeFace)
                       .apply();
                builder.append(comment.getUser().getName() + " ", comment.getUser());
                builder.createStyle().setFont(mLightTypeFace).apply();
                builder.append(comment.getText());
                ((TextView) item.findViewById(R.id.tv_comment_id)).setText(builder.build());
            } else {
                ((TextView) item.findViewById(R.id.tv_comment_id)).setText(comment.getText());
            }
            ((TextView) item.findViewById(R.id.tv_comment_id)).setMovementMethod(LinkMovementMethod.getInstance());
            view.addView(item);
        }
    }

    private void loadAvatar(final ImageView avatarView, final User user) {
        // A missing or empty URL falls back to the default round avatar; otherwise a URL sized to
        // mAvaIconSize is loaded, with the VIP flag passed to ImageUtils.
        if (TextUtils.isEmpty(user.getAvatarFileUrl())) {
            avatarView.setImageResource(R.drawable.ic_ava_circle_default);
        } else {
            ImageUtils.loadAvatar(avatarView, GeneralUtils.getUrlWithImageWidth(user.getAvatarFileUrl(), mAvaIconSize), user.isVip());
        }
        // A user with id 0 gets no avatar click listener; the listener is reset either way because
        // the view is reused.
        if (0 == user.getId()) {
            avatarView.setOnClickListener(null);
        } else {
            setAvaListener(avatarView, user);
        }
    }

    private void sendStatusPost(final Post item) {
        // Posted with no receiver, which leaves the handling to whatever subscribes to
        // event_update_status_post.
        Events.create(R.id.event_update_status_post)
              .data(item)
              .post();
    }

    public static class Holder extends RecyclerView.ViewHolder {

        /**
         * Updated on every bind; the listeners below read it at the moment of the tap.
         */
        private Post mPost;

        private final View mSeparatorView;
        private final TextView mDateView;
        private final TextView mLikeView;
        private final ImageView mLikeImageView;

        private final TextView nameView;

        private final View mImageContainer;
        private final ImageView mImageView;
        private final ProgressBar mProgressBar;
        private final ImageView mChangeView;
        private final TextView mCommentView;
        private final ImageView mCommentImageView;
        private final TextView mMessageView;

        private final ViewGroup mCommentsView;
        private final ImageView mAvatarImageView;
        private final TextView mGoToCommentsView;

        public Holder(final View itemView) {
            super(itemView);

            mSeparatorView = itemView.findViewById(R.id.v_separator_id);
            mDateView = (TextView) itemView.findViewById(R.id.tv_date_id);
            mLikeView = (TextView) itemView.findViewById(R.id.tv_like_id);
            mLikeImageView = (ImageView) itemView.findViewById(R.id.iv_like);

            nameView = (TextView) itemView.findViewById(R.id.tv_name_id);

            mImageContainer = itemView.findViewById(R.id.c_image);
            mImageView = (ImageView) itemView.findViewById(R.id.iv_image_id);
            mProgressBar = (ProgressBar) itemView.findViewById(R.id.pb_image);
            mChangeView = (ImageView) itemView.findViewById(R.id.iv_change_id);
            mCommentView = (TextView) itemView.findViewById(R.id.tv_comment_id);
            mCommentImageView = (ImageView) itemView.findViewById(R.id.iv_comment);
            mMessageView = (TextView) itemView.findViewById(R.id.tv_message_id);
            mCommentsView = (ViewGroup) itemView.findViewById(R.id.ll_comments_id);
            mAvatarImageView = (ImageView) itemView.findViewById(R.id.iv_avatar_id);
            mGoToCommentsView = (TextView) itemView.findViewById(R.id.tv_go_to_comment_id);

            // Listeners are created once per Holder and read mPost when tapped, so they follow the
            // row through rebinds.
            mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The file URL is checked again because the row may be showing a post without
                    // an image.
                    if (v.isEnabled() && null != mPost.getFile() && !TextUtils.isEmpty(mPost.getFile().getUrl())) {
                        v.getContext().startActivity(new Intent(v.getContext(), PreviewPhotoActivity.class).putExtra("com.azoft.freeforlunch.ui.activities.PreviewPhotoActivity.EXTRA_PHOTO_URL_KEY",
                                                                                                                    mPost.getFile().getUrl()));
                    }
                }
            });
            mLikeImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Both the enabled like count and the post's own flag must allow the like;
                    // disabling the count first blocks further taps until the next bind.
                    if (mLikeView.isEnabled() && mPost.isEnableLike()) {
                        mLikeView.setEnabled(false);
                        Events.create(R.id.event_update_status_like)
                              .data(mPost)
                              .post();
                    }
                }
            });
            // One listener is shared by the comment icon and the go-to-comments text, and both
            // open CommentsActivity for the current post.
            final View.OnClickListener mCommentClickListener = new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    CommentsActivity.startCommentsActivity(v.getContext(), mPost);
                }
            };
            mCommentImageView.setOnClickListener(mCommentClickListener);
            mGoToCommentsView.setOnClickListener(mCommentClickListener);
        }
    }
}
