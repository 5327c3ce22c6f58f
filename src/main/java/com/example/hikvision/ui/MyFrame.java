/*
 * FrameLayout that decides on each press whether to keep touches from its children, by reading
 * MainBottom.isCloseSaleView.
 */
package com.example.hikvision.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MyFrame extends FrameLayout {

    public MyFrame(Context context, AttributeSet attrs) {
        super(context, attrs);

    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
    boolean intercept=false;
        switch (ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                Log.d("test","onTouch ACTION_DOWN");
                // While the fan is closed, the press is intercepted and children get none of the
                // gesture; once it is open, children receive it. ACTION_UP and other actions fall
                // through to the default.
                intercept = MainBottom.isCloseSaleView;
                break;
            case MotionEvent.ACTION_UP:
                Log.d("test","onTouch ACTION_UP");
            default:
                intercept = super.onInterceptTouchEvent(ev);
                break;
        }

        return intercept;
    }
}
