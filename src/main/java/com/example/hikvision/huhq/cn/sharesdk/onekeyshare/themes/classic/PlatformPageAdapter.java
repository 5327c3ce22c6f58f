/*
 * Feeds the platform grid. Each cell is a TextView with the system share icon above the platform's
 * name, and the fixed column count passed in tells the page how many cells go in each row.
 */
package com.example.hikvision.huhq.cn.sharesdk.onekeyshare.themes.classic;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import cn.sharesdk.framework.Platform;

/**
 * Grid cells of the platform page: a share icon over the platform name, in a set number of
 * columns.
 */
public class PlatformPageAdapter extends BaseAdapter {
    private final PlatformPage page;
    private final ArrayList<Object> items;
    private final int columnCount;

    public PlatformPageAdapter(PlatformPage page, ArrayList<Object> items, int columnCount) {
        this.page = page;
        this.items = items;
        this.columnCount = columnCount;
    }

    public int getColumnCount() {
        return columnCount;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the item id, which matches the list order held here.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is a recycled cell from this adapter, so only a null one is built and
        // styled. A reused cell just gets its text replaced.
        TextView cell = (TextView) convertView;
        if (cell == null) {
            // 8 dp in pixels; for example, 24 px at density 3.0.
            int padding = (int) (8 * page.getContext().getResources().getDisplayMetrics().density);
            cell = new TextView(page.getContext());
            cell.setGravity(Gravity.CENTER);
            cell.setPadding(padding, padding, padding, padding);
            cell.setTextColor(Color.DKGRAY);
            cell.setTextSize(12);
            cell.setCompoundDrawablesWithIntrinsicBounds(0, android.R.drawable.ic_menu_share, 0, 0);
        }
        // Every item must be a Platform, or this cast throws ClassCastException.
        cell.setText(((Platform) items.get(position)).getName());
        return cell;
    }
}
