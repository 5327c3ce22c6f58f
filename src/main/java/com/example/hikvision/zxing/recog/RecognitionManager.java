package com.example.hikvision.zxing.recog;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * Recognises a QR code in a picture (a scanned frame, a picked photo, a QR image on screen).
 * decode() works on a worker thread; the result comes back on the activity's UI thread through
 * decodeSuccess or decodeFailed, which callers override.
 */
public class RecognitionManager {
    private static final String TAG = "RecognitionManager";

    private final Activity activity;

    public RecognitionManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Decodes the QR code in bitmap. Exactly one of decodeSuccess / decodeFailed follows, on the UI
     * thread.
     */
    public void decode(final Bitmap bitmap) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String data = decodeBitmap(bitmap);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (data != null) {
                            decodeSuccess(data, bitmap);
                        } else {
                            decodeFailed();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * The text of the QR code in bitmap, or null when there is none. Tries the local-threshold
     * binarizer first and the global-histogram one second (it copes better with flat, low-contrast
     * pictures).
     */
    public static String decodeBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        LuminanceSource source = new RGBLuminanceSource(width, height, pixels);

        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");

        QRCodeReader reader = new QRCodeReader();
        try {
            return reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints).getText();
        } catch (ReaderException e) {
            reader.reset();
        }
        try {
            return reader.decode(new BinaryBitmap(new GlobalHistogramBinarizer(source)), hints).getText();
        } catch (ReaderException e) {
            return null;
        }
    }

    /**
     * A QR code was found. data is its text and bitmap the picture it came from.
     */
    public void decodeSuccess(String data, Bitmap bitmap) {
        Log.d(TAG, "decodeSuccess: " + data);
    }

    /**
     * No QR code could be read from the picture.
     */
    public void decodeFailed() {
        Toast.makeText(activity, "未识别到二维码", Toast.LENGTH_SHORT).show();
    }
}
