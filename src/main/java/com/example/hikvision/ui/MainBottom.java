/*
 * Bottom navigation bar built from the home_bottom layout. Four side buttons start their
 * activities, and the centre button toggles a fan of four extra buttons that AnimatorSet
 * animations spread up and out or pull back in. The static isCloseSaleView flag records whether
 * that fan is closed. It is flipped only in the animations' end callbacks and is also read by
 * MyFrame, so startanim, stopanim, the frame's touch listener and the back key all act on the same
 * state. The layout attribute read in the constructor picks which button is marked as the current
 * page.
 */
package com.example.hikvision.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.example.hikvision.R;
import com.example.hikvision.activitys.CenterActivity;
import com.example.hikvision.activitys.DrawActivity;
import com.example.hikvision.activitys.MainActivity;
import com.example.hikvision.activitys.ProductActivity;
import com.example.hikvision.activitys.PromotionActivity;
import com.example.hikvision.activitys.SaleActivity;
import com.example.hikvision.activitys.ShakeListActivity;
import com.example.hikvision.activitys.ShoppingCartActivity;
import com.example.hikvision.utils.WindowUtils;

import java.util.logging.Logger;

/**
 * 主页的底部按钮
 */

public class MainBottom extends LinearLayout implements View.OnClickListener {
    /**
     * Logs the fan's translation sizes each time it opens.
     */
    private final static Logger LOGGER= Logger.getLogger("MainBottom.class");
    private ImageButton mImageHome, mImageItem, mImageShoppingCart, mImagePersonalCenter;
    private ImageButton promotionButton,saleButton,drawButton,shakeListButton; // 促销，特卖，免单，摇奖单
    /**
     * Natural width of the centre button, used to pull each fanned button 1.3 widths back toward
     * the middle.
     */
    private final float mMenuWidth;
    private Context mContext;
    /**
     * Holds whichever open or close animation was started last, so a later click can end it before
     * starting another.
     */
    private AnimatorSet set;
    /**
     * Static, so it is shared by every MainBottom and by MyFrame: true while the fan is collapsed,
     * false once the opening animation has finished.
     */
    public static boolean isCloseSaleView = true; // 中间的View是否已经关闭
    public static boolean flag=true;
    private LinearLayout bottomDalog;
    private FrameLayout frame;

    public MainBottom(final Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.home_bottom, this);
        mContext = context;

        mImageHome = (ImageButton) findViewById(R.id.menu_home);
        mImageHome.setOnClickListener(this);
        mImageItem = (ImageButton) findViewById(R.id.menu_item);
        mImageItem.setOnClickListener(this);
        ImageButton mImageSale=(ImageButton) findViewById(R.id.menu_sale);
        // 测量宽度
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // Measuring with UNSPECIFIED specs gives the button's wanted size here in the constructor,
        // before any layout pass has set its real width.
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        mImageSale.measure(w, h);
        mMenuWidth = mImageSale.getMeasuredWidth();
        mImageSale.setOnClickListener(this);
        mImageShoppingCart = (ImageButton) findViewById(R.id.menu_shopping_cart);
        mImageShoppingCart.setOnClickListener(this);
        mImagePersonalCenter = (ImageButton) findViewById(R.id.menu_personal_center);
        mImagePersonalCenter.setOnClickListener(this);

        promotionButton=(ImageButton)findViewById(R.id.a1);
        saleButton=(ImageButton)findViewById(R.id.a2);
        drawButton=(ImageButton)findViewById(R.id.a3);
        shakeListButton=(ImageButton)findViewById(R.id.a4);
        promotionButton.measure(w, h);
        // One params object is shared by all four fan buttons, so they all get the same size: a
        // sixth of the window width wide and a ninth of it tall. On a 1080px-wide window that is
        // 180 by 120.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) promotionButton.getLayoutParams();

