package cn.talreno.esign.sdk;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import cn.trinea.android.common.entity.CacheObject;
import cn.trinea.android.common.entity.FailedReason;
import cn.trinea.android.common.service.FileNameRule;
import cn.trinea.android.common.service.impl.FileNameRuleImageUrl;
import cn.trinea.android.common.service.impl.ImageCache;
import cn.trinea.android.common.service.impl.ImageMemoryCache;
import cn.trinea.android.common.service.impl.PreloadDataCache;
import cn.trinea.android.common.service.impl.RemoveTypeLastUsedTimeFirst;
import cn.trinea.android.common.util.FileUtils;
import cn.trinea.android.common.util.StringUtils;
import cn.talreno.esign.sdk.util.ImageCompress;
import cn.talreno.network.util.DownloadImage;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

public class CacheManApplication extends Application {

    public static final String TAG = "CacheManApplication";

    /**
     * Resolves to the external storage root followed by tsign/cache/ImageCache; every file path
     * built below starts from this folder.
     */
    public static final String DEFAULT_CACHE_FOLDER = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "tsign" + File.separator + "cache" + File.separator + "ImageCache";
    /**
     * One static instance, so every caller shares the same cache, listeners and folder; it is
     * configured partly here and partly in onCreate.
     */
    public static final ImageCache IMAGE_CACHE = new ImageCache(10, 500);

    static {
        ImageMemoryCache.OnImageCallbackListener imageCallBack = new ImageMemoryCache.OnImageCallbackListener() {
            @Override
            public void onGetSuccess(String imageUrl, Bitmap loadedImage, View view, boolean isInCache) {
                Log.e(TAG,"onGetSuccess:"+imageUrl+"  isInCache "+isInCache);
                // Only ImageView targets are drawn; other views and null bitmaps are ignored.
                if (view != null && loadedImage != null && view instanceof ImageView) {
                    // onPreGet stored the requested URL in this tag, so a view that has since been
                    // given another URL keeps its newer image instead of being overwritten by a
                    // late result.
                    String url = (String) view.getTag();
                    if (StringUtils.isEquals(imageUrl, url)) {
                        ImageView imageView = (ImageView) view;
                        imageView.setImageBitmap(loadedImage);
                    }
                }
            }

            @Override
            public void onPreGet(String imageUrl, View view) {
                // The tag is compared in onGetSuccess; view is dereferenced here without a null
                // check, so callers must pass a view.
                view.setTag(imageUrl);
                Log.e(TAG,"onPreGet:"+imageUrl+"  view "+view);
            }

            @Override
            public void onGetFailed(String imageUrl, Bitmap loadedImage, View view, FailedReason failedReason) {
                Log.e(TAG,new StringBuilder(128).append("get image ").
                        append(imageUrl).
                        append(" error, failed type is: ").
                        append(failedReason.getFailedType()).
                        append(", failed reason is: ").
                        append(failedReason.getCause().getMessage()).toString());
            }

            @Override
            public void onGetNotInCache(String imageUrl, View view) {
                Log.e(TAG,"onGetNotInCache:"+imageUrl+"  view "+view);
                if (view != null && view instanceof ImageView) {
                    ImageView imageView = (ImageView) view;
                    // Shows the placeholder drawable while the real image is still being fetched.
                    imageView.setImageResource(R.drawable.ic_default);
                }
            }
        };
        IMAGE_CACHE.setOnImageCallbackListener(imageCallBack);
        IMAGE_CACHE.setCacheFullRemoveType(new RemoveTypeLastUsedTimeFirst<>());
        // 10 * 1000 gives 10000.
        IMAGE_CACHE.setHttpReadTimeOut(10 * 1000);
        IMAGE_CACHE.setOpenWaitingQueue(true);
        IMAGE_CACHE.setValidTime(0);
    }

    private FileNameRule mFileNameRule = new FileNameRule() {
        @Override
        public String getFileName(String dataJSON) {
            String fileName = new FileNameRuleImageUrl().getFileName(dataJSON);
            if( !StringUtils.isEmpty(dataJSON) && dataJSON.contains("oss_large://")){
                //大图 文件名加 .large 后缀，按大图方式压缩
                fileName = fileName + ".large";
            }
            return fileName;
        }
    };


