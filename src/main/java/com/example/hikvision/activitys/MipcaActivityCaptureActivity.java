package com.example.hikvision.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.example.hikvision.R;
import com.example.hikvision.manager.TitleManager;
import com.example.hikvision.zxing.recog.RecognitionManager;

import java.io.IOException;
import java.io.InputStream;

/**
 * 扫一扫: reads a QR code and returns its text to the caller as RESULT_OK with extra "id".
 * Frames come from frameSource, polled while the screen is in front; a picture picked from the
 * gallery (title bar "相册") is read the same way. Decoding goes through RecognitionManager.
 */
public class MipcaActivityCaptureActivity extends ActivityBase {

    /**
     * Supplies the pictures to scan, one per poll; null means no frame yet.
     */
    public interface FrameSource {
        Bitmap nextFrame();
    }

    /**
     * The frame supplier. This app drives no camera itself, so the default yields no frame; assign
     * another source to feed frames.
     */
    public static FrameSource frameSource = new FrameSource() {
        @Override
        public Bitmap nextFrame() {
            return null;
        }
    };

    private static final int SCAN_INTERVAL = 500;
    private static final int PICK_IMAGE = 1;
    /** Longest side of a picked picture after sampling, enough for a QR code. */
    private static final int PICK_MAX_SIDE = 1024;

    private final Handler handler = new Handler();
    private RecognitionManager recognitionManager;
    private ImageView preview;
    /** A picture is being decoded; no new frame is taken until it is done. */
    private boolean decoding;
    /** The picture being decoded was picked by the user, so a failure is reported. */
    private boolean fromAlbum;
    private boolean scanning;

    private final Runnable scanTask = new Runnable() {
        @Override
        public void run() {
            if (!scanning) {
                return;
            }
            if (!decoding) {
                Bitmap frame = frameSource.nextFrame();
                if (frame != null) {
                    startDecode(frame, false);
                }
            }
            handler.postDelayed(this, SCAN_INTERVAL);
        }
    };

    @Override
    protected void myOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.screens_capture);
        titleManager = new TitleManager(this, TitleManager.NavType.normal, null, null);
        titleManager.setText("扫一扫");
        titleManager.RightTextBtn.setText("相册");
        titleManager.RightTextBtn.setVisibility(View.VISIBLE);
        titleManager.RightTextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, PICK_IMAGE);
            }
        });
        preview = (ImageView) findViewById(R.id.screens_capture_preview);

        recognitionManager = new RecognitionManager(this) {
            @Override
            public void decodeSuccess(String data, Bitmap bitmap) {
                super.decodeSuccess(data, bitmap);
                decoding = false;
                scanning = false;
                handler.removeCallbacks(scanTask);
                Intent intent = new Intent();
                intent.putExtra("id", data);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void decodeFailed() {
                decoding = false;
                // An empty camera frame just waits for the next one; a picked picture is answered.
                if (fromAlbum) {
                    fromAlbum = false;
                    super.decodeFailed();
                }
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        scanning = true;
        handler.removeCallbacks(scanTask);
        handler.post(scanTask);
    }

    @Override
    protected void onPause() {
        super.onPause();
        scanning = false;
        handler.removeCallbacks(scanTask);
    }

    private void startDecode(Bitmap bitmap, boolean picked) {
        decoding = true;
        fromAlbum = picked;
        preview.setImageBitmap(bitmap);
        recognitionManager.decode(bitmap);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Bitmap bitmap = loadPicture(data.getData());
            if (bitmap != null) {
                startDecode(bitmap, true);
            } else {
                fromAlbum = true;
                recognitionManager.decodeFailed();
            }
        }
    }

    /**
     * Reads the picture at uri, sampled down so its longest side is about PICK_MAX_SIDE. Null when
     * it cannot be read.
     */
    private Bitmap loadPicture(Uri uri) {
        InputStream in = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            int sample = 1;
            while (Math.max(options.outWidth, options.outHeight) / sample > PICK_MAX_SIDE) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            in = getContentResolver().openInputStream(uri);
            return BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