        layoutParams.width = WindowUtils.getWindowWidth(mContext)/6;
        layoutParams.height = WindowUtils.getWindowWidth(mContext)*2/18;
        promotionButton.setLayoutParams(layoutParams);
        saleButton.setLayoutParams(layoutParams);
        drawButton.setLayoutParams(layoutParams);
        shakeListButton.setLayoutParams(layoutParams);

        promotionButton.setOnClickListener(this);
        // Only logs touches; returning false lets the click listener still receive the tap.
        promotionButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        Log.d("test","a1 onTouch ACTION_DOWN");
                    case MotionEvent.ACTION_UP:
                        Log.d("test","a1 onTouch ACTION_UP" );
                }
                return false;
            }
        });
        saleButton.setOnClickListener(this);
        drawButton.setOnClickListener(this);
        shakeListButton.setOnClickListener(this);
        // 从attrs中获取你设置的枚举值
        TypedArray tArray = context.obtainStyledAttributes(attrs,R.styleable.MainBottom);
        // Reads the first MainBottom attribute and falls back to 4, the personal centre button,
        // when the layout sets none; the array is recycled straight after, as TypedArray requires.
        int index = tArray.getInt(0,4);
        tArray.recycle();
        // 根据枚举值设置选中效果
        display(index);

        frame = (FrameLayout)findViewById(R.id.frame);


        // While the fan is open, a press on the frame closes it and returns true, consuming that
        // gesture. While the fan is closed, returning false lets the touch go on to other
        // handlers.
        frame.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                 boolean handled  = false;
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        Log.d("test","onTouch ACTION_DOWN");
                        if (isCloseSaleView){
                            Log.d("test","isCloseSaleView"+isCloseSaleView);
                        }else {
                            Log.d("test","==========");
                           stopanim();
                            handled = true;
                        }

                        break;
                    case MotionEvent.ACTION_UP:
                        Log.d("test","onTouch ACTION_UP");
                        break;

                }
                return handled;
            }
        });

    }

    /**
     * Side buttons open their activities, the centre button toggles the fan, and each fan button
     * first collapses the fan and then opens its screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.menu_home:
                Intent intent2 = new Intent(mContext, MainActivity.class);
                mContext.startActivity(intent2);
                break;
            case R.id.menu_item:
                Intent intent = new Intent(mContext, ProductActivity.class);
                mContext.startActivity(intent);
                break;
            case R.id.menu_sale:
                // Ending a running set jumps it to its final values and fires its end callback, so
                // isCloseSaleView describes the finished state before the toggle decision. For
                // example, a second tap during the 400 ms opening completes it, flips the flag to
                // false, and then stopanim closes the fan.
                if (set != null && set.isStarted()) set.end();
                if (isCloseSaleView){
                    startanim();
                }else {
                    stopanim();
                }
                break;
            case R.id.menu_shopping_cart:
                Intent intent3 = new Intent(mContext, ShoppingCartActivity.class);
                mContext.startActivity(intent3);
                break;
            case R.id.menu_personal_center:
                Intent intent4 = new Intent(mContext, CenterActivity.class);
                mContext.startActivity(intent4);
                break;
            case R.id.a1:
                // The collapse starts before the new screen is opened.
                stopanim();
                Intent intent5 = new Intent(mContext, PromotionActivity.class);
                mContext.startActivity(intent5);
                break;
            case R.id.a2:
                stopanim();
                SaleActivity.actionStart(mContext);
                break;
            case R.id.a3:
                stopanim();
                Intent intent6 = new Intent(mContext, DrawActivity.class);
                mContext.startActivity(intent6);
                break;
            case R.id.a4:
                stopanim();
                Intent intent7 = new Intent(mContext, ShakeListActivity.class);
                mContext.startActivity(intent7);
                break;

        }

    }




    /**
     * Opens the fan. The frame becomes a white overlay at 90% opacity, and the four buttons grow
     * from scale 0 while moving up a quarter of the window height and sideways to four symmetric
     * spots.
     */
    public void startanim(){

        frame.setBackgroundColor(Color.parseColor("#ffffff"));
        frame.setAlpha(0.9f);

        final float translateHeight = WindowUtils.getWindowHeight(mContext)/4;
        float translateWidth = WindowUtils.getWindowWidth(mContext)/4;
        LOGGER.info(translateHeight+"translateHeight====="+translateWidth+"translateWidth======"+mMenuWidth+"mMenuWidth");
        findViewById(R.id.menu_sale).setBackgroundColor(Color.parseColor("#00000000"));

        PropertyValuesHolder p2 = PropertyValuesHolder.ofFloat("TranslationY",0,-translateHeight);
        // Horizontal targets use w = window width / 4 and m = mMenuWidth: -2w+1.3m, -w+1.3m,
        // w-1.3m and 2w-1.3m. With w = 270 and m = 100 the buttons land at -410, -140, +140 and
        // +410 px.
        PropertyValuesHolder p3 =PropertyValuesHolder.ofFloat("TranslationX",0,-translateWidth*2+mMenuWidth*1.3f);
        PropertyValuesHolder p4 =PropertyValuesHolder.ofFloat("TranslationX",0,-translateWidth+mMenuWidth*1.3f);
        PropertyValuesHolder p5 =PropertyValuesHolder.ofFloat("TranslationX",0,translateWidth-mMenuWidth*1.3f);
        PropertyValuesHolder p6 =PropertyValuesHolder.ofFloat("TranslationX",0,translateWidth*2-mMenuWidth*1.3f);
        // Scale runs from 0, so the buttons are invisible at the start, to 1.2 times wide and 2
        // times tall.
        PropertyValuesHolder p7 = PropertyValuesHolder.ofFloat("scaleX", 0f, 1.2f);
        PropertyValuesHolder p8 = PropertyValuesHolder.ofFloat("scaleY", 0f, 2f);
        ObjectAnimator o1 = ObjectAnimator.ofPropertyValuesHolder(promotionButton,p2,p3,p7,p8);
        ObjectAnimator o2 = ObjectAnimator.ofPropertyValuesHolder(saleButton,p2,p4,p7,p8);
        ObjectAnimator o3 = ObjectAnimator.ofPropertyValuesHolder(drawButton,p2,p5,p7,p8);
        ObjectAnimator o4 = ObjectAnimator.ofPropertyValuesHolder(shakeListButton,p2,p6,p7,p8);
        // The new set replaces the field, so stopanim or a click can end it early.
        set = new AnimatorSet();
        set.playTogether(o1,o2,o3,o4);
        set.setDuration(400);
        set.setInterpolator(new AccelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The flag flips and the fan buttons become clickable only when the 400 ms opening
                // has finished.
                isCloseSaleView = false;
                promotionButton.setClickable(true);
                saleButton.setClickable(true);
                drawButton.setClickable(true);
                shakeListButton.setClickable(true);
            }
        });
        set.start();
    }

    /**
     * Closes the fan by playing the opening values in reverse over 300 ms. Any running set is
     * ended first so that its end callback updates the flag. If the fan is then already closed the
     * method returns, so calling it while closed does nothing, and the fan buttons and the frame
     * can call it freely.
     */
    public void stopanim(){
        if (set != null && set.isStarted()) set.end();
        if (isCloseSaleView) return;
        final float translateHeight = WindowUtils.getWindowHeight(mContext)/4;
        float translateWidth = WindowUtils.getWindowWidth(mContext)/4;

        PropertyValuesHolder p2 = PropertyValuesHolder.ofFloat("TranslationY",-translateHeight,0);
        PropertyValuesHolder p3 =PropertyValuesHolder.ofFloat("TranslationX",-translateWidth*2+mMenuWidth*1.3f,0);
        PropertyValuesHolder p4 =PropertyValuesHolder.ofFloat("TranslationX",-translateWidth+mMenuWidth*1.3f,0);
        PropertyValuesHolder p5 =PropertyValuesHolder.ofFloat("TranslationX",translateWidth-mMenuWidth*1.3f,0);
        PropertyValuesHolder p6 =PropertyValuesHolder.ofFloat("TranslationX",translateWidth*2-mMenuWidth*1.3f,0);
        PropertyValuesHolder p7 = PropertyValuesHolder.ofFloat("scaleX", 1.2f, 0);
        PropertyValuesHolder p8 = PropertyValuesHolder.ofFloat("scaleY", 2f, 0);
        ObjectAnimator o1 = ObjectAnimator.ofPropertyValuesHolder(promotionButton,p2,p3,p7,p8);
        ObjectAnimator o2 = ObjectAnimator.ofPropertyValuesHolder(saleButton,p2,p4,p7,p8);
        ObjectAnimator o3 = ObjectAnimator.ofPropertyValuesHolder(drawButton,p2,p5,p7,p8);
        ObjectAnimator o4 = ObjectAnimator.ofPropertyValuesHolder(shakeListButton,p2,p6,p7,p8);
        set = new AnimatorSet();
        set.playTogether(o1,o2,o3,o4);
        set.setDuration(300);
        set.setInterpolator(new AccelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                Log.d("test","onStart");
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                Log.d("test","onEnd");
                // Restoring the transparent frame, full alpha and the grey centre background
                // undoes what startanim set up, and the fan buttons stop accepting clicks.
                isCloseSaleView = true;
                frame.setBackgroundColor(Color.parseColor("#00000000"));
                frame.setAlpha(1f);
                findViewById(R.id.menu_sale).setBackgroundColor(Color.parseColor("#3b3b3b"));
                promotionButton.setClickable(false);
                saleButton.setClickable(false);
                drawButton.setClickable(false);
                shakeListButton.setClickable(false);

            }
        });
        set.start();
    }

    /**
     * 按返回键,就让中间的View退出
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any other key, or Back while the fan is closed, gets the default handling.
        boolean handled = false;
        // Back is consumed here only while the menu is open, and then the closing animation runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && !isCloseSaleView) {
            stopanim();
            handled = true;
        }else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * 根据枚举值设置点击的图标的颜色不同
     */
    private void display(int index) {
        // Index 0, 1, 3 and 4 pick home, item, shopping cart and personal centre. The picked
        // button gets the red background and its alternate icon, and it stops being clickable, so
        // it no longer responds to taps. Index 2 matches no branch, which leaves all four buttons
        // grey.
        if (index == 0) {
            mImageHome.setBackgroundColor(Color.parseColor("#cc2936"));
            mImageHome.setImageResource(R.drawable.menu_home2);
            mImageHome.setClickable(false);
        } else {
            mImageHome.setBackgroundColor(Color.parseColor("#3b3b3b"));
            mImageHome.setImageResource(R.drawable.menu_home);
        }
        if (index == 1) {
            mImageItem.setBackgroundColor(Color.parseColor("#cc2936"));
            mImageItem.setImageResource(R.drawable.menu_item2);
            mImageItem.setClickable(false);
        } else {
            mImageItem.setBackgroundColor(Color.parseColor("#3b3b3b"));
            mImageItem.setImageResource(R.drawable.menu_item);
        }
        if (index == 3) {
            mImageShoppingCart.setBackgroundColor(Color.parseColor("#cc2936"));
            mImageShoppingCart.setImageResource(R.drawable.menu_shopping_cart2);
            mImageShoppingCart.setClickable(false);
        } else {
            mImageShoppingCart.setBackgroundColor(Color.parseColor("#3b3b3b"));
            mImageShoppingCart.setImageResource(R.drawable.menu_shopping_cart);
        }
        if (index == 4) {
            mImagePersonalCenter.setBackgroundColor(Color.parseColor("#cc2936"));
            mImagePersonalCenter.setImageResource(R.drawable.menu_personal_center2);
            mImagePersonalCenter.setClickable(false);
        } else {
            mImagePersonalCenter.setBackgroundColor(Color.parseColor("#3b3b3b"));
            mImagePersonalCenter.setImageResource(R.drawable.menu_personal_center);
        }


    }
}
