package com.example.hikvision.yyr.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.example.hikvision.R;
import com.example.hikvision.yyr.utils.Bimp;

import java.util.List;

/**
 * Photo grid of the registration form. The cells show the selected photos of
 * Bimp.tempSelectBitmap, each with a delete mark, followed by the "add" tile while fewer than
 * three photos are selected. Deleting a photo removes it from Bimp.tempSelectBitmap and sends
 * the handler a message with what = 10 and arg1 = the photo's index.
 */
public class GridAdapter extends BaseAdapter {

    /** The form asks for exactly three photos. */
    private static final int MAX_PHOTOS = 3;
    /** Message sent to the handler when a photo is deleted; arg1 is its index. */
    private static final int MSG_DELETE = 10;

    private LayoutInflater mInflater;
    private Handler mHandler;
    /** The form's bitmap list; its last entry is the add-picture image. */
    private List<Bitmap> mResults;

    public GridAdapter(Context context, Handler handler) {
        mInflater = LayoutInflater.from(context);
        mHandler = handler;
    }

    /**
     * Takes the form's bitmap list (the picked photos followed by the add-picture image) and
     * redraws the grid.
     */
    public void setmResults(List<Bitmap> results) {
        mResults = results;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int photos = Bimp.tempSelectBitmap.size();
        return photos < MAX_PHOTOS ? photos + 1 : photos;
    }

    @Override
    public Object getItem(int position) {
        if (position < Bimp.tempSelectBitmap.size()) {
            return Bimp.tempSelectBitmap.get(position).getBitmap();
        }
        return getAddBitmap();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.yyr_grid_item, parent, false);
        }
        ImageView image = (ImageView) convertView.findViewById(R.id.yyr_grid_image);
        ImageView delete = (ImageView) convertView.findViewById(R.id.yyr_grid_delete);
        if (position < Bimp.tempSelectBitmap.size()) {
            image.setImageBitmap(Bimp.tempSelectBitmap.get(position).getBitmap());
            delete.setVisibility(View.VISIBLE);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bimp.tempSelectBitmap.remove(position);
                    notifyDataSetChanged();
                    if (mHandler != null) {
                        Message msg = mHandler.obtainMessage(MSG_DELETE);
                        msg.arg1 = position;
                        mHandler.sendMessage(msg);
                    }
                }
            });
        } else {
            Bitmap add = getAddBitmap();
            if (add != null) {
                image.setImageBitmap(add);
            } else {
                image.setImageResource(R.drawable.icon_addpic_focused);
            }
            delete.setVisibility(View.GONE);
            delete.setOnClickListener(null);
        }
        return convertView;
    }

    private Bitmap getAddBitmap() {
        if (mResults == null || mResults.isEmpty()) {
            return null;
        }
        return mResults.get(mResults.size() - 1);
    }
}
