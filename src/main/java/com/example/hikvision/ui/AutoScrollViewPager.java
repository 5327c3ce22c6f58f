/*
 * Advances a ViewPager on a timer: startAutoScroll sets a flag and posts scrollTask, which moves
 * one page and reposts itself after interval, so it runs until its callback is removed. Touch
 * handling and window attach and detach share that flag and that one Runnable. A finger down
 * removes the pending task, and lifting or cancelling reposts it. Attaching reposts it when the
 * flag is set, and detaching removes it. Each repost first removes the pending task, so only one
 * is queued.
 */
package com.example.hikvision.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Banner pager that moves to the next page every interval once startAutoScroll is called, and
 * back to the first page after the last. Touching it holds the scrolling until the finger lifts.
 */
public class AutoScrollViewPager extends ViewPager {
    private long interval = 4000;
    private boolean isAutoScroll = false;

    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            scrollOnce();
            // Reposting itself keeps the loop going, and a value from setInterval takes effect at
            // the next repost.
            postDelayed(this, interval);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Time between two page moves, in milliseconds. */
    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void startAutoScroll() {
        isAutoScroll = true;
        // Removing first keeps repeated calls from queuing a second task, which would double the
        // page rate.
        removeCallbacks(scrollTask);
        postDelayed(scrollTask, interval);
    }

    private void scrollOnce() {
        PagerAdapter adapter = getAdapter();
        if (adapter == null || adapter.getCount() <= 1) {
            return;
        }
        int next = getCurrentItem() + 1;
        if (next >= adapter.getCount()) {
            // The last page jumps without animation to page 0; with 3 pages, item 2 goes to item
            // 0.
            setCurrentItem(0, false);
        } else {
            setCurrentItem(next, true);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (isAutoScroll) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                removeCallbacks(scrollTask);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                removeCallbacks(scrollTask);
                postDelayed(scrollTask, interval);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (isAutoScroll) {
            removeCallbacks(scrollTask);
            postDelayed(scrollTask, interval);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(scrollTask);
        super.onDetachedFromWindow();
    }
}
