/*
 * Builds a full-screen, non-focusable popup from the draw_main layout and dims its host activity
 * while it exists. The constructor inflates the layout, finds the image views and wires the
 * caller's click listener to the close and circle images. setDiskPath then loads an image into the
 * disk view by appending its path to a base URL taken from resources. Dimming is applied to the
 * host window through backgroundAlpha during construction, and the dismiss listener restores full
 * opacity.
 */
package com.example.hikvision.huhq.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.example.hikvision.R;
import com.example.hikvision.utils.SomeUtils;

public class DrawerPopupWindow extends PopupWindow {

    private View mView;

    private ImageView disk;
    private String diskPath;
    private ImageView mDrawClose;
    private ImageView mDrawCricle;

    public ImageView getDisk() {
        if (mView != null) {
            // Looks the view up again in the inflated layout instead of returning the disk field,
            // so a view passed to setDisk is not what this returns.
            return (ImageView) mView.findViewById(R.id.pan);
        }
        return null;
    }

    public void setDisk(ImageView disk) {
        this.disk = disk;
    }

    public String getDiskPath() {
        return diskPath;
    }

    public void setDiskPath(String diskPath) {
        this.diskPath = diskPath;
        // Loads into whichever view the disk field holds at this moment; the full URL is the
        // resource base string followed by the path, so diskPath is treated as relative to that
        // base.
        SomeUtils.setImageLoader2(disk, SomeUtils.getUrl(R.string.json_img_url) + diskPath);
    }


    public DrawerPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
        super(context);
        // 导入布局
        initView(context, itemsOnClick);
    }


    private void initView(final Activity context, View.OnClickListener itemsOnClick) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; setContentView below attaches it to the popup.
        mView = inflater.inflate(R.layout.draw_main, null);

        // 拦截内容区域的点击
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        disk = (ImageView) mView.findViewById(R.id.pan);
        mDrawClose = (ImageView) mView.findViewById(R.id.drawer_close);
        mDrawCricle = (ImageView) mView.findViewById(R.id.draw_circle);

        // Both images share the caller's listener, which has to tell them apart by view id.
        mDrawCricle.setOnClickListener(itemsOnClick);
        mDrawClose.setOnClickListener(itemsOnClick);

        setContentView(mView);
        // 设置弹出窗体的宽
        this.setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(RelativeLayout.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体不获取焦点、可触摸
        this.setFocusable(false);
        this.setTouchable(true);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.select_anim);
        // 实例化一个ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // The host window is dimmed as soon as the popup is built, before any show call, and stays
        // at half opacity until the dismiss listener below runs.
        backgroundAlpha(context, 0.5f);  //0.0-1.0
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(context, 1f);
            }
        });
    }




    public void backgroundAlpha(Activity context, float bgAlpha) {
        WindowManager.LayoutParams lp = context.getWindow()
                .getAttributes();
        // Changes to the params only take effect after setAttributes; FLAG_DIM_BEHIND is added on
        // every call, including the restore to 1, and is not cleared anywhere here.
        lp.alpha = bgAlpha; //0.0-1.0
        context.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        context.getWindow().setAttributes(lp);

    }

}
