package com.example.hikvision.utils;

import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ScrollView;

import com.example.hikvision.R;

/**
 * Pull down to refresh (the support SwipeRefreshLayout gesture and spinner), plus pull up at the
 * bottom of the list to load the next page. While a page loads a "loading" bar shows at the
 * bottom. setPull2refresh/setPull2load switch each gesture on or off; setEnabled(false) turns
 * both off. The setters may be called from any thread.
 */
public class SwipeRefreshLayout extends android.support.v4.widget.SwipeRefreshLayout {

    /** Called when the user pulls down at the top of the list. */
    public interface OnRefreshListener {
        void onRefresh();
    }

    /** Called when the user pulls up at the bottom of the list. */
    public interface OnLoadListener {
        void onLoad();
    }

    private OnLoadListener mOnLoadListener;
    private boolean mLoading;
    private boolean mPull2load = true;
    private boolean mPull2refresh = true;

    /** The spinner view the base class adds; it can move within the children while dragging. */
    private final View mSpinner;
    private View mFooter;
    private final int mTouchSlop;
    private float mDownY;
    private float mLastY;

    public SwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSpinner = getChildCount() > 0 ? getChildAt(0) : null;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Added after the content, so the base class still takes the content as its target.
        mFooter = LayoutInflater.from(getContext()).inflate(R.layout.swipe_refresh_layout_footer, this, false);
        mFooter.setVisibility(View.GONE);
        addView(mFooter);
    }

    public void setOnRefreshListener(final OnRefreshListener listener) {
        if (listener == null) {
            super.setOnRefreshListener(null);
            return;
        }
        super.setOnRefreshListener(new android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                listener.onRefresh();
            }
        });
    }

    public void setOnLoadListener(OnLoadListener listener) {
        mOnLoadListener = listener;
    }

    @Override
    public void setRefreshing(final boolean refreshing) {
        if (postedToMainThread(() -> setRefreshing(refreshing))) {
            return;
        }
        super.setRefreshing(refreshing);
    }

    /** Shows or hides the bottom loading bar; a new pull-up load can start only when it is hidden. */
    public void setLoading(final boolean loading) {
        if (postedToMainThread(() -> setLoading(loading))) {
            return;
        }
        mLoading = loading;
        if (mFooter != null) {
            mFooter.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }

    /** Turns pull-up paging on or off (off after the last page). */
    public void setPull2load(final boolean pull2load) {
        if (postedToMainThread(() -> setPull2load(pull2load))) {
            return;
        }
        mPull2load = pull2load;
    }

    /** Turns pull-down refresh on or off. */
    public void setPull2refresh(final boolean pull2refresh) {
        if (postedToMainThread(() -> setPull2refresh(pull2refresh))) {
            return;
        }
        mPull2refresh = pull2refresh;
    }

    /** From another thread, posts the call to run again on the main thread and returns true. */
    private boolean postedToMainThread(Runnable call) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return false;
        }
        post(call);
        return true;
    }

    /**
     * The base class starts a pull-down only when this returns false, so a disabled pull-down
     * reports the content as scrollable.
     */
    @Override
    public boolean canChildScrollUp() {
        if (!mPull2refresh) {
            return true;
        }
        View target = getScrollTarget();
        if (target == null) {
            return super.canChildScrollUp();
        }
        return canScroll(target, -1);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mLastY = mDownY;
                break;
            case MotionEvent.ACTION_MOVE:
                mLastY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                mLastY = ev.getY();
                // A pull up at the bottom of the content loads the next page.
                if (mDownY - mLastY >= mTouchSlop && canLoad()) {
                    setLoading(true);
                    mOnLoadListener.onLoad();
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean canLoad() {
        if (!isEnabled() || !mPull2load || mLoading || isRefreshing() || mOnLoadListener == null) {
            return false;
        }
        View target = getScrollTarget();
        return target != null && !canScroll(target, 1);
    }

    /** The scrolling view of the content: the content itself or the first list or scroll view in it. */
    private View getScrollTarget() {
        View content = null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mSpinner && child != mFooter) {
                content = child;
                break;
            }
        }
        if (content == null) {
            return null;
        }
        View scrolling = findScrolling(content);
        return scrolling != null ? scrolling : content;
    }

    private static View findScrolling(View v) {
        if (v instanceof AbsListView || v instanceof ScrollView || v instanceof RecyclerView) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == View.VISIBLE) {
                    View found = findScrolling(child);
                    if (found != null) {
                        return found;
                    }
                }
            }
        }
        return null;
    }

    private static boolean canScroll(View v, int direction) {
        if (v instanceof AbsListView) {
            return ((AbsListView) v).canScrollList(direction);
        }
        return v.canScrollVertically(direction);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The base class measures only its content and spinner.
        if (mFooter != null && mFooter.getVisibility() != View.GONE) {
            int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
            mFooter.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mFooter != null && mFooter.getVisibility() != View.GONE) {
            int bottomEdge = getMeasuredHeight() - getPaddingBottom();
            mFooter.layout(getPaddingLeft(), bottomEdge - mFooter.getMeasuredHeight(),
                    getPaddingLeft() + mFooter.getMeasuredWidth(), bottomEdge);
        }
    }
}
