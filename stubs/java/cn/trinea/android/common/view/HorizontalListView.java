/* Stand-in for the android-common library's HorizontalListView (not served by any registry): only the members this project calls. */
package cn.trinea.android.common.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ListAdapter;

/**
 * A horizontally scrolling list: every item view of its adapter side by side in one row, made
 * again whenever the adapter's data changes (the old item views are handed back as convertView).
 * Taps on an item go to the OnItemClickListener.
 */
public class HorizontalListView extends HorizontalScrollView {

    private final ItemRow mRow;

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mRow = new ItemRow(context);
        addView(mRow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(ListAdapter adapter) {
        mRow.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mRow.setOnItemClickListener(listener);
    }

    /**
     * The row of item views; an AdapterView so that item clicks report it as their parent.
     */
    private static class ItemRow extends AdapterView<ListAdapter> {

        private ListAdapter mAdapter;
        private View[] mItemViews = new View[0];

        private final DataSetObserver mObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                fillFromAdapter();
            }

            @Override
            public void onInvalidated() {
                fillFromAdapter();
            }
        };

        ItemRow(Context context) {
            super(context);
        }

        @Override
        public ListAdapter getAdapter() {
            return mAdapter;
        }

        @Override
        public void setAdapter(ListAdapter adapter) {
            if (mAdapter != null) {
                mAdapter.unregisterDataSetObserver(mObserver);
            }
            mAdapter = adapter;
            if (mAdapter != null) {
                mAdapter.registerDataSetObserver(mObserver);
            }
            fillFromAdapter();
        }

        @Override
        public View getSelectedView() {
            return null;
        }

        @Override
        public void setSelection(int position) {
        }

        private void fillFromAdapter() {
            View[] oldViews = mItemViews;
            removeAllViewsInLayout();
            int count = (mAdapter == null ? 0 : mAdapter.getCount());
            mItemViews = new View[count];
            for (int i = 0; i < count; i++) {
                View convertView = (i < oldViews.length ? oldViews[i] : null);
                View child = mAdapter.getView(i, convertView, this);
                ViewGroup.LayoutParams params = child.getLayoutParams();
                if (params == null) {
                    params = generateDefaultLayoutParams();
                }
                addViewInLayout(child, -1, params, true);
                final int position = i;
                child.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        performItemClick(v, position, mAdapter.getItemId(position));
                    }
                });
                mItemViews[i] = child;
            }
            requestLayout();
            invalidate();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int verticalPadding = getPaddingTop() + getPaddingBottom();
            int width = getPaddingLeft() + getPaddingRight();
            int height = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                ViewGroup.LayoutParams params = child.getLayoutParams();
                int childWidthSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0,
                        params.width);
                int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, verticalPadding, params.height);
                child.measure(childWidthSpec, childHeightSpec);
                width += child.getMeasuredWidth();
                height = Math.max(height, child.getMeasuredHeight());
            }
            setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                    resolveSize(height + verticalPadding, heightMeasureSpec));
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            int x = getPaddingLeft();
            int y = getPaddingTop();
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
                x += child.getMeasuredWidth();
            }
        }
    }
}
