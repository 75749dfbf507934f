/*
 * Stand-in for the data-binding runtime's DynamicUtil, which the served library 1.3.1 lacks: reads
 * a colour or drawable resource through the view's context, as the generated bindings call it.
 */
package android.databinding;

import android.graphics.drawable.Drawable;
import android.view.View;

public final class DynamicUtil {

    private DynamicUtil() {
    }

    public static int getColorFromResource(final View root, final int resourceId) {
        return root.getContext().getColor(resourceId);
    }

    public static Drawable getDrawableFromResource(final View root, final int resourceId) {
        return root.getContext().getDrawable(resourceId);
    }
}
