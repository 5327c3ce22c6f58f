/*
 * Popup listing order filters: an "all" entry, thirteen numbered options and a select control, all
 * forwarded to the listener the caller passes in. select highlights one entry by its view id. An
 * overlay view with id shadow in the owning activity is hidden whenever the popup is dismissed,
 * and releasing a touch above or below the popup panel dismisses it.
 */
package com.example.hikvision.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.hikvision.R;

/**
 * 订单选择框
 */

public class MyPopupWindow extends PopupWindow {

    private View mMenuView;
    private ImageView sel_jt;
    private TextView all,optionItem1, optionItem2,optionItem3,optionItem4,optionItem5,optionItem6,optionItem7,optionItem8,optionItem9,optionItem10,optionItem11,optionItem12,optionItem13;
    private Activity activity;
    /**
     * status must not be null, because comparing it with 6 unboxes the Integer.
     */
    public MyPopupWindow(final Activity context, View.OnClickListener itemsOnClick, Integer status){
        super(context);
        this.activity = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(context.LAYOUT_INFLATER_SERVICE);

        // Inflated with no parent, so the content view is attached only when the popup sets it
        // below.
        mMenuView = inflater.inflate(R.layout.order_selection, null);
        sel_jt = (ImageView)mMenuView.findViewById(R.id.sel_jt);
        sel_jt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the shadow directly; the dismiss listener below hides it again whenever
                // the popup closes.
                activity.findViewById(R.id.shadow).setVisibility(View.GONE);
                MyPopupWindow.this.dismiss();
            }
        });

        all=(TextView)mMenuView.findViewById(R.id.all);
        optionItem1=(TextView)mMenuView.findViewById(R.id.a1);
        optionItem2=(TextView)mMenuView.findViewById(R.id.a2);
        optionItem3=(TextView)mMenuView.findViewById(R.id.a3);
        optionItem4=(TextView)mMenuView.findViewById(R.id.a4);
        optionItem5=(TextView)mMenuView.findViewById(R.id.a5);
        optionItem6=(TextView)mMenuView.findViewById(R.id.a6);
        optionItem7=(TextView)mMenuView.findViewById(R.id.a7);
        optionItem8=(TextView)mMenuView.findViewById(R.id.a8);
        optionItem9=(TextView)mMenuView.findViewById(R.id.a9);
        optionItem10=(TextView)mMenuView.findViewById(R.id.a10);
        optionItem11=(TextView)mMenuView.findViewById(R.id.a11);
        optionItem12=(TextView)mMenuView.findViewById(R.id.a12);
        optionItem13=(TextView)mMenuView.findViewById(R.id.a13);

        //设置按钮监听
        all.setOnClickListener(itemsOnClick);
        optionItem1.setOnClickListener(itemsOnClick);
        optionItem2.setOnClickListener(itemsOnClick);
        optionItem3.setOnClickListener(itemsOnClick);
        optionItem4.setOnClickListener(itemsOnClick);
        optionItem5.setOnClickListener(itemsOnClick);
        optionItem6.setOnClickListener(itemsOnClick);
        optionItem7.setOnClickListener(itemsOnClick);
        optionItem8.setOnClickListener(itemsOnClick);
        optionItem9.setOnClickListener(itemsOnClick);
        optionItem10.setOnClickListener(itemsOnClick);
        optionItem11.setOnClickListener(itemsOnClick);
        optionItem12.setOnClickListener(itemsOnClick);
        optionItem13.setOnClickListener(itemsOnClick);
        // 状态为6时默认选中a8
        if (status==6){
            this.select(R.id.a8);
        }
        // The select control shares itemsOnClick, so the caller tells it apart from the options by
        // view id.
        mMenuView.findViewById(R.id.select).setOnClickListener(itemsOnClick);
        //设置弹出窗体的View
        this.setContentView(mMenuView);
        //设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        //设置弹出窗体可点击
        this.setFocusable(true);
        //设置弹出窗体动画效果
        this.setAnimationStyle(R.style.PopupAnimation);
        // Translucent black background: alpha 0x33 is 51 of 255, about 20%.
        ColorDrawable dw = new ColorDrawable(0x33000000);
        //为弹出框设置背景
        this.setBackgroundDrawable(dw);

        // Runs however the popup closes, including outside releases and the arrow, so the shadow
        // is hidden after each dismissal.
        this.setOnDismissListener(new android.widget.PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                activity.findViewById(R.id.shadow).setVisibility(View.GONE);
            }
        });
        //mMenuView添加OnTouchListener监听判断获取触屏位置,如果在选择框外面则销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            // Compares the release position with the popup panel's top and bottom in mMenuView
            // coordinates. With top 200 and bottom 800, a release at y 900 dismisses and one at
            // 500 does not. Returning true consumes every touch that reaches the root view.
            public boolean onTouch(View v, MotionEvent event) {

                int height = mMenuView.findViewById(R.id.popup).getTop();
                int height2 = mMenuView.findViewById(R.id.popup).getBottom();
                int y=(int) event.getY();
                if(event.getAction()==MotionEvent.ACTION_UP){
                    if(y>height2||y<height){
                        dismiss();
                    }
                }
                return true;
            }
        });

    }

    /**
     * 设置帅选的颜色文字信息
     */
    @TargetApi(16)
    public void select(int status){
        // Resets all fourteen entries to black 12sp text on the selection2 background before
        // highlighting one, so at most one entry stays red.
        optionItem1.setTextColor(Color.BLACK);
        optionItem1.setBackgroundResource(R.drawable.selection2);
        optionItem1.setTextSize(12);
        optionItem2.setTextColor(Color.BLACK);
        optionItem2.setBackgroundResource(R.drawable.selection2);
        optionItem2.setTextSize(12);
        optionItem3.setTextColor(Color.BLACK);
        optionItem3.setBackgroundResource(R.drawable.selection2);
        optionItem3.setTextSize(12);
        optionItem4.setTextColor(Color.BLACK);
        optionItem4.setBackgroundResource(R.drawable.selection2);
        optionItem4.setTextSize(12);
        optionItem5.setTextColor(Color.BLACK);
        optionItem5.setBackgroundResource(R.drawable.selection2);
        optionItem5.setTextSize(12);
        optionItem6.setTextColor(Color.BLACK);
        optionItem6.setBackgroundResource(R.drawable.selection2);
        optionItem6.setTextSize(12);
        optionItem7.setTextColor(Color.BLACK);
        optionItem7.setBackgroundResource(R.drawable.selection2);
        optionItem7.setTextSize(12);
        optionItem8.setTextColor(Color.BLACK);
        optionItem8.setBackgroundResource(R.drawable.selection2);
        optionItem8.setTextSize(12);
        optionItem9.setTextColor(Color.BLACK);
        optionItem9.setBackgroundResource(R.drawable.selection2);
        optionItem9.setTextSize(12);
        optionItem10.setTextColor(Color.BLACK);
        optionItem10.setBackgroundResource(R.drawable.selection2);
        optionItem10.setTextSize(12);
        optionItem11.setTextColor(Color.BLACK);
        optionItem11.setBackgroundResource(R.drawable.selection2);
        optionItem11.setTextSize(12);
        optionItem12.setTextColor(Color.BLACK);
        optionItem12.setBackgroundResource(R.drawable.selection2);
        optionItem12.setTextSize(12);
        optionItem13.setTextColor(Color.BLACK);
        optionItem13.setBackgroundResource(R.drawable.selection2);
        optionItem13.setTextSize(12);
        all.setTextColor(Color.BLACK);
        all.setBackgroundResource(R.drawable.selection2);
        all.setTextSize(12);
        // status must be the id of a TextView in this layout, or the lookup fails with an
        // exception. setBackground needs API 16, which matches the TargetApi annotation.
        TextView textView=(TextView)mMenuView.findViewById(status);
        textView.setTextColor(Color.RED);
        textView.setTextSize(14);
        textView.setBackground(null);
    }
}
