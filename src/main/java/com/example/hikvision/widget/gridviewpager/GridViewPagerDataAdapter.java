package com.example.hikvision.widget.gridviewpager;

import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Data of a GridViewPager: the list is cut into pages of rows x columns items; each page gets its
 * own grid adapter from getGridViewAdapter, and clicks report the position within the page and
 * the page index.
 */
public abstract class GridViewPagerDataAdapter<T> {
    private final List<T> mData;
    private final int mRows;
    private final int mColumns;

    public GridViewPagerDataAdapter(List<T> data, int rows, int columns) {
        this.mData = data;
        this.mRows = rows;
        this.mColumns = columns;
    }

    public int getColumns() {
        return mColumns;
    }

    /** Items per page. */
    public int getPageSize() {
        return mRows * mColumns;
    }

    public int getPageCount() {
        int size = mData == null ? 0 : mData.size();
        return (size + getPageSize() - 1) / getPageSize();
    }

    /** The items shown on page pageIndex. */
    public List<T> getPageItems(int pageIndex) {
        int from = pageIndex * getPageSize();
        int to = Math.min(from + getPageSize(), mData.size());
        return new ArrayList<T>(mData.subList(from, to));
    }

    public abstract BaseAdapter getGridViewAdapter(List<T> currentList, int pageIndex);

    public abstract void onItemClick(AdapterView<?> parent, View view, int position, long id, int pageIndex);
}
