/*
 * Stand-in for the thumbnail loader library, which can't be had here: a small working loader.
 * loadImage answers from the memory cache at once, otherwise fetches the image off the main
 * thread (processBitmap, see ThumbnailConnector), keeps it in the memory cache and sets it on the
 * ImageView on the main thread, if the view still waits for that URL.
 */
package com.nhn.android.thumbnail;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class SimpeThumbnailDownloader {

    private static final String TAG = "ThumbnailDownloader";

    private static final ExecutorService sExecutor = Executors.newFixedThreadPool(3);

    protected final Context mContext;
    protected ImageCache mImageCache = null;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * The URL each view waits for; a recycled view that was given a new URL ignores the old
     * answer. Only touched on the main thread.
     */
    private final Map<ImageView, String> mRequests = new WeakHashMap<ImageView, String>();

    protected SimpeThumbnailDownloader(Context context) {
        mContext = context;
    }

    /**
     * Called on the main thread. A null or empty url leaves the view as it is.
     */
    public void loadImage(final String url, final ImageView imageView) {
        if (url == null || url.length() == 0 || imageView == null) {
            return;
        }

        Bitmap cached = (mImageCache != null) ? mImageCache.getBitmapFromMemCache(url) : null;
        if (cached != null) {
            mRequests.remove(imageView);
            imageView.setImageBitmap(cached);
            return;
        }

        mRequests.put(imageView, url);
        imageView.setImageDrawable(null);

        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    bitmap = processBitmap(url);
                } catch (Exception e) {
                    Log.w(TAG, "load failed: " + url, e);
                }

                if (bitmap != null && mImageCache != null) {
                    mImageCache.addBitmapToCache(url, bitmap);
                }

                final Bitmap result = bitmap;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (url.equals(mRequests.get(imageView))) {
                            mRequests.remove(imageView);
                            if (result != null) {
                                imageView.setImageBitmap(result);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Runs on a worker thread; returns null when the image can't be had.
     */
    protected abstract Bitmap processBitmap(String url) throws Exception;
}
