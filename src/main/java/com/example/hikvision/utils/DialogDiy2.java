/*
 * Builds the same dialog as DialogDiy.showNormalDialog, but the AlertDialog is created in the
 * constructor and kept in the public build field, so the caller can reach it from outside. Every
 * showNormalDialog call reuses that one dialog, setting its content view and button listeners
 * again.
 */
package com.example.hikvision.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.example.hikvision.R;

/**
 * 自定义弹出框
 */

public class DialogDiy2 {

    /**
     * Public so callers can dismiss or inspect the dialog after it is shown. The buttons close it
     * with cancel().
     */
    public AlertDialog build;

    /**
     * Only creates the dialog; nothing is visible until showNormalDialog runs.
     */
    public DialogDiy2(Context context) {
        build = new AlertDialog.Builder(context).create();
    }

    /**
     * Calls show() before setContentView, as in DialogDiy. An empty left text gives a single right
     * button, which defaults to 确定 when its own text is empty too.
     */
    public void showNormalDialog(String msg, String leftbtnText, String RightbtnText, final MyDialogOnClickListener leftClick, final MyDialogOnClickListener rightClick) {
        build.show();
        build.setCancelable(false);
        Window window = build.getWindow();
        window.setContentView(R.layout.dialog_normal);
        TextView text = (TextView) window.findViewById(R.id.dialog_text);
        text.setText(msg);
        TextView leftBtn = (TextView) window.findViewById(R.id.dialog_left);
        TextView dialog_fgx = (TextView) window.findViewById(R.id.dialog_fgx);
        TextView rightBtn = (TextView) window.findViewById(R.id.dialog_right);
        if (leftbtnText == null || leftbtnText.equals("")) {
            leftBtn.setVisibility(View.GONE);
            dialog_fgx.setVisibility(View.GONE);
            if (RightbtnText == null || RightbtnText.equals("")) {
                rightBtn.setBackgroundResource(R.drawable.b17);
                RightbtnText = "确定";
            }
            rightBtn.setText(RightbtnText);
            rightBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    build.cancel();
                    if (rightClick != null) {
                        rightClick.onClick(view);
                    }
                }
            });
        } else {
            leftBtn.setText(leftbtnText);
            leftBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    build.cancel();
                    if (leftClick != null) {
                        leftClick.onClick(view);
                    }
                }
            });
            rightBtn.setText(RightbtnText);
            rightBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    build.cancel();
                    if (rightClick != null) {
                        rightClick.onClick(view);
                    }
                }
            });
        }
    }

    public interface MyDialogOnClickListener {
        void onClick(View view);
    }
}
