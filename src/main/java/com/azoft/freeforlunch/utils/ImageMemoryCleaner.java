/*
 * Walks a view tree and replaces each view's background, and each ImageView's drawable, with one
 * shared empty ColorDrawable, so the previous images are no longer referenced. After the walk it
 * calls System.gc.
 */
package com.azoft.freeforlunch.utils;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Чистит битмапы внутри ImageView и фоны view (кроме TextureView)
 */
public final class ImageMemoryCleaner {

    /**
     * One shared empty drawable is set on every cleaned view.
     */
    private static final Drawable DRAWABLE = new ColorDrawable();

    private ImageMemoryCleaner() {
    }

    /**
     * Cleans the whole tree, then asks the runtime to collect garbage.
     */
    public static void cleanImages(@NonNull final View viewRoot) {
        cleanImagesInner(viewRoot);
        System.gc();
    }

    /**
     * Depth-first recursion. An exception is caught at each view's own call, so a failing child
     * does not stop its siblings from being cleaned.
     */
    private static void cleanImagesInner(final View viewRoot) {
        try {
            removeBackgroundImage(viewRoot);

            if (viewRoot instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) viewRoot).getChildCount(); i++) {
                    cleanImagesInner(((ViewGroup) viewRoot).getChildAt(i));
                }
            } else if (viewRoot instanceof ImageView) {
                ((ImageView) viewRoot).setImageDrawable(DRAWABLE);
            }

        } catch (Exception ignore) {
            // ignore
        }
    }

    private static void removeBackgroundImage(@NonNull final View viewRoot) {
        // TextureView is skipped because it does not support background drawables.
        if (!(viewRoot instanceof TextureView)) {
            viewRoot.setBackground(DRAWABLE);
        }
    }
}
