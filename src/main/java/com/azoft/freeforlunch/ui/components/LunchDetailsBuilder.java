/*
 * Fills a lunch details screen from a LunchDetailsResult. build empties the shared details
 * container and hides the header avatar and cover photo, then calls the subclass's buildInner,
 * which adds sections through the protected helpers here. Each helper appends to
 * mDetailsContainerView, so the order of the subclass's calls is the order of sections on screen.
 * The info section keeps its LunchDetailsResult as a view tag, which lets onContentChanged rebuild
 * its rows later without new data. Avatar taps go through a MinimalUserData tag to the profile
 * screen, and like taps post EVENT_REQUEST_SET_LIKE with the user id to the owning fragment.
 */
package com.azoft.freeforlunch.ui.components;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alexvasilkov.android.commons.texts.Fonts;
import com.azoft.events.Events;
import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.data.Lunch;
import com.azoft.freeforlunch.data.LunchDetailsResult;
import com.azoft.freeforlunch.data.MinimalUserData;
import com.azoft.freeforlunch.data.ParticipantUser;
import com.azoft.freeforlunch.data.User;
import com.azoft.freeforlunch.data.UserStatus;
import com.azoft.freeforlunch.database.CityInfoUtils;
import com.azoft.freeforlunch.ui.activities.FriendProfileActivity;
import com.azoft.freeforlunch.ui.activities.LunchChatActivity;
import com.azoft.freeforlunch.ui.activities.ShowLunchOnMapActivity;
import com.azoft.freeforlunch.ui.fragments.LunchDetailsFragment;
import com.azoft.freeforlunch.utils.GeneralUtils;
import com.azoft.freeforlunch.utils.ImageUtils;
import com.azoft.freeforlunch.utils.Pair;

import java.util.Collection;
import java.util.Iterator;

import net.time4j.PlainTimestamp;

/**
 * Base for lunch detail screens; a subclass chooses which sections appear by implementing
 * buildInner.
 */
public abstract class LunchDetailsBuilder {

    /**
     * Event posted to the fragment when a like view is tapped; its data is the liked user's id,
     * not the user object.
     */
    public static final String EVENT_REQUEST_SET_LIKE = "LunchDetailsBuilder.EVENT_REQUEST_SET_LIKE";

