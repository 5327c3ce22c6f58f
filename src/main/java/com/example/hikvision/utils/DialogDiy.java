/*
 * Shows non-cancelable dialogs built on the dialog_normal layout, each with a message and up to
 * two text buttons. show() runs before setContentView because AlertDialog installs its own layout
 * when first shown, which would replace a content view set earlier. Each button closes the dialog
 * first and then calls its MyDialogOnClickListener if one was given. showNormalDialog falls back
 * to a single right button when the left text is empty. showTESginDialog shows a fixed
 * order-signing prompt.
 */
package com.example.hikvision.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.hikvision.R;

/**
 * 自定义弹出框
 */

public class DialogDiy {

    /**
     * A null or empty leftbtnText hides the left button and the divider. If the right text is also
     * null or empty, the right button falls back to 确定 with the b17 background.
     */
    public void showNormalDialog(Context context, String msg, String leftbtnText, String RightbtnText, final MyDialogOnClickListener leftClick, final MyDialogOnClickListener rightClick) {

        final AlertDialog build = new AlertDialog.Builder(context).create();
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
                    // cancel() rather than dismiss(), so a cancel listener on the dialog also
                    // fires, before this callback runs.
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
            // In the two-button case the right text is set as given, even when it is null or
            // empty.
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

    /**
     * Fixed signing prompt: it hides the dialog_bottom image and shows content_text with three
     * notes. The left button means sign later and the right one sign now. Both buttons close with
     * dismiss() rather than cancel(), so no cancel listener fires.
     */
    public static void showTESginDialog(Context context, final MyDialogOnClickListener leftClick, final MyDialogOnClickListener rightClick) {

        final AlertDialog build = new AlertDialog.Builder(context).create();
        build.show();
        build.setCancelable(false);
        Window window = build.getWindow();
        window.setContentView(R.layout.dialog_normal);
        TextView text = (TextView) window.findViewById(R.id.dialog_text);
        TextView content = (TextView) window.findViewById(R.id.content_text);
        ImageView img = (ImageView) window.findViewById(R.id.dialog_bottom);
        TextView leftBtn = (TextView) window.findViewById(R.id.dialog_left);
        TextView rightBtn = (TextView) window.findViewById(R.id.dialog_right);
        text.setText("订单已生成，请给您的订单签章。");
        img.setVisibility(View.GONE);
        content.setText(" 1.您也可以在订单中心，找到该笔订单后，对订单进行签章；\n" +
                "2.每当您修改商品数量后，需要重新签章；\n" +
                "3.只有签章过的订单，才能继续下一步。");
        content.setVisibility(View.VISIBLE);

        leftBtn.setText("不，稍后签");
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                build.dismiss();
                if (leftClick != null) {
                    leftClick.onClick(view);
                }
            }
        });
        rightBtn.setText("是，立即签");
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                build.dismiss();
                if (rightClick != null) {
                    rightClick.onClick(view);
                }
            }
        });
    }

    /**
     * Button callback; it receives the clicked button view after the dialog has closed.
     */
    public interface MyDialogOnClickListener {
        void onClick(View view);
    }
}
