/* Stand-in for the android-common library's ImageCache (not served by any registry): only the members this project calls. */
package cn.trinea.android.common.service.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.trinea.android.common.entity.CacheObject;
import cn.trinea.android.common.service.FileNameRule;
import cn.trinea.android.common.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Two-level image cache. The primary cache keeps bitmaps in memory (see ImageMemoryCache); the
 * secondary cache keeps, per url, the path of the image file in the cache folder. By default a
 * bitmap missing from memory is decoded from the secondary cache's file (down-sampled by the
 * CompressListener), and a file missing from the secondary cache is downloaded from the url with
 * an HTTP GET. Either loader can be replaced.
 */
public class ImageCache extends ImageMemoryCache {

    /**
     * Down-sampling of the image file about to be decoded.
     */
    public interface CompressListener {

        /**
         * @return BitmapFactory.Options.inSampleSize for the file (1: full size)
         */
        public int getCompressSize(String imagePath);
    }

    /** name of the default cache folder inside the context's cache dir */
    private static final String DEFAULT_CACHE_FOLDER_NAME = "ImageCache";
    /** prefix of the SharedPreferences file the secondary cache is saved in */
    private static final String PREFERENCES_PREFIX = "image_cache_";

    private final PreloadDataCache<String, String> secondaryCache;
    private Context context;
    private String cacheFolder;
    private FileNameRule fileNameRule = new FileNameRuleImageUrl();
    private CompressListener compressListener;
    /** read timeout of the default HTTP download, ms; 0: none */
    private int httpReadTimeOut = 0;

    /**
     * @param primaryCacheMaxSize bitmaps kept in memory
     * @param secondaryCacheMaxSize image files kept in the cache folder
     */
    public ImageCache(int primaryCacheMaxSize, int secondaryCacheMaxSize) {
        super(primaryCacheMaxSize);
        secondaryCache = new PreloadDataCache<String, String>(secondaryCacheMaxSize) {

            // an entry whose file has gone is got again
            @Override
            protected boolean isValid(String key, CacheObject<String> value) {
                return super.isValid(key, value) && FileUtils.isFileExist(value.getData());
            }

            // files dropped from the cache are deleted
            @Override
            protected void onRemoved(String key, CacheObject<String> value) {
                if (value.getData() != null) {
                    new File(value.getData()).delete();
                }
            }
        };
        secondaryCache.setOnGetDataListener(new OnGetDataListener<String, String>() {
            @Override
            public CacheObject<String> onGetData(String imageUrl) {
                return downloadToCacheFolder(imageUrl);
            }
        });
        setOnGetDataListener(new OnGetDataListener<String, Bitmap>() {
            @Override
            public CacheObject<Bitmap> onGetData(String imageUrl) {
                return decodeFromSecondaryCache(imageUrl);
            }
        });
    }

    /**
     * replaces the loader of bitmaps missing from memory (the default one is
     * getOnGetDataListener() before any call of this)
     */
    public void setOnGetImageListenerOfPrimaryCache(OnGetDataListener<String, Bitmap> onGetImageListener) {
        setOnGetDataListener(onGetImageListener);
    }

    /**
     * replaces the loader of image files missing from the cache folder; it returns the path of
     * the file it wrote, or null
     */
    public void setOnGetImageListenerOfSecondaryCache(OnGetDataListener<String, String> onGetImageListener) {
        secondaryCache.setOnGetDataListener(onGetImageListener);
    }

    public void setCompressListener(CompressListener compressListener) {
        this.compressListener = compressListener;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * folder the default download writes to; when never set, "ImageCache" in the context's cache
     * dir
     */
    public void setCacheFolder(String cacheFolder) {
        this.cacheFolder = cacheFolder;
    }

    public void setFileNameRule(FileNameRule fileNameRule) {
        this.fileNameRule = fileNameRule;
    }

    public void setHttpReadTimeOut(int readTimeOutMillis) {
        this.httpReadTimeOut = readTimeOutMillis;
    }

    /**
     * restores the secondary cache saved by saveDataToDb under tag (entries whose file is gone
     * are skipped)
     */
    public void initData(Context context, String tag) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_PREFIX + tag, Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            Object path = entry.getValue();
            if (path instanceof String && FileUtils.isFileExist((String)path)) {
                secondaryCache.put(entry.getKey(), new CacheObject<String>((String)path));
            }
        }
    }

    /**
     * saves the secondary cache (url to file path) under tag, for initData
     *
     * @return whether it was written
     */
    public boolean saveDataToDb(Context context, String tag) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES_PREFIX + tag, Context.MODE_PRIVATE)
                .edit();
        editor.clear();
        for (Map.Entry<String, CacheObject<String>> entry : secondaryCache.entries().entrySet()) {
            editor.putString(entry.getKey(), entry.getValue().getData());
        }
        return editor.commit();
    }

    private String getCacheFolder() {
        if (cacheFolder != null) {
            return cacheFolder;
        }
        if (context == null) {
            throw new IllegalStateException("ImageCache has neither a cache folder nor a context");
        }
        return new File(context.getCacheDir(), DEFAULT_CACHE_FOLDER_NAME).getAbsolutePath();
    }

    /** default primary loader: the secondary cache's file, decoded */
    private CacheObject<Bitmap> decodeFromSecondaryCache(String imageUrl) {
        CacheObject<String> pathObject = secondaryCache.get(imageUrl);
        if (pathObject == null || !FileUtils.isFileExist(pathObject.getData())) {
            return null;
        }
        String imagePath = pathObject.getData();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = (compressListener == null ? 1 : compressListener.getCompressSize(imagePath));
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
        return (bitmap == null ? null : new CacheObject<Bitmap>(bitmap));
    }

    /** default secondary loader: HTTP GET of the url into the cache folder */
    private CacheObject<String> downloadToCacheFolder(String imageUrl) {
        String filePath = getCacheFolder() + File.separator + fileNameRule.getFileName(imageUrl);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection)new URL(imageUrl).openConnection();
            connection.setReadTimeout(httpReadTimeOut);
            int responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + responseCode + " for " + imageUrl);
            }
            FileUtils.writeFile(filePath, connection.getInputStream());
            return new CacheObject<String>(filePath);
        } catch (IOException e) {
            throw new RuntimeException("IOException occurred. ", e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