    /**
     * Shared by every avatar that setAvaListener wires up; it reads the MinimalUserData tag and
     * ignores a tap on a view without one.
     */
    private final View.OnClickListener mAvaOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MinimalUserData userData = (MinimalUserData) v.getTag(R.id.holder);
            if (null != userData) {
                userAvaClicked(v.getContext(), userData);
            }
        }
    };

    protected final LunchDetailsFragment mLunchDetailsFragment;
    protected final LayoutInflater mLayoutInflater;
    protected final ViewGroup mDetailsContainerView;
    protected final View mView;
    protected final View mAvatarContainerView;
    protected final ImageView mPhotoImageView;
    protected final boolean mLunchForward;
    protected final long mLunchId;
    /**
     * Pixel width passed to getUrlWithImageWidth so participant avatars are requested at the size
     * they are drawn.
     */
    protected final int mParticipantIconSize;
    /**
     * Accepts either a ParticipantUser or a User tag and posts that user's id; any other tag, or
     * none, is ignored.
     */
    protected final View.OnClickListener mUserLikeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Object holder = v.getTag(R.id.holder);
            if (holder instanceof ParticipantUser) {
                Events.create(EVENT_REQUEST_SET_LIKE).data(((ParticipantUser) holder).getId())//
                        .postTo(mLunchDetailsFragment);
            } else if (holder instanceof User) {
                Events.create(EVENT_REQUEST_SET_LIKE).data(((User) holder).getId())//
                        .postTo(mLunchDetailsFragment);
            }
        }
    };

    /**
     * Looks up the container, the avatar block and the cover photo once. The root view must
     * contain c_lunch_details, ll_avatar_container_id and iv_photo_id, because these final
     * references are used later without null checks.
     */
    protected LunchDetailsBuilder(final View rootView, final LunchDetailsFragment lunchDetailsFragment, final long lunchId,
                                  final boolean lunchForward) {
        mLunchId = lunchId;
        mView = rootView;
        mLunchForward = lunchForward;
        mLunchDetailsFragment = lunchDetailsFragment;
        mParticipantIconSize = lunchDetailsFragment.getResources().getDimensionPixelSize(R.dimen.participant_item_avatar_size);
        mLayoutInflater = LayoutInflater.from(rootView.getContext());
        mDetailsContainerView = (ViewGroup) mView.findViewById(R.id.c_lunch_details);
        mAvatarContainerView = mView.findViewById(R.id.ll_avatar_container_id);
        mPhotoImageView = (ImageView) mView.findViewById(R.id.iv_photo_id);
    }

    /**
     * Only ACTIVE users open a profile, with their vip flag passed along. BLOCKED and DELETED show
     * a short toast, and any other status does nothing because the switch has no default.
     */
    protected void userAvaClicked(final Context context, final MinimalUserData userData) {
        switch (userData.getStatus()) {
            case ACTIVE:
                FriendProfileActivity.startFriendsActivity(context, userData.getId(), userData.isVip());
                break;
            case BLOCKED:
                Toast.makeText(context, R.string.error_user_blocked, Toast.LENGTH_SHORT).show();
                break;
            case DELETED:
                Toast.makeText(context, R.string.error_user_deleted, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * The chat result comes back to the fragment's onActivityResult under request code 124.
     */
    protected final void openLunchChatActivity(final long participantId) {
        final Intent activityIntent = LunchChatActivity.getLunchActivityIntent(mLayoutInflater.getContext(), mLunchId, participantId);
        mLunchDetailsFragment.startActivityForResult(activityIntent, 124);
    }

    private void openShowLunchOnMapActivity(final Lunch lunch) {
        mLunchDetailsFragment.startActivity(ShowLunchOnMapActivity.getShowLunchOnMapActivityIntent(mLayoutInflater.getContext(), lunch));
    }

    /**
     * Clearing first makes build repeatable: a second call replaces every section instead of
     * appending. The avatar block and photo stay hidden unless buildInner calls buildAvatarData.
     */
    public final void build(final LunchDetailsResult lunchResult) {
        mDetailsContainerView.removeAllViews();

        mAvatarContainerView.setVisibility(View.GONE);
        mPhotoImageView.setVisibility(View.GONE);

        buildInner(lunchResult);
    }

    protected abstract void buildInner(final LunchDetailsResult lunchResult);

    /**
     * should be inform about changed if show-time was changed
     */
    public void onContentChanged() {
        // Returns quietly if no info section was built. Otherwise it reuses the result that
        // updateInfoContainer stored as the tag, so the rows are redrawn against the current time,
        // for example the icon color, without new lunch data.
        final ViewGroup lunchInfoView = (ViewGroup) mDetailsContainerView.findViewById(R.id.c_lunch_info);
        if (null != lunchInfoView) {
            updateInfoContainer(lunchInfoView, (LunchDetailsResult) lunchInfoView.getTag(R.id.holder));
        }
    }

    /**
     * Passes the whole ParticipantUser as the row tag so row listeners can recover it.
     */
    protected final View buildUserDetailsView(final int layoutId, final ViewGroup container, final ParticipantUser user) {
        return buildUserDetailsView(layoutId, container, user.getId(), user.getAvatarFileUrl(), user.getName(), user.getRating(), user,
                user.isVip(), user.getStatus());
    }

    /**
     * Same as the ParticipantUser overload, but the row tag is the User.
     */
    protected final View buildUserDetailsView(final int layoutId, final ViewGroup container, final User user) {
        return buildUserDetailsView(layoutId, container, user.getId(), user.getAvatarFileUrl(), user.getName(), user.getRating(), user,
                user.isVip(), user.getStatus());
    }

    /**
     * Inflates without attaching, so the caller must add the returned view itself. The row tag
     * holds the full user object, while the avatar gets its own MinimalUserData tag.
     */
    private View buildUserDetailsView(final int layoutId, final ViewGroup container, final long userId, final String avatarUrl,
                                      final CharSequence name, final int rating, final Object userData, final boolean vip, final UserStatus status) {
        final View view = mLayoutInflater.inflate(layoutId, container, false);
        final ImageView avatarView = (ImageView) view.findViewById(R.id.iv_avatar_id);
        setAvaListener(avatarView, userId, vip, status);
        ImageUtils.loadAvatar(avatarView, GeneralUtils.getUrlWithImageWidth(avatarUrl, mParticipantIconSize), vip);

        final TextView nameView = (TextView) view.findViewById(R.id.tv_name_id);
        nameView.setText(name);

        final TextView ratingView = (TextView) view.findViewById(R.id.tv_rating_id);
        ratingView.setText(String.valueOf(rating));

        view.setTag(R.id.holder, userData);

        return view;
    }

    /**
     * Copies only the id, vip flag and status into a new MinimalUserData, which is all
     * userAvaClicked needs.
     */
    private void setAvaListener(final View avatarView, final long userId, final boolean vip, final UserStatus status) {
        final MinimalUserData userData = new MinimalUserData();
        userData.setId(userId);
        userData.setVip(vip);
        userData.setStatus(status);
        avatarView.setTag(R.id.holder, userData);
        avatarView.setOnClickListener(mAvaOnClickListener);
    }

    /**
     * Fills the header block found in mView rather than in the details container, and makes it and
     * the cover photo visible again after build hid them. An empty or null avatar URL falls back
     * to the default circle; otherwise the avatar loads at user_lunch_avatar_size.
     */
    protected void buildAvatarData(final User user) {
        final TextView userNameView = (TextView) mView.findViewById(R.id.tv_name_id);
        final TextView ratingView = (TextView) mView.findViewById(R.id.tv_count_id);
        final ImageView avatarView = (ImageView) mView.findViewById(R.id.iv_avatar_id);

        userNameView.setText(user.getName());
        ratingView.setText(String.valueOf(user.getRating()));

        mPhotoImageView.setVisibility(View.VISIBLE);
        mAvatarContainerView.setVisibility(View.VISIBLE);
        final String photoFileUrl = GeneralUtils.getUrlWithImageWidth(user.getPhotoFileUrl(), mLunchDetailsFragment.getActivity());
        ImageUtils.loadCoverUserPhoto(mPhotoImageView, photoFileUrl);
        if (TextUtils.isEmpty(user.getAvatarFileUrl())) {
            avatarView.setImageResource(R.drawable.ic_ava_circle_default);
        } else {
            final int avaSize = mLunchDetailsFragment.getResources().getDimensionPixelSize(R.dimen.user_lunch_avatar_size);
            ImageUtils.doubleLoadImages(avatarView.getContext(), avaSize, user.getAvatarFileUrl(), avatarView, user.isVip());
        }
        setAvaListener(avatarView, user.getId(), user.isVip(), user.getStatus());
    }

    /**
     * Adds nothing for a null or empty collection. The title is singular for exactly one
     * participant and plural for two or more. A non-null chat listener reveals the arrow, the chat
     * icon and a nonzero unread count, and makes each row clickable. When opportunitySetLike is
     * true, a liked participant shows ll_was_like; otherwise ll_set_like is shown and becomes
     * tappable.
     */
    protected void buildParticipantsInfoView(final Collection<ParticipantUser> participants,
                                             final View.OnClickListener participantChatListener, final boolean opportunitySetLike) {
        if ((null != participants) && !participants.isEmpty()) {
            final View resultView = mLayoutInflater.inflate(R.layout.item_lunch_details_participants, mDetailsContainerView, false);
            mDetailsContainerView.addView(resultView);

            final TextView titleView = (TextView) resultView.findViewById(R.id.tv_participants_title);
            titleView.setText((1 < participants.size()) ? R.string.text_lunch_participants : R.string.text_lunch_participant);

            final ViewGroup participantsContainer = (ViewGroup) resultView.findViewById(R.id.c_participants);

            for (final Iterator<ParticipantUser> iterator = participants.iterator(); iterator.hasNext(); ) {
                final ParticipantUser participant = iterator.next();
                final View userDetailsView = buildUserDetailsView(R.layout.item_lunch_participant_request, participantsContainer, participant);

                if (null != participantChatListener) {
                    final TextView requestsCount = (TextView) userDetailsView.findViewById(R.id.tv_request_count_id);
                    // The count view is only ever made visible here, so with zero new messages it
                    // keeps the visibility set in the layout.
                    if (0 != participant.getNewMessagesCount()) {
                        requestsCount.setVisibility(View.VISIBLE);
                        requestsCount.setText(String.valueOf(participant.getNewMessagesCount()));
                    }

                    userDetailsView.findViewById(R.id.iv_details_arrow).setVisibility(View.VISIBLE);
                    userDetailsView.findViewById(R.id.iv_chat_id).setVisibility(View.VISIBLE);

                    userDetailsView.setOnClickListener(participantChatListener);
                }

                if (opportunitySetLike) {
                    final View likeContainer = userDetailsView.findViewById(R.id.ll_like_container);
                    likeContainer.setVisibility(View.VISIBLE);
                    if (participant.isLiked()) {
                        likeContainer.findViewById(R.id.ll_was_like).setVisibility(View.VISIBLE);
                    } else {
                        final View likeView = userDetailsView.findViewById(R.id.ll_set_like);
                        likeView.setVisibility(View.VISIBLE);
                        likeView.setTag(R.id.holder, participant);
                        likeView.setOnClickListener(mUserLikeListener);
                    }
                }

                participantsContainer.addView(userDetailsView);

                // Separators are inflated straight into the container between rows, so three
                // participants get two separators and none trails the last row.
                if (iterator.hasNext()) {
                    // we have next item
                    mLayoutInflater.inflate(R.layout.item_lunch_participant_separator, participantsContainer, true);
                }
            }

            // Runs once after all rows are added, so the fonts reach every row's text.
            Fonts.apply(resultView);
        }
    }

    /**
     * Must run before onContentChanged can do anything, because it creates the tagged info section
     * that method looks for.
     */
    protected final void buildLunchInfoView(final LunchDetailsResult lunchResult) {
        final View detailsView = mLayoutInflater.inflate(R.layout.item_lunch_details_info, mDetailsContainerView, false);
        updateInfoContainer(detailsView, lunchResult);
        mDetailsContainerView.addView(detailsView);
    }

    /**
     * Safe to call again on the same view: it stores the new result as the tag, clears the row
     * list and adds the rows again. One color, taken from the start time, is shared by every icon
     * and connecting line. The place row is passed last=true, so it has no bottom line.
     */
    private void updateInfoContainer(final View detailsView, final LunchDetailsResult lunchResult) {
        final Context context = detailsView.getContext();
        detailsView.setTag(R.id.holder, lunchResult);

        final ViewGroup container = (ViewGroup) detailsView.findViewById(R.id.c_lunch_info_list);
        container.removeAllViews();

        final Lunch lunch = lunchResult.getLunch();
        final int color = generateCurrentColorForIcons(context, lunch.getStartDate());

        addInfoItem(container, //
                ImageUtils.generateLunchDetailsIcon(context, R.drawable.ic_lunch_details_info_data, color),//
                context.getString(R.string.text_date),//
                GeneralUtils.getLunchDateFormatted(context, lunch.getStartDate().getCalendarDate()),//
                color);

        addInfoItem(container, //
                ImageUtils.generateLunchDetailsIcon(context, R.drawable.ic_lunch_details_info_time, color),//
                context.getString(R.string.text_time),//
                GeneralUtils.getLunchTimeFormatted(context, lunch.getStartDate().getWallTime()),//
                color);

        addInfoItem(container, //
                ImageUtils.generateLunchDetailsIcon(context, R.drawable.ic_lunch_details_info_people, color),//
                context.getString(R.string.text_participants_count),//
                String.valueOf(lunchResult.getLunch().getParticipantsCount()),//
                color);

        final View placeView = addInfoItem(container, //
                ImageUtils.generateLunchDetailsIcon(context, R.drawable.ic_lunch_details_info_map, color),//
                context.getString(R.string.text_place),//
                getPlace(lunch),//
                color,//
                true);
        // Adds a trailing arrow to the place text as a cue that the row opens the map.
        final TextView placeInfoView = (TextView) placeView.findViewById(R.id.tv_description);
        placeInfoView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_lunch_details_arrow, 0);
        // Gap between the text and the arrow, three one_dp units.
        placeInfoView.setCompoundDrawablePadding(context.getResources().getDimensionPixelOffset(R.dimen.one_dp) * 3);

        placeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openShowLunchOnMapActivity(lunch);
            }
        });

        // The comment row sits in its own c_lunch_details_row view, outside the rebuilt list, so
        // only its visibility and content are updated.
        addInfoDetailsItem(detailsView.findViewById(R.id.c_lunch_details_row), R.drawable.ic_lunch_details_info_com, lunchResult.getLunch());
    }

    /**
     * Joins name, city and address, each only if non-null. With name "Cafe", a city that
     * CityInfoUtils names "Omsk" and address "Lenina 5", the result is "Cafe Omsk, Lenina 5". With
     * only the address it is "Lenina 5", and with all three null it is an empty string.
     */
    private String getPlace(final Lunch lunch) {
        final StringBuilder result = new StringBuilder();

        if (null != lunch.getPlaceName()) {
            result.append(lunch.getPlaceName());
        }

        if (null != lunch.getLocCity()) {
            if (0 != result.length()) {
                result.append(' ');
            }
            result.append(CityInfoUtils.getName(lunch.getLocCity()));
        }

        final String address = lunch.getLocAddress();
        if (null != address) {
            if (0 != result.length()) {
                result.append(", ");
            }
            result.append(address);
        }

        return result.toString();
    }

    /**
     * If the search window's start is after the lunch start, the lunch is earlier than the window
     * and the icons turn gray. Otherwise getGradientColor places the start time between the
     * window's first and second bounds.
     */
    private int generateCurrentColorForIcons(final Context context, final PlainTimestamp lunchDate) {
        final Pair<PlainTimestamp, PlainTimestamp> times = GeneralUtils.getFullSearchTimeWithShift(context);
        final int result;
        if (times.first.isAfter(lunchDate)) {
            result = context.getResources().getColor(R.color.lunch_details_gray);
        } else {
            result = GeneralUtils.getGradientColor(lunchDate, times.first, times.second);
        }

        return result;
    }

    /**
     * A null or empty description hides the row, and any other value shows it. Rebuilding a lunch
     * whose comment was removed therefore hides it again.
     */
    private void addInfoDetailsItem(final View detailsView, final int iconId, final Lunch lunch) {
        final String comment = lunch.getDescription();

        if (TextUtils.isEmpty(comment)) {
            detailsView.setVisibility(View.GONE);
        } else {
            detailsView.setVisibility(View.VISIBLE);
            final TextView commentView = (TextView) detailsView.findViewById(R.id.tv_description);
            commentView.setText(comment);

            final ImageView iconView = (ImageView) detailsView.findViewById(R.id.iv_icon);
            iconView.setImageResource(iconId);
        }
    }

    /**
     * Row that is not the last, so it keeps its bottom connecting line.
     */
    private void addInfoItem(final ViewGroup container, final Drawable icon, final String title, final CharSequence description,
                             final int lineColor) {
        addInfoItem(container, icon, title, description, lineColor, false);
    }

    /**
     * Only the title is bold, with the span covering 0 to title.length(). For title "Time" and
     * description "13:30" the text is "Time 13:30" with the first four characters bold. The top
     * line is hidden on the first child and the bottom line on the last row, so lines appear only
     * between icons. Inflating against the container gives the row the layout params that the
     * last-row branch edits.
     */
    private View addInfoItem(final ViewGroup container, final Drawable icon, final String title, final CharSequence description,
                             final int lineColor, final boolean last) {
        final View itemView = mLayoutInflater.inflate(R.layout.item_lunch_details_info_row, container, false);
        final TextView infoView = (TextView) itemView.findViewById(R.id.tv_description);
        final Spannable items = new SpannableString(TextUtils.concat(title, " ", description));
        items.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        infoView.setText(items);

        final ImageView iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
        iconView.setImageDrawable(icon);

        final View topLine = itemView.findViewById(R.id.v_top_line);
        topLine.setBackgroundColor(lineColor);
        topLine.setVisibility((0 == container.getChildCount()) ? View.GONE : View.VISIBLE);

        final View bottomLine = itemView.findViewById(R.id.v_bottom_line);
        bottomLine.setBackgroundColor(lineColor);
        bottomLine.setVisibility(last ? View.GONE : View.VISIBLE);

        // The last row gets extra bottom padding of half an icon and a wrap_content height, so it
        // grows with its text instead of keeping the layout's height.
        if (last) {
            infoView.setPadding(0, 0, 0, container.getResources().getDimensionPixelSize(R.dimen.item_lunch_details_info_icons_half));

            final ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            itemView.setLayoutParams(layoutParams);
        }
        container.addView(itemView);
        return itemView;
    }
}
