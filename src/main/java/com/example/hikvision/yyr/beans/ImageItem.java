package com.example.hikvision.yyr.beans;

import android.graphics.Bitmap;

/**
 * One selected photo, kept in Bimp.tempSelectBitmap and shown by the photo grid.
 */
public class ImageItem {

    private Bitmap bitmap;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
