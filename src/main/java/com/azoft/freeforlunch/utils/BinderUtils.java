package com.azoft.freeforlunch.utils;

import android.databinding.BindingAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.data.ProfileInfo;

/**
 * Binding adapters of the main menu's header: a VIP profile gets a gold tint, and the gifts line is
 * gold while there are new gifts.
 */
public final class BinderUtils {

    private BinderUtils() {
    }

    @BindingAdapter("tintColor")
    public static void setTintColor(final ImageView view, final ProfileInfo info) {
        if (info != null && info.isVip()) {
            view.setColorFilter(view.getContext().getColor(R.color.bg_gold));
        } else {
            view.clearColorFilter();
        }
    }

    @BindingAdapter("stateColor")
    public static void setStateColor(final TextView view, final ProfileInfo info) {
        final int color;
        if (info != null && info.isNewGifts()) {
            color = R.color.bg_gold;
        } else if (info != null && info.isVip()) {
            color = R.color.text_color_white;
        } else {
            color = R.color.text_color_gray;
        }
        view.setTextColor(view.getContext().getColor(color));
    }
}
