/*
 * Builds and shows a bottom dialog of share platforms. show stores the context and calls onCreate,
 * which first pins the activity orientation if one was requested. It then fills a grid with the
 * platforms ShareSDK reports, adds a cancel line and shows the dialog at the bottom of the screen.
 * Tapping a cell dismisses the dialog and passes that platform to the theme's share method.
 * Subclasses supply the adapter, and so the column count, through newAdapter.
 */
package com.example.hikvision.huhq.cn.sharesdk.onekeyshare.themes.classic;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.hikvision.R;
import com.example.hikvision.huhq.cn.sharesdk.onekeyshare.OnekeyShareThemeImpl;

import java.util.ArrayList;
import java.util.Arrays;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

/**
 * Bottom sheet listing the share platforms in a grid, with a cancel line; tapping a platform
 * shares to it. While it is open the host activity keeps the orientation the page requested.
 */
public abstract class PlatformPage {
    private final OnekeyShareThemeImpl impl;
    private Context context;
    private Dialog dialog;
    /**
     * UNSPECIFIED means the orientation is left alone. requestLandscapeOrientation or
     * requestPortraitOrientation must run before onCreate for the change to take effect.
     */
    private int requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    public PlatformPage(OnekeyShareThemeImpl impl) {
        this.impl = impl;
    }

    public void show(Context context) {
        // The context must be stored before onCreate, because the dialog and every view are built
        // from it.
        this.context = context;
        onCreate();
    }

    public Context getContext() {
        return context;
    }

    public void onCreate() {
        dialog = new Dialog(context);
        // The orientation changes only for an Activity context with a requested value. Any other
        // context leaves the screen free and installs no dismiss listener.
        if (context instanceof Activity && requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            final Activity activity = (Activity) context;
            // The previous value is captured before the change so the dismiss listener can restore
            // it, whether the sheet closes through a cell, the cancel line or a back press.
            final int previous = activity.getRequestedOrientation();
            activity.setRequestedOrientation(requestedOrientation);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    activity.setRequestedOrientation(previous);
                }
            });
        }

        final PlatformPageAdapter adapter = newAdapter(new ArrayList<Object>(Arrays.asList((Object[]) ShareSDK.getPlatformList())));
        GridView grid = new GridView(context);
        grid.setNumColumns(adapter.getColumnCount());
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismissing first closes the sheet and restores the orientation before share runs
                // and shows its toast.
                dialog.dismiss();
                impl.share((Platform) adapter.getItem(position));
            }
        });

        // 12 dp converted to pixels; at density 2.0 this gives 24 px.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        TextView cancel = new TextView(context);
        cancel.setText(R.string.onekey_share_cancel);
        cancel.setTextColor(Color.DKGRAY);
        cancel.setTextSize(16);
        cancel.setGravity(Gravity.CENTER);
        cancel.setPadding(padding, padding, padding, padding);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(0, padding, 0, 0);
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // The no-title feature has to be requested before setContentView, or Android throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        // getWindow can return null, so the bottom gravity and full width are applied only when a
        // window exists.
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
    }

    protected void requestLandscapeOrientation() {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
    }

    protected void requestPortraitOrientation() {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    /** The grid adapter for the platform items. */
    protected abstract PlatformPageAdapter newAdapter(ArrayList<Object> items);
}
