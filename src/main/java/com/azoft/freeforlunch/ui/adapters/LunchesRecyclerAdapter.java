/*
 * Shows lunches as a vertical timeline of rows sorted by start time, oldest first when built
 * forward and newest first otherwise. setData sorts the list and reads the search time window.
 * onBindViewHolder fills each row and picks which timeline segment to show (top, middle, bottom or
 * none). It then calls setGradient, which colours the dot and line by where the lunch falls in
 * that window and uses getColor so neighbouring rows meet in the same colour. Item clicks are
 * posted as Events to a given fragment, while accept and reject clicks are posted untargeted with
 * the bound lunch.
 */
package com.azoft.freeforlunch.ui.adapters;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alexvasilkov.android.commons.texts.Fonts;
import com.azoft.events.Events;
import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.data.Lunch;
import com.azoft.freeforlunch.utils.Pair;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import net.time4j.ClockUnit;
import net.time4j.PlainTimestamp;

import static com.azoft.freeforlunch.utils.GeneralUtils.getFullSearchTimeWithShift;
import static com.azoft.freeforlunch.utils.GeneralUtils.getGradientColor;
import static com.azoft.freeforlunch.utils.GeneralUtils.getLunchDateFormatted;
import static com.azoft.freeforlunch.utils.GeneralUtils.getLunchTimeFormatted;

public class LunchesRecyclerAdapter extends RecyclerView.Adapter<LunchesRecyclerAdapter.LunchViewHolder> {

    /**
     * Item-click events carry the Lunch and go to the fragment passed to
     * setShouldClickingOnEachView; the accept and reject events carry the Lunch and are posted
     * without a target.
     */
    public static final String EVENT_CLICKED_ON_ITEM_RECYCLER = "LunchesRecyclerAdapter.EVENT_CLICKED_ON_ITEM_RECYCLER";
    public static final String EVENT_ACCEPT_PERSONAL_LUNCH = "LunchesRecyclerAdapter.EVENT_ACCEPT_PERSONAL_LUNCH";
    public static final String EVENT_REJECT_PERSONAL_LUNCH = "LunchesRecyclerAdapter.EVENT_REJECT_PERSONAL_LUNCH";

    /**
     * Sorted in place by setData, so the caller's list is reordered too; every position used in
     * the other methods indexes this sorted order.
     */
    private List<Lunch> mLunches;
    /**
     * True sorts by ascending start date and turns on the request badge and pending controls in
     * onBindViewHolder; false reverses the order and shows neither.
     */
    private final boolean mForward;
    /**
     * Row height in pixels; the timeline maths treats consecutive dots as this far apart.
     */
    private final int mFullHeight;
    /**
     * Pixel offset from a row's top edge to its dot; the first row's line is shortened by it and
     * the last row's line is cut down to it.
     */
    private final int mTopHeight;
    private Set<Long> mSelectedLunches;
    /**
     * Read only in onCreateViewHolder, so it has to be set before holders are created; holders
     * made earlier keep no item click listener.
     */
    private boolean mShouldClickingOnItemRecycler;
    private Fragment mFragment;

    /**
     * Start and end of the search window used to turn a start date into a colour; lunches starting
     * before the first bound get the hint colour instead.
     */
    private Pair<PlainTimestamp, PlainTimestamp> mFullSearchTime;
    /**
     * Applied to the accept and reject buttons on every bind; changing it triggers a full rebind.
     */
    private boolean mEnabledAcceptButtons;

    /**
     * Orders by start date only; equal start times compare as 0, and since Collections.sort is
     * stable such lunches keep their incoming order.
     */
    private final Comparator<Lunch> mTimeComparator = new Comparator<Lunch>() {
        @Override
        public int compare(Lunch o1, Lunch o2) {
            return o1.getStartDate().equals(o2.getStartDate())
                    ? 0
                    : o1.getStartDate().isBefore(o2.getStartDate()) ? -1 : 1;
        }
    };

    private final Comparator<Lunch> mTimeReverseComparator = new Comparator<Lunch>() {
        @Override
        public int compare(Lunch o1, Lunch o2) {
            // Negating the ascending result gives descending order; the result is only -1, 0 or 1,
            // so negation cannot overflow.
            return -mTimeComparator.compare(o1, o2);
        }
    };

    /**
     * Caches a row's views and the bound Lunch, so listeners created once per holder report
     * whichever lunch is bound at click time.
     */
    public static class LunchViewHolder extends RecyclerView.ViewHolder {

