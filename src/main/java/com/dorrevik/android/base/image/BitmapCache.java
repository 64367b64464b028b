package com.dorrevik.android.base.image;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Holds bitmaps up to a byte budget, dropping the least recently used first.
 */
final class BitmapCache extends LruCache<String, Bitmap> {

    /**
     * @param maxBytes the budget, counted in the bitmaps' bytes.
     */
    BitmapCache(int maxBytes) {
        super(maxBytes);
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        // A 100 by 100 ARGB_8888 bitmap counts 40000 bytes, so a budget of 4000000 holds 100 of
        // them.
        return value.getByteCount();
    }

    void clear() {
        // evictAll calls entryRemoved for each bitmap it drops.
        evictAll();
    }
}
