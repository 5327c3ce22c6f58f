/*
 * Every page grid is built up front and kept in mPages. The PagerAdapter set by
 * setGridViewPagerDataAdapter only attaches and detaches those same GridView objects and never
 * creates new ones. Each page is a ScrollGridView that measures to the full height of its rows,
 * which onMeasure relies on when it sizes the pager to its pages.
 */
package com.example.hikvision.widget.gridviewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager of grids: one page per rows x columns items of a GridViewPagerDataAdapter. Without a fixed
 * height it takes the height of its tallest page.
 */
public class GridViewPager extends ViewPager {
    private final List<GridView> mPages = new ArrayList<GridView>();

    public GridViewPager(Context context) {
        super(context);
    }

    public GridViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Builds all pages from the data adapter and shows the first. */
    public void setGridViewPagerDataAdapter(final GridViewPagerDataAdapter<?> dataAdapter) {
        // Calling the setter again drops the old page views and builds a fresh set. With no data
        // getPageCount is 0, so the pager gets no pages.
        mPages.clear();
        for (int i = 0; i < dataAdapter.getPageCount(); i++) {
            mPages.add(newPage(dataAdapter, i));
        }
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mPages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Returns the stored view itself as the page key, which is why isViewFromObject
                // can compare by identity.
                GridView page = mPages.get(position);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }

    /**
     * Generic so that the item type T of the wildcard adapter matches between getPageItems and
     * getGridViewAdapter. The click listener captures pageIndex, so callers get the page as well
     * as the position within it.
     */
    private <T> GridView newPage(final GridViewPagerDataAdapter<T> dataAdapter, final int pageIndex) {
        ScrollGridView grid = new ScrollGridView(getContext());
        grid.setNumColumns(dataAdapter.getColumns());
        grid.setVerticalScrollBarEnabled(false);
        grid.setAdapter(dataAdapter.getGridViewAdapter(dataAdapter.getPageItems(pageIndex), pageIndex));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dataAdapter.onItemClick(parent, view, position, id, pageIndex);
            }
        });
        return grid;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // The first pass lets the pager add its pages; then the tallest page sets the height.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = 0;
        // Only the pages the pager currently holds as children are measured here, each at the
        // pager's width and an unbounded height.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            height = Math.max(height, child.getMeasuredHeight());
        }
        // Padding is added back because the child heights exclude it. For example, a tallest page
        // of 300 px with 8 px top and bottom padding gives an exact height of 316.
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(height + getPaddingTop() + getPaddingBottom(), MeasureSpec.EXACTLY));
    }
}
