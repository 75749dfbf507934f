/*
 * Stand-in for android-commons (com.alexvasilkov.android.commons), which no registry serves:
 * sets on each TextView the typeface whose asset path is the view's String tag, through the
 * whole view tree.
 */
package com.alexvasilkov.android.commons.texts;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public final class Fonts {

    private static final Map<String, Typeface> CACHE = new HashMap<>();

    private Fonts() {
    }

    public static void apply(final View view) {
        if (view instanceof TextView && view.getTag() instanceof String) {
            final Typeface typeface = typeface(view.getContext(), (String) view.getTag());
            if (typeface != null) {
                ((TextView) view).setTypeface(typeface);
            }
        }
        if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                apply(group.getChildAt(i));
            }
        }
    }

    private static synchronized Typeface typeface(final Context context, final String path) {
        if (!CACHE.containsKey(path)) {
            Typeface typeface;
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), path);
            } catch (RuntimeException notAFont) {
                typeface = null;
            }
            CACHE.put(path, typeface);
        }
        return CACHE.get(path);
    }
}