        private Lunch mLunch;

        @NonNull
        private final View mItemView;
        @NonNull
        private final TextView mDate;
        @NonNull
        private final TextView mTime;
        @NonNull
        private final TextView mPlaceName;
        @NonNull
        private final TextView mPlaceAddress;
        @NonNull
        private final TextView mRequestCount;
        @NonNull
        private final TextView mRequestPending;
        @NonNull
        private final FrameLayout mTimeLineParent;
        @NonNull
        private final View mAcceptDeclineContainer;
        @NonNull
        private final ImageView mAccept;
        @NonNull
        private final ImageView mReject;

        LunchViewHolder(@NonNull View itemView) {
            super(itemView);
            mItemView = itemView;
            mDate = (TextView) itemView.findViewById(R.id.tv_lunch_date);
            mTime = (TextView) itemView.findViewById(R.id.tv_lunch_time);
            mPlaceName = (TextView) itemView.findViewById(R.id.tv_lunch_place_name);
            mPlaceAddress = (TextView) itemView.findViewById(R.id.tv_lunch_place_address);
            mRequestCount = (TextView) itemView.findViewById(R.id.tv_request_count_id);
            mRequestPending = (TextView) itemView.findViewById(R.id.tv_pending_request);
            mTimeLineParent = (FrameLayout) itemView.findViewById(R.id.fl_time_line_parent);
            mAcceptDeclineContainer = itemView.findViewById(R.id.c_personal);
            mAccept = (ImageView) itemView.findViewById(R.id.b_accept);
            mReject = (ImageView) itemView.findViewById(R.id.b_reject);

            mAccept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The enabled state is reset on every bind from mEnabledAcceptButtons; this
                    // check keeps a disabled button from posting.
                    if (v.isEnabled()) {
                        Events.create(EVENT_ACCEPT_PERSONAL_LUNCH).data(mLunch).post();
                    }
                }
            });

            mReject.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.isEnabled()) {
                        Events.create(EVENT_REJECT_PERSONAL_LUNCH).data(mLunch).post();
                    }
                }
            });


        }

        /**
         * Returns the lunch from the latest bind, or null before the holder is first bound.
         */
        public Lunch getLunch() {
            return mLunch;
        }
    }


    /**
     * Dimensions are read once here; setHasStableIds relies on getItemId giving each lunch a
     * distinct id.
     */
    public LunchesRecyclerAdapter(@NonNull List<Lunch> lunches, @NonNull Context context, boolean forward, @Nullable Set<Long> selectedLunches) {
        mForward = forward;
        mFullHeight = (int) context.getResources().getDimension(R.dimen.lunch_item_height);
        mTopHeight = (int) context.getResources().getDimension(R.dimen.time_line_dot_margin);
        setHasStableIds(true);
        setData(context, lunches, selectedLunches);
    }

    /**
     * Final because the constructor calls it. A null list or set falls back to an immutable empty
     * collection, the search window is re-read on each call, and every row is rebound afterwards.
     */
    public final void setData(@NonNull Context context, @NonNull List<Lunch> lunches, @Nullable Set<Long> selectedLunches) {
        mFullSearchTime = getFullSearchTimeWithShift(context);
        mSelectedLunches = selectedLunches == null ? Collections.<Long>emptySet() : selectedLunches;
        mLunches = lunches == null ? Collections.<Lunch>emptyList() : lunches;
        // Sorting happens before notifyDataSetChanged so bound positions match the displayed
        // order.
        Collections.sort(mLunches, mForward ? mTimeComparator : mTimeReverseComparator);
        notifyDataSetChanged();
    }

    public void setEnabledAcceptButtons(boolean enabledAcceptButtons) {
        mEnabledAcceptButtons = enabledAcceptButtons;
        notifyDataSetChanged();
    }

    /**
     * Affects only holders created after the call; with a null fragment the listener is attached
     * but posts nothing.
     */
    public void setShouldClickingOnEachView(boolean shouldClickingOnEachView, @Nullable Fragment fragment) {
        mShouldClickingOnItemRecycler = shouldClickingOnEachView;
        mFragment = fragment;
    }

    @Override
    public LunchViewHolder onCreateViewHolder(@NonNull final ViewGroup viewGroup, int viewType) {
        final View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_lunch, viewGroup, false);
        final LunchViewHolder holder = new LunchViewHolder(v);

        if (mShouldClickingOnItemRecycler) {
            // The listener reads holder.mLunch at click time, so it follows the holder across
            // rebinds.
            holder.mItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mFragment != null) {
                        Events.create(EVENT_CLICKED_ON_ITEM_RECYCLER).data(holder.mLunch).postTo(mFragment);
                    }
                }
            });
        }

        return holder;
    }

    @Override
    public long getItemId(int position) {
        return mLunches.get(position).getId();
    }

    @Override
    public int getItemCount() {
        return mLunches.size();
    }

    @Override
    public void onBindViewHolder(LunchViewHolder viewHolder, int position) {
        final Lunch lunch = mLunches.get(position);
        viewHolder.mLunch = lunch;
        final PlainTimestamp startDate = lunch.getStartDate();
        viewHolder.mDate.setText(getLunchDateFormatted(viewHolder.mDate.getContext(), startDate.getCalendarDate()));
        viewHolder.mTime.setText(getLunchTimeFormatted(viewHolder.mTime.getContext(), startDate.getWallTime()));
        viewHolder.mPlaceName.setText(lunch.getPlaceName());
        viewHolder.mPlaceAddress.setText(lunch.getLocAddress());

        // Holders are reused, so every optional view is hidden first and re-shown only by the
        // branches below.
        viewHolder.mRequestCount.setVisibility(View.GONE);
        viewHolder.mRequestPending.setVisibility(View.GONE);
        viewHolder.mAcceptDeclineContainer.setVisibility(View.GONE);

        if (mForward) {
            // A positive message-plus-request total takes priority: a pending lunch with 2 new
            // messages and 0 requests shows the badge "2" and no pending controls.
            final long counts = lunch.getNewMessagesCount() + lunch.getRequestsCount();
            if (0 < counts) {
                viewHolder.mRequestCount.setVisibility(View.VISIBLE);
                viewHolder.mRequestCount.setText(Long.toString(counts));
            } else if (Lunch.LunchType.PENDING == lunch.getType()) {
                // Private pending invitations get accept and reject buttons; other pending lunches
                // get the pending label.
                if (lunch.isPrivateInvitation()) {
                    viewHolder.mAcceptDeclineContainer.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.mRequestPending.setVisibility(View.VISIBLE);
                }
            }
        }

        // A single row has no line to draw, so all segments stay hidden and setGradient is
        // skipped. Otherwise the first row shows the top segment, the last row the bottom one and
        // the rest the middle one, and only the visible segment is coloured.
        if (1 == getItemCount()) {
            hideTimeline(viewHolder.mTimeLineParent);
        } else if (position == 0) {
            showTopView(viewHolder.mTimeLineParent);
            setGradient(viewHolder.mTimeLineParent.findViewById(R.id.v_time_line_top), position);
        } else if (position < getItemCount() - 1) {
            showMiddleView(viewHolder.mTimeLineParent);
            setGradient(viewHolder.mTimeLineParent.findViewById(R.id.v_time_line), position);
        } else {
            showBottomView(viewHolder.mTimeLineParent);
            setGradient(viewHolder.mTimeLineParent.findViewById(R.id.v_time_line_bottom), position);
        }

        // Selection is keyed by lunch id, so it survives re-sorting.
        if (mSelectedLunches.contains(lunch.getId())) {
            viewHolder.mItemView.setBackgroundColor(viewHolder.mItemView.getContext().getResources().getColor(R.color.selected_lunch));
        } else {
            viewHolder.mItemView.setBackgroundColor(Color.WHITE);
        }

        viewHolder.mAccept.setEnabled(mEnabledAcceptButtons);
        viewHolder.mReject.setEnabled(mEnabledAcceptButtons);

        Fonts.apply(viewHolder.mItemView);
    }

    /**
     * After each of the first three helpers exactly one segment view is visible; hideTimeline
     * leaves none.
     */
    private void showTopView(FrameLayout parent) {
        parent.findViewById(R.id.v_time_line_top).setVisibility(View.VISIBLE);
        parent.findViewById(R.id.v_time_line).setVisibility(View.GONE);
        parent.findViewById(R.id.v_time_line_bottom).setVisibility(View.GONE);
    }

    private void showMiddleView(FrameLayout parent) {
        parent.findViewById(R.id.v_time_line_top).setVisibility(View.GONE);
        parent.findViewById(R.id.v_time_line).setVisibility(View.VISIBLE);
        parent.findViewById(R.id.v_time_line_bottom).setVisibility(View.GONE);
    }

    private void showBottomView(FrameLayout parent) {
        parent.findViewById(R.id.v_time_line_top).setVisibility(View.GONE);
        parent.findViewById(R.id.v_time_line).setVisibility(View.GONE);
        parent.findViewById(R.id.v_time_line_bottom).setVisibility(View.VISIBLE);
    }

    private void hideTimeline(FrameLayout parent) {
        parent.findViewById(R.id.v_time_line_top).setVisibility(View.GONE);
        parent.findViewById(R.id.v_time_line).setVisibility(View.GONE);
        parent.findViewById(R.id.v_time_line_bottom).setVisibility(View.GONE);
    }

    /**
     * Colours one timeline segment: parent is the visible segment view holding v_dot and v_line,
     * and ind is the row position in the sorted list.
     */
    private void setGradient(View parent, int ind) {
        final Lunch record = mLunches.get(ind);
        final PlainTimestamp startDate = record.getStartDate();
        // Start dates on or after the window start get gradient colours; earlier ones take the
        // flat hint-colour branch.
        if (startDate.isAfter(mFullSearchTime.first)
                || startDate.isSimultaneous(mFullSearchTime.first)) {
            final int color = getGradientColor(startDate, mFullSearchTime.first, mFullSearchTime.second);

            final View dotView = parent.findViewById(R.id.v_dot);
            final GradientDrawable bgDot = (GradientDrawable) dotView.getBackground();
            bgDot.setColor(color);

            final View lineView = parent.findViewById(R.id.v_line);

            // The line fades from the colour at the row's upper boundary, getColor(ind - 1), to
            // the colour at its lower boundary, getColor(ind); on the first row the upper end uses
            // the dot colour and on the last row the lower end does.
            int lineHeight = mFullHeight;
            int upColor = color;
            if (ind == 0) {
                lineHeight -= mTopHeight;
            }
            if (ind > 0) {
                upColor = getColor(ind - 1);
            }

            int downColor = color;
            if (ind < getItemCount() - 1) {
                downColor = getColor(ind);
            }

            if (ind == getItemCount() - 1) {
                lineHeight -= (mFullHeight - mTopHeight);
            }

            // A new drawable is built on each bind because the end colours and the height differ
            // per row.
            final ShapeDrawable mDrawable = new ShapeDrawable(new RectShape());
            // REPEAT matters only if the view is taller than lineHeight, where the gradient starts
            // over.
            mDrawable.getPaint().setShader(new LinearGradient(0, 0, 0, lineHeight, upColor, downColor, Shader.TileMode.REPEAT));

            // setBackground exists from API 16; older versions use the deprecated
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                lineView.setBackground(mDrawable);
            } else {
                //noinspection deprecation
                lineView.setBackgroundDrawable(mDrawable);
            }
        } else {
            // Lunches before the window get a flat hint-coloured dot and line with no gradient.
            final GradientDrawable bgDot = (GradientDrawable) parent.findViewById(R.id.v_dot).getBackground();
            bgDot.setColor(parent.getContext().getResources().getColor(R.color.hint_color));

            parent.findViewById(R.id.v_line).setBackgroundColor(parent.getContext().getResources().getColor(R.color.hint_color));
        }
    }

    /**
     * Returns the colour at the boundary between rows startInd and startInd + 1, assuming time
     * runs linearly between their dots, mFullHeight apart, and stepping back mTopHeight from the
     * second dot. Dots 3600 s apart with mTopHeight 20 and mFullHeight 100 give an offset of 720
     * s, so the colour of the second start minus 12 minutes. In reverse order diff is negative and
     * the step moves forward in time. startInd + 1 must be a valid position.
     */
    private int getColor(int startInd) {
        final PlainTimestamp firstTime = mLunches.get(startInd).getStartDate();
        final PlainTimestamp secondTime = mLunches.get(startInd + 1).getStartDate();
        final long diff = firstTime.until(secondTime, ClockUnit.SECONDS);
        // The multiplication is done in long before the division, and the division truncates
        // toward zero, dropping any fraction of a second.
        final long offset = mTopHeight * diff / mFullHeight;
        final PlainTimestamp newTime = secondTime.minus(offset, ClockUnit.SECONDS);
        return getGradientColor(newTime, mFullSearchTime.first, mFullSearchTime.second);
    }

}
