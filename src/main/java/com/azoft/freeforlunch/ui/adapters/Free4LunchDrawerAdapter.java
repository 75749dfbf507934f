/*
 * Binds navigation drawer entries to rows that show an icon, a title and an optional count badge.
 * Item ids come from each entry's own id, and stable ids are declared. The entry whose id is
 * R.id.drawer_new_lunch draws its title with a four-color horizontal gradient. The gradient's
 * width comes from measuring the title before painting. All other entries clear that shader and
 * use the normal text color list.
 */
package com.azoft.freeforlunch.ui.adapters;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alexvasilkov.android.commons.texts.Fonts;
import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.data.DrawerListItem;

import java.util.List;

public class Free4LunchDrawerAdapter extends BaseFree4LunchAdapter<DrawerListItem, Free4LunchDrawerAdapter.Holder> {

    public Free4LunchDrawerAdapter(final Context context, final List<DrawerListItem> drawerListItems) {
        super(context, drawerListItems);
    }

    @Override
    public long getItemId(final int position) {
        // Stable ids let the list keep track of rows across data changes, because each id comes
        // from the entry rather than its position.
        return getItem(position).getId();
    }

    @Override
    protected Holder createHolder(final View resultView, final int position) {
        return new Holder(resultView);
    }

    @Override
    protected void bindView(final View resultView, final Holder holder, final int position, final DrawerListItem item) {
        // The row's enabled state follows the entry, which lets state-aware colors such as the
        // text color list react to it.
        resultView.setEnabled(item.isEnabled());
        holder.mIconImageView.setImageResource(item.getIcon());
        holder.mTitleTextView.setText(item.getTitle());

        final int badge = item.getBadge();
        // When the badge is zero or less, the old text is left in place but hidden. INVISIBLE
        // keeps the badge's space, so titles line up across rows.
        if (badge > 0) {
            holder.mBadgeTextView.setText(String.valueOf(badge));
        }
        holder.mBadgeTextView.setVisibility(badge > 0 ? View.VISIBLE : View.INVISIBLE);

        if (R.id.drawer_new_lunch == item.getId()) {
            // Horizontal gradient spanning the measured title width
            final int width = getTitleTextSize(holder.mTitleTextView);
            // The colors are placed at 0, 30%, 60% and 100% of the width. CLAMP repeats the edge
            // colors past either end.
            final Shader mTextShader = new LinearGradient(0, 0, width, 0,
                    new int[]{
                            resultView.getResources().getColor(R.color.drawer_new_lunch_text_0),
                            resultView.getResources().getColor(R.color.drawer_new_lunch_text_1),
                            resultView.getResources().getColor(R.color.drawer_new_lunch_text_2),
                            resultView.getResources().getColor(R.color.drawer_new_lunch_text_3)
                    },
                    new float[]{0, 0.3f, 0.6f, 1},
                    Shader.TileMode.CLAMP);
            holder.mTitleTextView.getPaint().setShader(mTextShader);
        } else {
            // Recycled views may still carry the gradient from the new-lunch row, so it is removed
            // before the normal colors are set.
            holder.mTitleTextView.getPaint().setShader(null);
            holder.mTitleTextView.setTextColor(resultView.getResources().getColorStateList(R.color.drawer_list_text_color));
        }

        // This runs for every row, after the shader and color choice.
        Fonts.apply(holder.mTitleTextView);
    }

    private int getTitleTextSize(final TextView titleTextView) {
        // AT_MOST 10000 in both directions lets the title measure its natural text width, capped
        // at 10000 pixels. That width becomes the end x of the gradient.
        titleTextView.measure(View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.AT_MOST));
        return titleTextView.getMeasuredWidth();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    protected View createView(final int position, final ViewGroup parent, final LayoutInflater inflater) {
        return inflater.inflate(R.layout.item_drawer_list, parent, false);
    }

    public static class Holder {
        private final ImageView mIconImageView;
        private final TextView mTitleTextView;
        private final TextView mBadgeTextView;

        public Holder(final View view) {
            mIconImageView = (ImageView) view.findViewById(R.id.iv_icon);
            mTitleTextView = (TextView) view.findViewById(R.id.tv_title);
            mBadgeTextView = (TextView) view.findViewById(R.id.tv_badge);
        }
    }
}
