/* Stand-in for the android-common library's ImageMemoryCache (not served by any registry): only the members this project calls. */
package cn.trinea.android.common.service.impl;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import cn.trinea.android.common.entity.CacheObject;
import cn.trinea.android.common.entity.FailedReason;
import cn.trinea.android.common.entity.FailedReason.FailedType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Bitmaps kept in memory by url. get(url, view) answers from memory at once, or loads the bitmap
 * through the OnGetDataListener on a worker thread and tells the OnImageCallbackListener on the
 * UI thread.
 */
public class ImageMemoryCache extends PreloadDataCache<String, Bitmap> {

    /**
     * Told about each get(url, view). All calls come on the UI thread.
     */
    public interface OnImageCallbackListener {

        /** first call of every get, before anything else is told */
        public void onPreGet(String imageUrl, View view);

        /** the image is not in memory; it is being loaded now */
        public void onGetNotInCache(String imageUrl, View view);

        /** the image is ready; isInCache is true when it came from memory without loading */
        public void onGetSuccess(String imageUrl, Bitmap loadedImage, View view, boolean isInCache);

        /** the image could not be got */
        public void onGetFailed(String imageUrl, Bitmap loadedImage, View view, FailedReason failedReason);
    }

    /** threads loading images at the same time */
    private static final int LOADING_THREADS = 3;

    private OnImageCallbackListener onImageCallbackListener;
    /** true: every view asking for an image that is loading is told; false: only the latest */
    private boolean openWaitingQueue = false;
    /** views waiting for each image being loaded */
    private final Map<String, List<View>> waitingViews = new HashMap<String, List<View>>();
    private final ExecutorService threadPool = Executors.newFixedThreadPool(LOADING_THREADS, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "ImageCache-loader");
            thread.setDaemon(true);
            return thread;
        }
    });
    private Handler uiHandler;

    public ImageMemoryCache(int maxSize) {
        super(maxSize);
    }

    public void setOnImageCallbackListener(OnImageCallbackListener onImageCallbackListener) {
        this.onImageCallbackListener = onImageCallbackListener;
    }

    /**
     * @param openWaitingQueue true: while an image loads, every view that asks for it is told when
     *            it is done; false: only the view that asked last
     */
    public void setOpenWaitingQueue(boolean openWaitingQueue) {
        this.openWaitingQueue = openWaitingQueue;
    }

    /**
     * Gets the image for view. Call on the UI thread.
     *
     * @return true when it was in memory (onGetSuccess has then been called already); false when
     *         it is loading in the background
     */
    public boolean get(final String imageUrl, View view) {
        OnImageCallbackListener listener = onImageCallbackListener;
        if (listener != null) {
            listener.onPreGet(imageUrl, view);
        }
        CacheObject<Bitmap> object = getFromCache(imageUrl);
        if (object != null && object.getData() != null) {
            if (listener != null) {
                listener.onGetSuccess(imageUrl, object.getData(), view, true);
            }
            return true;
        }
        if (listener != null) {
            listener.onGetNotInCache(imageUrl, view);
        }

        synchronized (waitingViews) {
            List<View> views = waitingViews.get(imageUrl);
            if (views != null) {
                // already loading: wait for that load
                if (!openWaitingQueue) {
                    views.clear();
                }
                views.add(view);
                return false;
            }
            views = new ArrayList<View>();
            views.add(view);
            waitingViews.put(imageUrl, views);
        }

        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                CacheObject<Bitmap> result = null;
                FailedReason failedReason = null;
                try {
                    result = ImageMemoryCache.super.get(imageUrl);
                    if (result == null || result.getData() == null) {
                        result = null;
                        failedReason = new FailedReason(FailedType.ERROR_IO, new IOException("no image got for "
                                + imageUrl));
                    }
                } catch (OutOfMemoryError e) {
                    failedReason = new FailedReason(FailedType.ERROR_OUT_OF_MEMORY, e);
                } catch (Exception e) {
                    failedReason = new FailedReason(isIOError(e) ? FailedType.ERROR_IO : FailedType.ERROR_UNKNOWN, e);
                }
                final Bitmap bitmap = (result == null ? null : result.getData());
                final FailedReason reason = failedReason;
                getUiHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        List<View> views;
                        synchronized (waitingViews) {
                            views = waitingViews.remove(imageUrl);
                        }
                        OnImageCallbackListener listener = onImageCallbackListener;
                        if (views == null || listener == null) {
                            return;
                        }
                        for (View waitingView : views) {
                            if (bitmap != null) {
                                listener.onGetSuccess(imageUrl, bitmap, waitingView, false);
                            } else {
                                listener.onGetFailed(imageUrl, null, waitingView, reason);
                            }
                        }
                    }
                });
            }
        });
        return false;
    }

    private synchronized Handler getUiHandler() {
        if (uiHandler == null) {
            uiHandler = new Handler(Looper.getMainLooper());
        }
        return uiHandler;
    }

    private static boolean isIOError(Throwable e) {
        for (Throwable t = e; t != null; t = t.getCause()) {
            if (t instanceof IOException) {
                return true;
            }
        }
        return false;
    }
}
