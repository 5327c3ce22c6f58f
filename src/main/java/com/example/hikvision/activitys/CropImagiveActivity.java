/*
 * Lets the user crop an image passed in as encoded bytes under the "byte" extra. init decodes the
 * bytes into the ClipImageLayout. Tapping the title bar's right-hand text clips the current
 * region, re-encodes it as JPEG, returns the bytes to the caller and finishes.
 */
package com.example.hikvision.activitys;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.example.hikvision.R;
import com.example.hikvision.manager.TitleManager;
import com.example.hikvision.ui.ClipImageLayout;

import java.io.ByteArrayOutputStream;

public class CropImagiveActivity extends ActivityBase implements View.OnClickListener {
    private TextView tv_right;
    private Bitmap cropbitmap;
    private ClipImageLayout clipImageLayout;
    private Bitmap bitmap;
    private byte[] imageBytes;

    @Override
    protected void myOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.crop_image);
        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.crop_image, null);
        TitleManager tm = new TitleManager(this, TitleManager.NavType.cartItemList, null, null);
        tm.setText("裁剪");
        init();
    }

    private void init() {
        // The extra must be present, since imageBytes.length is read right away, and it must hold
        // bytes that BitmapFactory can decode.
        imageBytes = getIntent().getByteArrayExtra("byte");
        tv_right = (TextView) findViewById(R.id.top_right_text);
        tv_right.setText("完成");
        tv_right.setOnClickListener(this);
        clipImageLayout = (ClipImageLayout) findViewById(R.id.crop);
        clipImageLayout.setmZoomImageView(BitmapFactory.decodeByteArray(
                imageBytes, 0, imageBytes.length));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_right_text:
                cropbitmap = clipImageLayout.clip();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // Quality 100 keeps the JPEG as close to the clipped bitmap as the format allows.
                cropbitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                Intent intent = new Intent();
                intent.putExtra("bitmap", out.toByteArray());
                // Result code 3, with the cropped image's JPEG bytes under "bitmap". The caller
                // must match both this code and this key.
                setResult(3, intent);
                finish();
                break;
        }
    }
}
