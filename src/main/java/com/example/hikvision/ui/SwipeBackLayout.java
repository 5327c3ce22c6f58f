package com.example.hikvision.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Root layout of a swipe-back screen (see SwipeBackActivityBase.getSwipeBackLayout). No screen in
 * this app implements that interface, so nothing here is used beyond the type itself.
 */
public class SwipeBackLayout extends FrameLayout {

    public SwipeBackLayout(Context context) {
        super(context);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
