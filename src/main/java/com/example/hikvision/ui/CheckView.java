/*
 * Custom View that paints a verification code: four strings side by side over a light grey fill,
 * then up to four straight lines. Callers supply the text, the vertical positions and the lines
 * through the setters, then call invaliChenkNum to trigger a redraw.
 */
package com.example.hikvision.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.example.hikvision.utils.DisplayUtil;

import java.util.LinkedList;
import java.util.List;

/**
 * 验证码
 */

public class CheckView extends View {
    /**
     * CheckNum and postion must each hold at least four entries, because onDraw indexes 0 to 3
     * without checking.
     */
    private String[] CheckNum = {"","","",""};
    private int[] postion = {0,0,0,0};
    /**
     * Each int[] holds x1, y1, x2, y2, and only the first four entries are drawn.
     */
    private List<int[]> cehcklinelist = new LinkedList<>();
    private Paint mTempPaint = new Paint();
    private Context mContext;
    public CheckView(Context context, AttributeSet attrs){
        super(context,attrs);
        mContext = context;
        mTempPaint.setAntiAlias(true);
        mTempPaint.setTextSize(DisplayUtil.sp2px(context, 14));
        mTempPaint.setStrokeWidth(1);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Log.d("test","ondraw");
        canvas.drawColor(Color.parseColor("#f2f2f2"));
        getHeight();
        int width = getWidth();
        // Text starts 3dp in and advances width/5 per string, so on a 500px view the strings start
        // at 3dp, then +100, +200 and +300 px.
        int addx = DisplayUtil.dip2px(mContext,3);
        for (int i=0;i<4;i++){
            canvas.drawText(CheckNum[i]+"", addx, postion[i], mTempPaint);
            addx += width/5;
        }
        for (int i=0;i<4 && i<cehcklinelist.size();i++){
            int[] line = cehcklinelist.get(i);
            canvas.drawLine(line[0], line[1], line[2], line[3], mTempPaint);
        }
    }


    /**
     * The setters only store the caller's references; nothing is repainted until invaliChenkNum
     * runs.
     */
    public void setCheckNum(String[] chenckNum) {
        this.CheckNum = chenckNum;
    }

    public void setPostion(int[] postion) {
        this.postion = postion;
    }

    public void setCheckLine(List<int[]> list){
        this.cehcklinelist = list;
    }

    public void invaliChenkNum(){
        Log.d("test","11");
        invalidate();
    }


}
