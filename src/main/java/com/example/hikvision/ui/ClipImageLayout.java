/*
 * Lets the user place a bitmap under a square crop frame and cut out what the frame covers. A
 * single Matrix holds the image's placement. fitImage resets it so the image covers the frame,
 * then one-finger drags post translations and the ScaleGestureDetector posts pinch scales onto it,
 * each pushed to the child ImageView. dispatchDraw paints the shade and white border over the
 * child after it draws. clip renders the child into a view-sized bitmap and cuts the centred
 * square out of it.
 */
package com.example.hikvision.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * Crop screen view: the image can be moved with one finger and zoomed with two, under a square
 * crop frame in the middle; the area outside the frame is dimmed.
 */
public class ClipImageLayout extends RelativeLayout {
    /** Gap between the crop frame and the left and right edges. */
    private final int horizontalPadding;
    private final ImageView mZoomImageView;
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final Paint shadePaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap bitmap;
    private float lastX;
    private float lastY;
    private int lastPointerCount;

    public ClipImageLayout(Context context) {
        this(context, null);
    }

    public ClipImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // 20 dp in pixels; at density 3 this is 60 px, so a 1080 px wide view gets a 960 px frame.
        horizontalPadding = (int) (20 * density);
        mZoomImageView = new ImageView(context);
        mZoomImageView.setScaleType(ImageView.ScaleType.MATRIX);
        addView(mZoomImageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        shadePaint.setColor(0x99000000);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
        setWillNotDraw(false);
        scaleDetector = new ScaleGestureDetector(context,
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        float factor = detector.getScaleFactor();
                        // Scaling about the pinch focus keeps the point under the fingers in
                        // place; each factor is relative to the previous event, so the scales
                        // compound in the matrix.
                        matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                        mZoomImageView.setImageMatrix(matrix);
                        return true;
                    }
                });
    }

    /** Shows the bitmap to crop, scaled to cover the frame and centred on it. */
    public void setmZoomImageView(Bitmap bitmap) {
        this.bitmap = bitmap;
        mZoomImageView.setImageBitmap(bitmap);
        // Before layout the width is 0 and the frame size is unknown, so fitting is deferred to a
        // posted task; fitImage returns early if the width is still 0 then.
        if (getWidth() > 0) {
            fitImage();
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    fitImage();
                }
            });
        }
    }

    private void fitImage() {
        if (bitmap == null || getWidth() == 0) {
            return;
        }
        int frame = getWidth() - 2 * horizontalPadding;
        // The larger ratio makes the shorter side equal the frame, so the image covers it; frame
        // 960 and a 1920x1080 bitmap give max(0.5, 0.889) = 0.889, making it about 1707x960.
        float scale = Math.max((float) frame / bitmap.getWidth(), (float) frame / bitmap.getHeight());
        matrix.reset();
        matrix.postScale(scale, scale);
        // Centres the scaled image in the view, where the frame is also centred.
        matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2f,
                (getHeight() - bitmap.getHeight() * scale) / 2f);
        mZoomImageView.setImageMatrix(matrix);
    }

    /** The part of the image inside the crop frame, as it is shown. */
    public Bitmap clip() {
        Bitmap shown = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        mZoomImageView.draw(new Canvas(shown));
        // Capped by the height so the square cut fits inside the view-sized bitmap when the view
        // is wider than tall.
        int frame = Math.min(getWidth() - 2 * horizontalPadding, getHeight());
        return Bitmap.createBitmap(shown, (getWidth() - frame) / 2, (getHeight() - frame) / 2, frame, frame);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Averaging all pointers gives one centre, so a two-finger gesture also pans the image
        // along with the pinch.
        int count = event.getPointerCount();
        float x = 0;
        float y = 0;
        for (int i = 0; i < count; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }
        x /= count;
        y /= count;
        // A change in the number of fingers restarts the drag from the new centre.
        if (count != lastPointerCount) {
            lastX = x;
            lastY = y;
            lastPointerCount = count;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                matrix.postTranslate(x - lastX, y - lastY);
                mZoomImageView.setImageMatrix(matrix);
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Reset so the next touch starts a new drag from its own position instead of
                // jumping from the old one.
                lastPointerCount = 0;
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        int frame = width - 2 * horizontalPadding;
        // The frame is centred vertically; height 1920 and frame 960 put top at 480 and bottom at
        // 1440.
        int top = (height - frame) / 2;
        int bottom = top + frame;
        // Four rectangles shade above, below, left and right of the frame without overlapping, so
        // no area is darkened twice.
        canvas.drawRect(0, 0, width, top, shadePaint);
        canvas.drawRect(0, bottom, width, height, shadePaint);
        canvas.drawRect(0, top, horizontalPadding, bottom, shadePaint);
        canvas.drawRect(width - horizontalPadding, top, width, bottom, shadePaint);
        canvas.drawRect(horizontalPadding, top, width - horizontalPadding, bottom, borderPaint);
    }
}
