/*
 * Generic list adapter base that holds the item list, a layout id and image-loading options, and
 * answers count and item queries from the list. For each row it gets a ViewHoder for the layout
 * and passes it, with the row's item, to the subclass's convert. Calling onDataChange swaps the
 * list and refreshes the attached view.
 */
package com.example.hikvision.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.example.hikvision.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public abstract class MyBaseAdapter<T> extends BaseAdapter {
    protected List<T> mDatas;
    protected Context mContext;
    protected LayoutInflater mInflater;
    protected DisplayImageOptions options;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    protected int mLayoutId;
    /**
     * Leaves mDatas, mContext, mInflater and the layout id unset, so mDatas must be assigned
     * before the adapter is queried, since getCount reads its size.
     */
    public MyBaseAdapter(){}
    public MyBaseAdapter(Context context, List<T> datas,int mLayoutId){
        this.mDatas = datas;
        mContext = context;
        mInflater = LayoutInflater.from(context);
        // Images loaded with these options show the default drawable when the image URI is empty.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.default_img)
                .build();
        this.mLayoutId = mLayoutId;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an item's id changes when items before it are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHoder hoder = ViewHoder.get(mContext, convertView, parent, mLayoutId, position);
        convert(hoder, getItem(position));
        return hoder.getConvertView();
    }

    /**
     * Subclasses bind one item's fields onto the holder's views here; getView calls it once for
     * each row it builds.
     */
    protected abstract void convert(ViewHoder hoder,T item);

    public void onDataChange(List<T> mData) {
        // The new list replaces the old one by reference.
        this.mDatas = mData;
        this.notifyDataSetChanged();
    }
}
