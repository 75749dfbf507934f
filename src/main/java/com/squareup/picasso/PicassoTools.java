package com.squareup.picasso;

/**
 * Lives in Picasso's package to reach its memory cache, which Picasso does not expose.
 */
public final class PicassoTools {

    private PicassoTools() {
    }

    public static void clearAllCache(final Picasso picasso) {
        picasso.cache.clear();
    }
}
