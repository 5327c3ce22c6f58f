/*
 * Finished strokes are painted into mSignatureBitmap through mSignatureCanvas, while the stroke in
 * progress lives only in mPath and onDraw draws it on top. A touch starts mPath at ACTION_DOWN,
 * and addPoint extends it with curve segments on each move. At ACTION_UP the path is painted into
 * the bitmap and mPath is emptied. onSizeChanged replaces the bitmap, keeping earlier strokes.
 * getSignatureBitmap returns the finished strokes composited onto white. The listener hears each
 * stroke start, each finished stroke and each clear.
 */
package cn.talreno.esign.sdk.util.signpad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * 手写签名板：触摸笔画画到一张透明位图上
 */
public class SignaturePad extends View {

    /**
     * One paint serves both the live path in onDraw and the final drawPath on ACTION_UP.
     */
    private Paint mPaint = new Paint();
    private Path mPath = new Path();
    /**
     * The last touch point, used by addPoint as the control point of the next curve segment.
     */
    private float mLastX;
    private float mLastY;
    /**
     * The strokes drawn so far; transparent where nothing was drawn. Recreated on size changes.
     */
    private Bitmap mSignatureBitmap;
    private Canvas mSignatureCanvas;
    private OnSignedListener mOnSignedListener;

    public SignaturePad(Context context) {
        this(context, null);
    }

    public SignaturePad(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        // 4dp is converted to pixels for the screen density; for example, density 3 gives a 12px
        // stroke.
        mPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * 画笔颜色，对之后的笔画生效
     */
    public void setPenColor(int color) {
        // A stroke is only painted into the bitmap on ACTION_UP, using the paint as it is then. So
        // a colour set in the middle of a stroke applies to that whole stroke, while strokes
        // already in the bitmap keep their colour.
        mPaint.setColor(color);
    }

    public void setOnSignedListener(OnSignedListener listener) {
        mOnSignedListener = listener;
    }

    /**
     * 清空签名
     */
    public void clear() {
        mPath.reset();
        if (mSignatureBitmap != null) {
            // Erases in place rather than recreating the bitmap, so it keeps the view's size.
            mSignatureBitmap.eraseColor(Color.TRANSPARENT);
        }
        invalidate();
        if (mOnSignedListener != null) {
            mOnSignedListener.onClear();
        }
    }

    /**
     * 签名图片：the strokes on a white background, the size of the pad.
     */
    public Bitmap getSignatureBitmap() {
        // If no touch or size change has happened yet, this creates the bitmap first, so the
        // result is never null.
        ensureSignatureBitmap();
        // Only strokes finished by ACTION_UP are included; a stroke still held in mPath is not.
        Bitmap result = Bitmap.createBitmap(mSignatureBitmap.getWidth(), mSignatureBitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(mSignatureBitmap, 0, 0, null);
        return result;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w <= 0 || h <= 0) {
            return;
        }
        Bitmap old = mSignatureBitmap;
        mSignatureBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        mSignatureCanvas = new Canvas(mSignatureBitmap);
        // Old content is copied at the top-left corner; if the view shrank, anything outside the
        // new size is lost.
        if (old != null) {
            // Keep what was already drawn.
            mSignatureCanvas.drawBitmap(old, 0, 0, null);
        }
    }

    private void ensureSignatureBitmap() {
        if (mSignatureBitmap == null) {
            // Before the first layout, getWidth and getHeight are 0, so a 1x1 bitmap is used. A
            // later onSizeChanged replaces it and copies its content over.
            int w = Math.max(getWidth(), 1);
            int h = Math.max(getHeight(), 1);
            mSignatureBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            mSignatureCanvas = new Canvas(mSignatureBitmap);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking over the gesture while the user draws;
                // ACTION_UP and ACTION_CANCEL release it again.
                getParent().requestDisallowInterceptTouchEvent(true);
                ensureSignatureBitmap();
                mPath.reset();
                mPath.moveTo(x, y);
                // A tap without moving still leaves a dot.
                mPath.lineTo(x + 0.1f, y + 0.1f);
                mLastX = x;
                mLastY = y;
                if (mOnSignedListener != null) {
                    mOnSignedListener.onStartSigned();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Batched intermediate samples are replayed in order before the current point, so
                // fast strokes follow the finger instead of cutting straight chords.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    addPoint(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                addPoint(x, y);
                break;
            case MotionEvent.ACTION_UP:
                addPoint(x, y);
                mPath.lineTo(x, y);
                // Paints the finished stroke into the bitmap with the current paint. After the
                // reset, onDraw shows the stroke only from the bitmap.
                mSignatureCanvas.drawPath(mPath, mPaint);
                mPath.reset();
                getParent().requestDisallowInterceptTouchEvent(false);
                if (mOnSignedListener != null) {
                    mOnSignedListener.onSigned();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // The unfinished stroke is dropped.
                mPath.reset();
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            default:
                // Other actions, such as a second finger's pointer events, are not consumed and
                // skip invalidate.
                return false;
        }
        invalidate();
        return true;
    }

    /**
     * Smooths the stroke with a curve through the midpoints of successive touch points.
     */
    private void addPoint(float x, float y) {
        // The curve ends at the midpoint, not at the new point. For example, last (10,10) and new
        // (20,30) give control (10,10) and end (15,20). The rest of the way is drawn by the next
        // call, or by the lineTo on ACTION_UP.
        float midX = (mLastX + x) / 2;
        float midY = (mLastY + y) / 2;
        mPath.quadTo(mLastX, mLastY, midX, midY);
        mLastX = x;
        mLastY = y;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The bitmap is null only before the first size change and the first touch.
        if (mSignatureBitmap != null) {
            canvas.drawBitmap(mSignatureBitmap, 0, 0, null);
        }
        // The stroke in progress.
        canvas.drawPath(mPath, mPaint);
    }

    /**
     * 签名事件
     */
    public interface OnSignedListener {
        /**
         * A stroke begins.
         */
        public void onStartSigned();

        /**
         * A stroke ended; the pad is not empty.
         */
        public void onSigned();

        /**
         * The pad was cleared.
         */
        public void onClear();
    }
}
