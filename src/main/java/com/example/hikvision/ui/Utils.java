/*
 * Helpers for two jobs: switching an activity's translucency through reflection, and building a
 * horizontal tab strip that drives a ViewPager. inflateTab adds a RadioGroup to the lay container,
 * fills it with one fixed-width RadioButton per TabBean, and pre-selects the first button. It then
 * attaches a listener that slides the underline image, switches the pager page and scrolls the
 * strip. The instance fields keep the views and the last selected tab's left edge between
 * callbacks, so one Utils instance serves one tab strip, and inflateTab must run before setImage.
 * getWindowWidth supplies the screen width that is split evenly among the tabs.
 */
package com.example.hikvision.ui;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.example.hikvision.R;
import com.example.hikvision.beans.TabBean;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class Utils {
    private RadioGroup myRadioGroup;
    /**
     * Base view id for tab buttons: tab i gets id 666 + i, and the listener subtracts this again
     * to get the pager index, so id 668 maps to page 2.
     */
    private int m_radio_id = 666;

    private ImageView mImageView;

    //第一个选中按钮的左边位置
    private float mCurrentCheckedRadioLeft;
    private HorizontalScrollView mHorizontalScrollView;
    /**
     * Static, so every instance shares this one object, and each getWindowWidth call overwrites
     * it.
     */
    static DisplayMetrics metric = new DisplayMetrics();
    /**
     * Width in pixels of each tab. Only the Activity overload of inflateTab sets it, and setImage
     * reads it.
     */
    private int tabwidth;
    private LinearLayout layout;

    /**
     * Calls Activity's convertFromTranslucent through reflection. Any Throwable, including the
     * method not existing, is caught and ignored, so the call may do nothing.
     */
    public static void convertActivityFromTranslucent(Activity activity) {
        try {
            Method method = Activity.class.getDeclaredMethod("convertFromTranslucent");
            method.setAccessible(true);
            method.invoke(activity);
        } catch (Throwable t) {
        }
    }

    /**
     * 使背景透明
     */
    public static void convertActivityToTranslucent(Activity activity) {
        try {
            // Finds the nested listener type by name because its parameter type is needed to
            // resolve the method signature. If none matches it stays null, and any resulting
            // exception is absorbed by the catch.
            Class<?>[] classes = Activity.class.getDeclaredClasses();
            Class<?> translucentConversionListenerClazz = null;
            for (Class clazz : classes) {
                if (clazz.getSimpleName().contains("TranslucentConversionListener")) {
                    translucentConversionListenerClazz = clazz;
                    break;
                }
            }
            // From Lollipop on, the method takes an extra ActivityOptions parameter, so the
            // signature is chosen by SDK level. Both branches pass null for every argument.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Method method = Activity.class.getDeclaredMethod("convertToTranslucent", translucentConversionListenerClazz, ActivityOptions.class);
                method.setAccessible(true);
                method.invoke(activity, null, null);
            } else {
                Method method = Activity.class.getDeclaredMethod("convertToTranslucent", translucentConversionListenerClazz);
                method.setAccessible(true);
                // The single null is wrapped in an array so invoke receives one null argument; a
                // bare null would be taken as the whole argument array.
                method.invoke(activity, new Object[]{null});
            }
        } catch (Throwable t) {
        }
    }

    /**
     * Builds the strip from views found in the activity. tabBeans must be non-empty, because an
     * empty list makes the width division throw ArithmeticException. Each call adds another
     * RadioGroup to lay.
     */
    public void inflateTab(final Activity activity, final ViewPager viewPager, ArrayList<TabBean> tabBeans) {

        layout = (LinearLayout) activity.findViewById(R.id.lay);
        mImageView = (ImageView) activity.findViewById(R.id.img1);
        mHorizontalScrollView = (HorizontalScrollView) activity.findViewById(R.id.horizontalScrollView);
        myRadioGroup = new RadioGroup(activity);
        myRadioGroup.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        myRadioGroup.setOrientation(LinearLayout.HORIZONTAL);
        layout.addView(myRadioGroup);
        // Screen width split evenly, with integer truncation: a 1080-pixel screen with 4 tabs
        // gives 270 pixels per tab.
        tabwidth = getWindowWidth(activity)
                / tabBeans.size();
        for (int i = 0; i < tabBeans.size(); i++) {
            final TabBean item = tabBeans.get(i);
            RadioButton radio = new RadioButton(activity);
            radio.setBackgroundResource(R.drawable.radiobtn_selector);// icon
            radio.setButtonDrawable(android.R.color.transparent);
            LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(tabwidth,
                    ViewGroup.LayoutParams.MATCH_PARENT, 17f);
            radio.setLayoutParams(l);
            radio.setPadding(0, 20, 0, 20);
            radio.setGravity(Gravity.CENTER);

            radio.setId(m_radio_id + i);
            radio.setText("" + item.getName());
            radio.setTextSize(16);
            radio.setTextColor(activity.getResources().getColorStateList(
                    R.drawable.radiobtn_selector));

            radio.setTag(item);
            //第一个默认选中
            if (i == 0) {
                // The button is checked before it is added, so the group adopts it as the initial
                // selection. Because the listener is attached only after the loop, this does not
                // animate the underline or change the pager page.
                radio.performClick();
                radio.setChecked(true);
                // The underline starts under the first tab, one tab wide and 4 pixels tall.
                mImageView.setLayoutParams(new LinearLayout.LayoutParams(tabwidth, 4));
            }
            myRadioGroup.addView(radio);

        }

        myRadioGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group,
                                                 int checkedId) {
                        int radioButtonId = group
                                .getCheckedRadioButtonId();
                        RadioButton rb = (RadioButton) activity
                                .findViewById(radioButtonId);
                        // Slides the underline from the previous tab's left edge to the new one
                        // over 300 ms. Fill-after keeps it at the end position once the animation
                        // stops.
                        AnimationSet animationSet = new AnimationSet(true);
                        TranslateAnimation translateAnimation;
                        translateAnimation = new TranslateAnimation(
                                mCurrentCheckedRadioLeft, rb.getLeft(), 0f, 0f);
                        animationSet.addAnimation(translateAnimation);
                        animationSet.setFillBefore(true);
                        animationSet.setFillAfter(true);
                        animationSet.setDuration(300);
                        mImageView.startAnimation(animationSet);
                        viewPager.setOffscreenPageLimit(0);
                        // Converts the id back to a position: (666 + i) minus m_radio_id gives i.
                        viewPager.setCurrentItem(radioButtonId
                                - m_radio_id);
                        // Stored after the animation is built so it becomes the start point of the
                        // next transition.
                        mCurrentCheckedRadioLeft = rb.getLeft();
                        // Scrolls so the selected tab sits dp_size_100 to the right of the strip's
                        // visible left edge.
                        mHorizontalScrollView.smoothScrollTo((int) mCurrentCheckedRadioLeft - (int) activity.getResources().getDimension(R.dimen.dp_size_100), 0);
                        // Resizes the underline to the chosen button's width, keeping its 4-pixel
                        // height.
                        mImageView.setLayoutParams(new LinearLayout.LayoutParams(rb.getRight() - rb.getLeft(), 4));
                    }
                });
    }

    /**
     * Scrolls the strip to tab item using the fixed tab width and the same dp_size_100 offset as
     * the listener. For example, item 3 with 270-pixel tabs scrolls to 810 minus that offset. The
     * checked button and the underline are not changed.
     */
    public void setImage(final Activity activity, int item) {
        mHorizontalScrollView.smoothScrollTo(tabwidth * item - (int) activity.getResources().getDimension(R.dimen.dp_size_100), 0);
    }

    public void setCheckButton(final Activity activity, final ViewPager viewPager) {
    }

    /**
     * Same as the Activity overload, but finds its views under the given root view and keeps the
     * tab width in a local variable. The tabwidth field, and so setImage, is therefore not
     * updated.
     */
    public void inflateTab(final Context context, final View view, final ViewPager viewPager, ArrayList<TabBean> tabBeans) {
        layout = (LinearLayout) view.findViewById(R.id.lay);
        mImageView = (ImageView) view.findViewById(R.id.img1);
        mHorizontalScrollView = (HorizontalScrollView) view.findViewById(R.id.horizontalScrollView);
        myRadioGroup = new RadioGroup(context);

        myRadioGroup.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        myRadioGroup.setOrientation(LinearLayout.HORIZONTAL);
        layout.addView(myRadioGroup);
        final int Tabwidth = getWindowWidth(context)
                / tabBeans.size();
        for (int i = 0; i < tabBeans.size(); i++) {
            final TabBean item = tabBeans.get(i);
            RadioButton radio = new RadioButton(context);
            radio.setBackgroundResource(R.drawable.radiobtn_selector);// icon
            radio.setButtonDrawable(android.R.color.transparent);
            LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(Tabwidth,
                    ViewGroup.LayoutParams.MATCH_PARENT, 17f);
            radio.setLayoutParams(l);
            radio.setPadding(0, 20, 0, 20);
            radio.setGravity(Gravity.CENTER);

            radio.setId(m_radio_id + i);
            radio.setText("" + item.getName());
            radio.setTextSize(16);
            radio.setTextColor(context.getResources().getColorStateList(
                    R.drawable.radiobtn_selector));

            radio.setTag(item);
            //第一个默认选中
            if (i == 0) {
                radio.performClick();
                radio.setChecked(true);
                mImageView.setLayoutParams(new LinearLayout.LayoutParams(Tabwidth, 4));
            }
            myRadioGroup.addView(radio);

        }

        myRadioGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group,
                                                 int checkedId) {
                        int radioButtonId = group
                                .getCheckedRadioButtonId();
                        // Looked up under the given root, which contains the group added above.
                        RadioButton rb = (RadioButton) view
                                .findViewById(radioButtonId);
                        AnimationSet animationSet = new AnimationSet(true);
                        TranslateAnimation translateAnimation;
                        translateAnimation = new TranslateAnimation(
                                mCurrentCheckedRadioLeft, rb.getLeft(), 0f, 0f);
                        animationSet.addAnimation(translateAnimation);
                        animationSet.setFillBefore(true);
                        animationSet.setFillAfter(true);
                        animationSet.setDuration(300);
                        mImageView.startAnimation(animationSet);
                        viewPager.setOffscreenPageLimit(0);
                        viewPager.setCurrentItem(radioButtonId
                                - m_radio_id);
                        mCurrentCheckedRadioLeft = rb.getLeft();
                        mHorizontalScrollView.smoothScrollTo((int) mCurrentCheckedRadioLeft - (int) context.getResources().getDimension(R.dimen.dp_size_100), 0);
                        mImageView.setLayoutParams(new LinearLayout.LayoutParams(rb.getRight() - rb.getLeft(), 4));
                    }
                });

    }

    /**
     * 获取屏幕宽度
     *
     * @param context 上下文环境
     * @return 屏幕宽度
     */
    public static int getWindowWidth(Context context) {
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getMetrics(metric);
        // Full display width in pixels from the default display, not the width of any view.
        return metric.widthPixels;
    }
}
