/*
 * Stand-in for the thumbnail loader library, which can't be had here: a memory cache (LruCache
 * sized in bytes) shared by every screen of the process. The first findOrCreateCache call sets its
 * size; later calls get the same cache.
 */
package com.nhn.android.thumbnail;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.LruCache;

public class ImageCache {

    private static final int DEFAULT_MEM_CACHE_SIZE = 4 * 1024 * 1024;

    public static class ImageCacheParams {
        public int memCacheSize = DEFAULT_MEM_CACHE_SIZE;

        public ImageCacheParams() {
        }
    }

    private static ImageCache sImageCache = null;

    private final LruCache<String, Bitmap> mMemoryCache;

    private ImageCache(ImageCacheParams params) {
        // LruCache needs a positive size; a device that reports no memory class gets the default.
        int size = (params != null && params.memCacheSize > 0) ? params.memCacheSize : DEFAULT_MEM_CACHE_SIZE;
        mMemoryCache = new LruCache<String, Bitmap>(size) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount();
            }
        };
    }

    public static synchronized ImageCache findOrCreateCache(Activity activity, ImageCacheParams params) {
        if (sImageCache == null) {
            sImageCache = new ImageCache(params);
        }
        return sImageCache;
    }

    public void addBitmapToCache(String key, Bitmap bitmap) {
        if (key != null && bitmap != null) {
            mMemoryCache.put(key, bitmap);
        }
    }

    public Bitmap getBitmapFromMemCache(String key) {
        return (key != null) ? mMemoryCache.get(key) : null;
    }
}
