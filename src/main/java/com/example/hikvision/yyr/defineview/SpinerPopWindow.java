package com.example.hikvision.yyr.defineview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.example.hikvision.R;
import com.example.hikvision.yyr.interfaces.IOnItemSelectListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down list of names (provinces, cities or districts) shown under a form field. Picking an
 * entry closes the window and reports its index to the item listener.
 */
public class SpinerPopWindow extends PopupWindow implements AdapterView.OnItemClickListener {

    private List<String> mItems = new ArrayList<String>();
    private ArrayAdapter<String> mAdapter;
    private IOnItemSelectListener mItemSelectListener;

    public SpinerPopWindow(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.yyr_spiner_window, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable with a background, so a touch outside or the back key closes the list.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ListView listView = (ListView) view.findViewById(R.id.yyr_spiner_list);
        mAdapter = new ArrayAdapter<String>(context, R.layout.yyr_spiner_item, R.id.yyr_spiner_text, mItems);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
    }

    public void setItemListener(IOnItemSelectListener listener) {
        mItemSelectListener = listener;
    }

    /**
     * Shows the given names, in order. The window keeps its own copy of the list.
     */
    public void refreshData(List<String> list) {
        mItems.clear();
        if (list != null) {
            mItems.addAll(list);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        dismiss();
        if (mItemSelectListener != null) {
            mItemSelectListener.onItemClick(position);
        }
    }
}
