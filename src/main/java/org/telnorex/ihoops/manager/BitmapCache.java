/*
 * Backs Volley's ImageLoader with an LruCache keyed by URL; both interface methods pass straight
 * to the cache, which evicts the least recently used bitmap once full.
 */
package org.telnorex.ihoops.manager;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Volley's image cache, holding at most maxSize bitmaps.
 */
public class BitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    /**
     * With the default sizeOf each bitmap counts as 1, so maxSize is a count of bitmaps, not
     * bytes.
     */
    public BitmapCache(int maxSize) {
        super(maxSize);
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }
}
