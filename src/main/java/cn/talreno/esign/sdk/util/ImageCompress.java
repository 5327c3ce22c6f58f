package cn.talreno.esign.sdk.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import cn.talreno.esign.sdk.TESeal;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片压缩（按采样率缩小）
 */
public class ImageCompress {
    private static final String TAG = "ImageCompress";

    /**
     * 计算采样率 (a power of two, at least 1) for an image whose bounds are in options.outWidth /
     * outHeight: the image is halved while its shorter side stays at least minSideLength, and
     * halved further while it still has more than maxNumOfPixels pixels.
     */
    public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        int w = options.outWidth;
        int h = options.outHeight;
        if (w <= 0 || h <= 0) {
            return 1;
        }
        int sampleSize = 1;
        while (Math.min(w, h) / (sampleSize * 2) >= minSideLength) {
            sampleSize *= 2;
        }
        while ((long) (w / sampleSize) * (h / sampleSize) > maxNumOfPixels) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    /**
     * 压缩图片文件
     *
     * @return path of a copy decoded with computeSampleSize(minSideLength, maxNumOfPixels), kept in
     *         the app cache folder; the original path when the file is not a readable image or
     *         the copy cannot be written.
     */
    public static String scal(String path, int minSideLength, int maxNumOfPixels) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int sampleSize = computeSampleSize(opts, minSideLength, maxNumOfPixels);
        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            return path;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
        if (bitmap == null) {
            return path;
        }
        File src = new File(path);
        // png keeps its transparency (seal images); everything else becomes JPEG.
        boolean png = path.toLowerCase().endsWith(".png");
        File out = new File(TESeal.appContext.getCacheDir(),
                "scal_" + Integer.toHexString(path.hashCode()) + "_" + src.getName());
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(out);
            bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 80, fos);
        } catch (IOException e) {
            Log.e(TAG, "scal " + path, e);
            return path;
        } finally {
            bitmap.recycle();
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    Log.e(TAG, "close " + out, e);
                }
            }
        }
        return out.getAbsolutePath();
    }
}
