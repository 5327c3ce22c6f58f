/*
 * Draws a text label centred over the bar after the standard ProgressBar drawing; setText builds
 * the label and invalidates, so onDraw repaints with it.
 */
package com.example.hikvision.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

/**
 * Horizontal progress bar with "amount/amountNeed" written in its middle.
 */
public class TextProgressBar extends ProgressBar {
    private String text = "";
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect bounds = new Rect();

    public TextProgressBar(Context context) {
        this(context, null);
    }

    public TextProgressBar(Context context, AttributeSet attrs) {
        // Horizontal unless the layout gives another style.
        this(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    public TextProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(Color.BLACK);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                context.getResources().getDisplayMetrics()));
    }

    /** Shows "amount/amountNeed" over the bar. */
    public void setText(String amount, String amountNeed) {
        // A null argument appears as the word null in the label, through string concatenation.
        text = amount + "/" + amountNeed;
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Measured on each draw, so the label stays centred as it changes.
        paint.getTextBounds(text, 0, text.length(), bounds);
        float x = (getWidth() - bounds.width()) / 2f - bounds.left;
        // bounds.top is negative above the baseline, so subtracting it moves the baseline down;
        // height 40, top -12 and text height 16 give y = 12 + 12 = 24.
        float y = (getHeight() - bounds.height()) / 2f - bounds.top;
        canvas.drawText(text, x, y, paint);
    }
}
