/*
 * Bitmap memory cache for Volley's ImageLoader, keyed by URL and bounded to an eighth of the app's
 * maximum heap, measured in kilobytes.
 */
package com.solrezo.lgapp.util;

import android.graphics.Bitmap;

import androidx.collection.LruCache;

import com.android.volley.toolbox.ImageLoader;

public final class ImageCache extends LruCache<String,Bitmap> implements ImageLoader.ImageCache {


    public ImageCache() {
        this(((int) (Runtime.getRuntime().maxMemory() / 1024)) / 8);
    }

    private ImageCache(int maxSize) {
        super(maxSize);
    }

    @Override
    public final int sizeOf(String key, Bitmap value) {
        // Cost is in KB to match the limit's unit; 4000 row bytes times 1000 rows gives 3906.
        return value.getRowBytes() * value.getHeight() / 1024;
    }

    @Override
    public final Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public final void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }
}
