/*
 * Resolves a named folder under the app's external pictures directory, falling back to internal
 * files storage when no external storage is available. getTSignPicTmpFile builds on
 * getAlbumStorageDir for the "tmp" folder. saveBitmapToJPG can write to any target file the caller
 * gives it.
 */
package cn.talreno.esign.sdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.util.Log;

import cn.talreno.esign.sdk.TESeal;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 图片文件工具：签名图片和临时图片放在应用自己的图片目录下
 */
public class TgPictureUtil {
    private static final String TAG = "TgPictureUtil";

    /**
     * 相册目录：应用图片目录下名为 album 的子目录（不存在则创建）
     */
    public static File getAlbumStorageDir(String album) {
        Context ctx = TESeal.appContext;
        File base = ctx.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (base == null) {
            // No external storage mounted: fall back to internal storage.
            base = ctx.getFilesDir();
        }
        File dir = new File(base, album);
        // A failed mkdirs is only logged; the directory is still returned, so the failure surfaces
        // later, when something tries to write into it.
        if (!dir.exists() && !dir.mkdirs()) {
            Log.e(TAG, "Directory not created: " + dir.getAbsolutePath());
        }
        return dir;
    }

    /**
     * 临时图片文件（每次一个新名字，文件本身不创建）
     */
    public static File getTSignPicTmpFile() {
        File dir = getAlbumStorageDir("tmp");
        // The name depends only on the current millisecond, so two calls within the same
        // millisecond return the same file.
        return new File(dir, "tsign_" + System.currentTimeMillis() + ".jpg");
    }

    /**
     * 以 JPEG 保存图片。JPEG has no alpha, so transparent parts are painted white first.
     */
    public static void saveBitmapToJPG(Bitmap bitmap, File photo) throws IOException {
        // Draws onto a fresh bitmap of the same size, so the caller's bitmap is left unchanged.
        Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bitmap, 0, 0, null);
        OutputStream stream = new FileOutputStream(photo);
        try {
            newBitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
        } finally {
            stream.close();
        }
    }
}