    /**
     * Order matters: initData and the folder come before the listeners, and the old listener is
     * captured before initImageCacheForLocalFile replaces it.
     */
    public void onCreate() {
        super.onCreate();
        IMAGE_CACHE.initData(TESeal.appContext, TAG);
        IMAGE_CACHE.setContext(TESeal.appContext);
        IMAGE_CACHE.setCacheFolder(DEFAULT_CACHE_FOLDER);
        IMAGE_CACHE.setFileNameRule(mFileNameRule);

        // Makes sure the folder exists before any file is written into it.
        File folder = new File(DEFAULT_CACHE_FOLDER);
        if (!folder.exists()) {
            folder.mkdirs();
        }

        IMAGE_CACHE.setCompressListener(new ImageCache.CompressListener() {
            @Override
            public int getCompressSize(String filePath) {

                // Missing files and read errors fall through to the return value 1.
                if (FileUtils.isFileExist(filePath)) {
                    try (FileInputStream fs = new FileInputStream(filePath)) {
                        FileDescriptor fd = fs.getFD();
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        // Reads only the image size, without allocating pixels, so the sample size
                        // can be chosen before the full decode.
                        opts.inJustDecodeBounds = true;
                        BitmapFactory.decodeFileDescriptor(fd, null, opts);
                        Log.e(TAG,"imagecache 压缩前图片:高：" + opts.outHeight + " 宽： " + opts.outWidth);
                        //压缩  大图
                        if (filePath.endsWith(".large") ) {

                            // The ".large" suffix comes from mFileNameRule. Large images use the
                            // bounds 640 and 1920 * 1080 = 2073600; thumbnails use 360 and 640 *
                            // 960 = 614400.
                            int sampleSize = ImageCompress.computeSampleSize(opts, 640, 1920 * 1080);
                            Log.e(TAG,"imagecache 大图压缩: sampleSize -  " + sampleSize + " imagePath " + filePath);
                            return sampleSize;

                        } else {
                            //缩略图
                            int sampleSize = ImageCompress.computeSampleSize(opts, 360, 640 * 960);
                            Log.e(TAG,"imagecache 小图压缩: sampleSize -  " + sampleSize + " imagePath " + filePath);
                            return sampleSize;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }


                }

                return 1;
            }
        });
        // Must be read before initImageCacheForLocalFile, because the primary listener installed
        // there calls this field on every load and needs it to be set.
        mGetDataListenerOld = IMAGE_CACHE.getOnGetDataListener();


        initImageCacheForLocalFile();

    }

    /**
     * The cache's original get-data listener, which the new primary-cache listener delegates to.
     */
    ImageCache.OnGetDataListener<String, Bitmap> mGetDataListenerOld;
    /**
     * 不压缩 加载原图
     */
    ImageCache.OnGetDataListener<String, Bitmap> mGetDataListenerNoCompressOld;


    private void initImageCacheForLocalFile() {
        IMAGE_CACHE.setOnGetImageListenerOfPrimaryCache(new ImageCache.OnGetDataListener<String, Bitmap>() {
            @Override
            public CacheObject<Bitmap> onGetData(String url) {

                // Adds no behaviour of its own and forwards the URL unchanged.
                return mGetDataListenerOld.onGetData(url);
            }
        });

        IMAGE_CACHE.setOnGetImageListenerOfSecondaryCache(new ImageCache.OnGetDataListener<String, String>() {
            @Override
            public CacheObject<String> onGetData(String url) {
                // Stays null when the key is empty, matches no branch, or its download produces no
                // bytes.
                CacheObject<String> cacheObject = null;

                if (!StringUtils.isEmpty(url)) {
                    if (url.startsWith("oss_large://")) {
                        //大图加载：已有缩略图则直接拷贝，否则从OSS下载
                        String largeFilePath = new StringBuilder(DEFAULT_CACHE_FOLDER).append(File.separator).append(mFileNameRule.getFileName(url)).toString();
                        String ossAccessUrl = url.substring("oss_large://".length());
                        String smallFilePath = new StringBuilder(DEFAULT_CACHE_FOLDER).append(File.separator).append(mFileNameRule.getFileName("oss://" + ossAccessUrl)).toString();
                        if (FileUtils.isFileExist(smallFilePath)) {
                            Log.i(TAG, "拷贝已经下载的图片到大图保存目录" + smallFilePath);
                            // The copy lands at the ".large" path, so the compress callback treats
                            // it with the large-image bounds.
                            FileUtils.copyFile(smallFilePath, largeFilePath);
                            cacheObject = new CacheObject<String>(largeFilePath);
                        } else {

                            // Fetches the bytes by the stripped key. An empty result is handled
                            // the same as null.
                            byte[] data = SDKApplication.getInstance().ossDownOSSData(ossAccessUrl);

                            if (data != null && data.length > 0) {
                                Log.i(TAG, "通过OSS下载大图文件成功" + url);
                                ByteArrayInputStream inputStream = new ByteArrayInputStream(data);
                                FileUtils.writeFile(largeFilePath, inputStream);
                                cacheObject = new CacheObject<String>(largeFilePath);
                            } else {
                                // This path only logs the URL; no file is written and null is
                                // returned.
                                String downLoadImageFileUrl = SDKApplication.getInstance().ossGetDownUrl(ossAccessUrl);
                                Log.i(TAG, "通过OSS下载大图文件失败，改用url下载:" + downLoadImageFileUrl);
                            }
                        }
                    }else if (url.startsWith("oss://")){
                        String thumbAccessUrl = url.substring("oss://".length());

                        byte[] data = SDKApplication.getInstance().ossDownOSSData(thumbAccessUrl);

                        if (data != null && data.length > 0) {
                            Log.i(TAG, "通过OSS下载图片文件成功" + url);
                            String fileSmallPath = new StringBuilder(DEFAULT_CACHE_FOLDER).append(File.separator).append(mFileNameRule.getFileName(url)).toString();
                            ByteArrayInputStream inputStream = new ByteArrayInputStream(data);
                            FileUtils.writeFile(fileSmallPath, inputStream);
                            cacheObject = new CacheObject<String>(fileSmallPath);
                        } else {
                            String downLoadImageFileUrl = SDKApplication.getInstance().ossGetDownUrl(thumbAccessUrl);
                            Log.i(TAG, "通过OSS下载缩略图文件失败，改用url下载:" + downLoadImageFileUrl);
                        }
                    } else if (url.startsWith("server://")) {
                        try {
                            String serverAccessUrl = url.substring("server://".length());

                            byte[] data = DownloadImage.getByteFromUrl(serverAccessUrl);

                            if (data != null && data.length > 0) {
                                Log.i(TAG, "通过OSS下载图片文件成功" + serverAccessUrl);
                                String filePath = new StringBuilder(DEFAULT_CACHE_FOLDER).append(File.separator).append(mFileNameRule.getFileName(serverAccessUrl)).toString();
                                ByteArrayInputStream inputStream = new ByteArrayInputStream(data);
                                FileUtils.writeFile(filePath, inputStream);
                                cacheObject = new CacheObject<String>(filePath);
                            } else {
                                Log.i(TAG, "下载文件失败 serverKey" + serverAccessUrl);
                            }
                        } catch (Exception e) {
                            Log.e(TAG, e.toString());
                        }
                    } else if (FileUtils.isFileExist(url)) {
                        String compressFile = ImageCompress.scal(url, 360, 640 * 960);
                        Log.e(TAG,"从本地读取IMAGE文件载入 IMAGE_CACHE:" + url+FileUtils.getFileSize(compressFile));
                        cacheObject = new CacheObject<String>(compressFile);
                    }
                }

                return cacheObject;
            }
        });
    }


    public void onTerminate() {
        // Saves the cache state under the same TAG that onCreate passed to initData, so the next
        // start can load it back.
        IMAGE_CACHE.saveDataToDb(TESeal.appContext, TAG);
        super.onTerminate();
    }

    /**
     * Lets callers save the cache on demand, since Android does not call onTerminate on production
     * devices.
     */
    public void saveImageCache() {
        IMAGE_CACHE.saveDataToDb(TESeal.appContext, TAG);
    }

    public static AlphaAnimation getInAlphaAnimation(long mDurationMillis) {
        // Fades from fully transparent to opaque over the given duration in milliseconds.
        AlphaAnimation mAlphaAnimation = new AlphaAnimation(0.0f,
                1.0f);
        mAlphaAnimation.setDuration(mDurationMillis);
        return mAlphaAnimation;
    }

    public static AlphaAnimation getOutAlphaAnimation(long mDurationMillis) {
        // The reverse of getInAlphaAnimation: fades from opaque to fully transparent.
        AlphaAnimation mAlphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        mAlphaAnimation.setDuration(mDurationMillis);
        return mAlphaAnimation;
    }
}
