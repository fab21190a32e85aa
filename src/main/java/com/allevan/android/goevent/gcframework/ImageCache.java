/*
 * Keeps one lazily created, process-wide LRU cache of bitmaps keyed by string, and flush() drops
 * its whole content.
 */
package com.allevan.android.goevent.gcframework;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * The app-wide memory cache of decoded images, released with {@link #flush()}.
 */
public class ImageCache {

    private static ImageCache instance;

    /**
     * The capacity is an eighth of the VM's maximum heap in bytes, which matches sizeOf's byte
     * counts: a 256 MB heap gives 32 MB.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            return bitmap.getByteCount();
        }
    };

    public static ImageCache getInstance() {
        if (instance == null) {
            instance = new ImageCache();
        }
        return instance;
    }

    public void flush() {
        cache.evictAll();
    }
}
