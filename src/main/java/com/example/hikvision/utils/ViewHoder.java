package com.example.hikvision.utils;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.hikvision.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Row holder for MyBaseAdapter: the row layout is inflated once per convertView, its child views
 * are cached by id, and the holder records the position it is currently bound to.
 */
public class ViewHoder {
    private final SparseArray<View> mViews;
    private final View mConvertView;
    private int mPosition;
    /** Used when setImageLoader is given null options: an empty URI shows default_img. */
    private static DisplayImageOptions defaultOptions;

    private ViewHoder(Context context, ViewGroup parent, int layoutId, int position) {
        this.mPosition = position;
        this.mViews = new SparseArray<View>();
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        mConvertView.setTag(this);
    }

    /**
     * Returns the holder kept in convertView, or a new one with a freshly inflated row when
     * convertView is null. The position is updated either way.
     */
    public static ViewHoder get(Context context, View convertView, ViewGroup parent, int layoutId,
            int position) {
        if (convertView == null) {
            return new ViewHoder(context, parent, layoutId, position);
        }
        ViewHoder hoder = (ViewHoder) convertView.getTag();
        hoder.mPosition = position;
        return hoder;
    }

    public View getConvertView() {
        return mConvertView;
    }

    /** The position this row is currently bound to. */
    public int getmPosition() {
        return mPosition;
    }

    /** Finds a child of the row by id, looking it up only the first time. */
    public View getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return view;
    }

    public ViewHoder setText(int viewId, String text) {
        TextView tv = (TextView) getView(viewId);
        tv.setText(text);
        return this;
    }

    public ViewHoder setClick(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
        return this;
    }

    /** Loads url into the ImageView; null options mean the default (empty URI shows default_img). */
    public ViewHoder setImageLoader(int viewId, String url, DisplayImageOptions options) {
        ImageView iv = (ImageView) getView(viewId);
        ImageLoader.getInstance().displayImage(url, iv, options != null ? options : getDefaultOptions());
        return this;
    }

    /** Loads a network image with the default options. */
    public ViewHoder setNetImage(int viewId, String url) {
        return setImageLoader(viewId, url, null);
    }

    /** Sets the view's background resource; 0 removes the background. */
    public ViewHoder setImageBackground(int viewId, int drawableId) {
        getView(viewId).setBackgroundResource(drawableId);
        return this;
    }

    private static DisplayImageOptions getDefaultOptions() {
        if (defaultOptions == null) {
            defaultOptions = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.default_img)
                    .build();
        }
        return defaultOptions;
    }
}
